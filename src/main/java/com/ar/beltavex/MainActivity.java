/*
 * Runs the home screen of a location-based AR browser for nearby merchants. The screen logs in,
 * shows local weather, and lets the user pick a category from a fan of buttons. showMerchant pages
 * that category's merchants into the shared App.Beans list, and resultData turns each merchant
 * into a bearing and a screen height for ARView3D. Sensor callbacks feed device angles to the 3D
 * view, and a flat phone opens the map. A 5 second poll re-lays out markers while the AR view is
 * visible, and asyncId lets only the newest merchant query publish.
 */
package com.ar.beltavex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lbs.util.BDLocationClient;
import com.android.lbs.util.GeoUtils;
import com.android.lbs.util.JWD;
import com.ar.beltavex.view.ARView3D;
import com.ar.beltavex.view.Cameraview;
import com.ar.beltavex.view.GuideView;
import com.ar.dradedex.BllLogin;
import com.ar.dradedex.BllMerchant;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.PersistenceDataUtil;
import com.ar.beldelix.PhoneUtils;
import com.ar.beldelix.Utils;
import com.baidu.lbsapi.BMapManager;
import com.baidu.location.BDLocation;
import com.ar.beldelix.AnimationUtil;
import com.net.frame.utils.FileUtil;
import com.net.frame.utils.Util;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import rx.Observer;

/**
 * Most fields are view references bound in InitView, InitAR and InitType, so those must run before
 * any listener, poll or task touches them.
 */
public class MainActivity extends BaseActivity {

	private ImageView bt_01;
	private ImageView bt_02;
	private ImageView bg;

	private ImageView ar_type;
	private ImageView ar_type01;
	private ImageView ar_type02;
	private ImageView ar_type03;
	private ImageView ar_type04;
	private ImageView ar_type05;
	private ImageView ar_type06;
	private ImageView ar_type07;
	private ARView3D mainView3d;

	private Cameraview cameraview;

	private ImageView mIcon;

	private BDLocationClient mLocationClient;
	private WeatherSource mWeatherSource;
	private WeatherHandler weatherHandler;
	private Bitmap mBitmapIcon;
	private AsyncDownload mDownload = null;
	/**
	 * Set once the weather icon download has started; it guards the one-shot AsyncDownload and
	 * tells onStop whether there is a task to cancel.
	 */
	private boolean _isExe = false;
	private TextView mText;
	private TextView mWeather;
	private TextView mWeek;
	private TextView mTemp;
	private ArrayList<WeatherInfo> weatherInfos;
	/**
	 * Time of the last init or resume; horizontal() ignores a flat phone for the first 3000 ms
	 * after it.
	 */
	long initTime = 0;
	private ProgressDialog waittingDialog;
	private TextView text_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		App app = ((App) getApplication());
		// The map manager lives on App, so it is only built once and reused by later activities.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(new App.MyGeneralListener());
		}


		super.onCreate(savedInstanceState);
		RxPermissions rxPermissions = new RxPermissions(this);
		// The permission request completes asynchronously; layout and initialisation below go
		// ahead at once without waiting for the user's answer.
		rxPermissions
				.request(Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE ,
						Manifest.permission.CALL_PHONE ,
						Manifest.permission.WRITE_SETTINGS )
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Boolean granted) {

					}
				});
		setContentView(R.layout.activity_main);
		InitView();
		InitData();

	}

	private void InitData() {

		// Logs in off the UI thread and stores the returned user bean on App only when one came
		// back.
		new AsyncTask<Object, Object, BllLogin>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected BllLogin doInBackground(Object... params) {

				StringBuffer sb = new StringBuffer();
				// With an account "abc" the query becomes "&uuid=abc&token=&from=udid", so the
				// token parameter is always sent empty.
				sb.append("&uuid="+Util.getAccount(mSelfAct)).append("&token=").append(
						"&from=" + "udid");
				return new BllLogin().GetData(mSelfAct, sb.toString());

			}

			@Override
			protected void onPostExecute(BllLogin result) {
				super.onPostExecute(result);

				if (result.bean != null) {
					App.getInstance().userBean = result.bean;

				}

			}

		}.execute("");



		/** 删除缓存 */
		new Thread() {
			@Override
			public void run() {
				try {
					FileUtil.deleteFile(new File(UriConfig.getImageSavePath()));
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}.start();

	}

	private void InitView() {

		bt_01 = (ImageView) findViewById(R.id.bt_01);
		bt_02 = (ImageView) findViewById(R.id.bt_02);
		bt_01.setOnClickListener(onClickListener);
		bt_02.setOnClickListener(onClickListener);

		bg = (ImageView) findViewById(R.id.bg);

		// Location updates drive the weather lookup through LocationListener.
		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());

		mText = (TextView) findViewById(R.id.tv_text);
		mWeather = (TextView) findViewById(R.id.tv_weather);
		mWeek = (TextView) findViewById(R.id.tv_week);
		mTemp = (TextView) findViewById(R.id.tv_temp);
		mIcon = (ImageView) findViewById(R.id.iv_icon);
		weatherInfos = new ArrayList<WeatherInfo>();
		mDownload = new AsyncDownload();
		text_hint = (TextView) findViewById(R.id.text_hint);

		// Shared spinner shown while a merchant query loads its first page; it is cancelable.
		waittingDialog = new ProgressDialog(MainActivity.this);
		waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waittingDialog.setIndeterminate(false);
		waittingDialog.setCancelable(true);

		// 初始化AR
		InitAR();

		// 初始化分类按钮
		InitType();
		
		// 第一次使用显示引导界面
		if (PersistenceDataUtil.getGuide(mSelfAct)) {
			PersistenceDataUtil.setGuide(mSelfAct);
			RelativeLayout guide = (RelativeLayout) findViewById(R.id.guide);
			guide.addView(new GuideView(MainActivity.this));
		}else{
			//显示开场动画
			ShowAnimation();
		}

	}

	private void InitAR() {
		initTime = System.currentTimeMillis();
		cameraview = (Cameraview) findViewById(R.id.cameraview);
		mainView3d = (ARView3D) findViewById(R.id.ar_3d);
		// Each sensor axis is forwarded to the 3D view so its markers turn with the phone.
		onStartSensor(new SensorListener() {
			@Override
			public void ZAngle(float angle) {
				mainView3d.setDegreeZ(angle);
			}

			@Override
			public void YAngle(float angle) {
				mainView3d.setDegreeY(angle);
			}

			@SuppressLint("NewApi")
			@Override
			public void XAngle(float angle) {
				mainView3d.setDegree(angle);
			}

			@Override
			public void portrait() {

			}

			@Override
			public void landscapeLeft() {

			}

			@Override
			public void landscapeRight() {

			}

			@Override
			public void horizontal() {
				// Opens the map only when more than 3 s have passed since init or resume and the
				// AR view is showing.
				if (System.currentTimeMillis() - initTime >3000 && mainView3d.getVisibility() == View.VISIBLE) {
					// Until onResume registers it again, a phone still lying flat opens no second map.
					unregisterListener();
					Intent intent = new Intent(mSelfAct, MapAct.class);
					mSelfAct.startActivity(intent);
				}
			}
		});

	}

	private void InitType() {
		ar_type = (ImageView) findViewById(R.id.type_ar);
		ar_type01 = (ImageView) findViewById(R.id.type_ar01);
		ar_type02 = (ImageView) findViewById(R.id.type_ar02);
		ar_type03 = (ImageView) findViewById(R.id.type_ar03);
		ar_type04 = (ImageView) findViewById(R.id.type_ar04);
		ar_type05 = (ImageView) findViewById(R.id.type_ar05);
		ar_type06 = (ImageView) findViewById(R.id.type_ar06);
		ar_type07 = (ImageView) findViewById(R.id.type_ar07);

		// Tags 0 to 6 are category indexes into Constants.TYPE_STRING and TYPE_KEY; ar_type
		// carries no tag, so a click on it reaches only the fan toggle.
		ar_type01.setTag(0);
		ar_type02.setTag(1);
		ar_type03.setTag(2);
		ar_type04.setTag(3);
		ar_type05.setTag(4);
		ar_type06.setTag(5);
		ar_type07.setTag(6);

		ar_type.setOnClickListener(onClickListener);
		ar_type01.setOnClickListener(onClickListener);
		ar_type02.setOnClickListener(onClickListener);
		ar_type03.setOnClickListener(onClickListener);
		ar_type04.setOnClickListener(onClickListener);
		ar_type05.setOnClickListener(onClickListener);
		ar_type06.setOnClickListener(onClickListener);
		ar_type07.setOnClickListener(onClickListener);

	}

	/**
	 * Bounces the logo from 85% to full size, then shrinks it and slides it down onto the category
	 * button. After that it reveals the controls and weather views and opens the category fan by
	 * simulating a click on ar_type.
	 */
	public void ShowAnimation() {
		final View logo = findViewById(R.id.main_logo);
		Animation scale = AnimationUtil.getScaleAnimation(500, 0.85f, 1f);
		scale.setStartOffset(100);
		scale.setInterpolator(new BounceInterpolator());
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				logo.setVisibility(View.INVISIBLE);
				int[] t = new int[2];
				ar_type.getLocationInWindow(t);
				int[] l = new int[2];
				logo.getLocationInWindow(l);
				// The vertical move is the gap between the two views' window tops less 34 dp; e.g.
				// ar_type at y=1400 and logo at y=600 at density 2 give 1400-600-68 = 732 px.
				AnimationUtil.startComposeAnimation(logo,
						new Animation[] {
							AnimationUtil.getScaleAnimation(600, 0.46f),
							AnimationUtil.getTranslateAnimation(1000, 0, 0, 0,
									t[1] - l[1] - Utils.dipTopx(mSelfAct, 34)) },
						new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								findViewById(R.id.startup_text).setVisibility(View.INVISIBLE);
								findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
								Animation scale = AnimationUtil.getScaleAnimation(500, 0.85f, 1f);
								scale.setInterpolator(new BounceInterpolator());
								bt_01.setVisibility(View.VISIBLE);
								bt_02.setVisibility(View.VISIBLE);
								mText.setVisibility(View.VISIBLE);
								mWeather.setVisibility(View.VISIBLE);
								mWeek.setVisibility(View.VISIBLE);
								mTemp.setVisibility(View.VISIBLE);
								mIcon.setVisibility(View.VISIBLE);
								bt_01.startAnimation(scale);
								bt_02.startAnimation(scale);
								mText.startAnimation(scale);
								mWeather.startAnimation(scale);
								mWeek.startAnimation(scale);
								mTemp.startAnimation(scale);
								mIcon.startAnimation(scale);
								onClickListener.onClick(ar_type);
							}
						}, 500);
			}
		});
		logo.startAnimation(scale);
	}

	/**
	 * Plays a 160 ms decelerating translation after starOffset ms; the view's real position is not
	 * changed.
	 */
	private void startArTypeAnimation(View view, int xFromDelta, int xToDelta,
			int yFromDelta, int yToDelta, int starOffset) {
		Animation mA = new TranslateAnimation(xFromDelta, xToDelta,
				yFromDelta, yToDelta);
		mA.setDuration(160);
		mA.setInterpolator(new DecelerateInterpolator());

		mA.setStartOffset(starOffset);
		view.startAnimation(mA);
	}

	/**
	 * One listener serves the settings button, the search button, the seven category buttons and
	 * the central fan button.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == bt_01) {
				Intent intent = new Intent(mSelfAct, SetUp.class);
				mSelfAct.startActivity(intent);
				return;
			}
			if (v == bt_02) {
				Intent intent = new Intent(mSelfAct, SearchAct.class);
				mSelfAct.startActivity(intent);
				return;
			}
			// A tagged category button starts its merchant query, flashes the category name, and
			// then collapses the fan by re-entering onClick with ar_type.
			if (v.getTag() != null) {
				int type = (Integer) v.getTag();
				showMerchant(type);
				text_hint.setText(Constants.TYPE_STRING[type]);
				text_hint.setVisibility(View.INVISIBLE);
				// The hint fades in over 300 ms while rising 60 dp into place; when that ends it
				// fades out over 1000 ms after a 500 ms pause.
				AnimationUtil
						.startComposeAnimation(
								text_hint,
								new Animation[] {
										AnimationUtil.getAlphaAnimation(300,
												0.0f, 1.0f),
										AnimationUtil.getTranslateAnimation(
												300, 0,
												0,
												Utils.dipTopx(mSelfAct, 60),
												0) }, new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										Animation alpha = AnimationUtil.getAlphaAnimation(1000, 1.0f, 0.0f);
										alpha.setStartOffset(500);
										text_hint.startAnimation(alpha);
										// The view is already INVISIBLE while the fade-out is
										// still running.
										text_hint.setVisibility(View.INVISIBLE);
									}

								}, 0);
				onClickListener.onClick(ar_type);
			}
			// Toggles the fan based on the first category button's visibility, so all seven are
			// treated as showing or hidden together.
			if (v == ar_type) {
				if (ar_type01.getVisibility() == View.VISIBLE) {
					ar_type01.setVisibility(View.INVISIBLE);
					ar_type02.setVisibility(View.INVISIBLE);
					ar_type03.setVisibility(View.INVISIBLE);
					ar_type04.setVisibility(View.INVISIBLE);
					ar_type05.setVisibility(View.INVISIBLE);
					ar_type06.setVisibility(View.INVISIBLE);
					ar_type07.setVisibility(View.INVISIBLE);
					// Collapsing moves each button by its own offset, from (115,0) dp for the
					// first to (-115,0) dp for the seventh, with start delays from 60 ms down to
					// 0.
					startArTypeAnimation(ar_type01, 0,
							Utils.dipTopx(mSelfAct, 115), 0, 0, 60);
					startArTypeAnimation(ar_type02, 0,
							Utils.dipTopx(mSelfAct, 99), 0,
							Utils.dipTopx(mSelfAct, 50), 50);
					startArTypeAnimation(ar_type03, 0,
							Utils.dipTopx(mSelfAct, 55), 0,
							Utils.dipTopx(mSelfAct, 83), 40);
					startArTypeAnimation(ar_type04, 0, 0, 0,
							Utils.dipTopx(mSelfAct, 99), 30);
					startArTypeAnimation(ar_type05, 0,
							-Utils.dipTopx(mSelfAct, 55), 0,
							Utils.dipTopx(mSelfAct, 83), 20);
					startArTypeAnimation(ar_type06, 0,
							-Utils.dipTopx(mSelfAct, 99), 0,
							Utils.dipTopx(mSelfAct, 50), 10);
					startArTypeAnimation(ar_type07, 0,
							-Utils.dipTopx(mSelfAct, 115), 0, 0, 0);
				} else {
					ar_type01.setVisibility(View.VISIBLE);
					ar_type02.setVisibility(View.VISIBLE);
					ar_type03.setVisibility(View.VISIBLE);
					ar_type04.setVisibility(View.VISIBLE);
					ar_type05.setVisibility(View.VISIBLE);
					ar_type06.setVisibility(View.VISIBLE);
					ar_type07.setVisibility(View.VISIBLE);

					// Expanding plays the same offsets in reverse, from the offset back to 0, with
					// delays from 0 up to 60 ms so the buttons fan out in the opposite order.
					startArTypeAnimation(ar_type01,
							Utils.dipTopx(mSelfAct, 115), 0, 0, 0, 0);
					startArTypeAnimation(ar_type02,
							Utils.dipTopx(mSelfAct, 99), 0,
							Utils.dipTopx(mSelfAct, 50), 0, 10);
					startArTypeAnimation(ar_type03,
							Utils.dipTopx(mSelfAct, 55), 0,
							Utils.dipTopx(mSelfAct, 83), 0, 20);
					startArTypeAnimation(ar_type04, 0, 0,
							Utils.dipTopx(mSelfAct, 99), 0, 30);
					startArTypeAnimation(ar_type05,
							-Utils.dipTopx(mSelfAct, 55), 0,
							Utils.dipTopx(mSelfAct, 83), 0, 40);
					startArTypeAnimation(ar_type06,
							-Utils.dipTopx(mSelfAct, 99), 0,
							Utils.dipTopx(mSelfAct, 50), 0, 50);
					startArTypeAnimation(ar_type07,
							-Utils.dipTopx(mSelfAct, 115), 0, 0, 0, 60);
				}
				return;
			}

		}
	};

	/**
	 * Each city update sets the title and label, then starts a new weather lookup whose XML result
	 * arrives in FinishListener.
	 */
	private class LocationListener implements
			com.android.lbs.util.BDLocationClient.OnLocationListener {
		@Override
		public void OnUpdateLocation(String cityName) {


			setTitle("当前城市：" + cityName);
			mText.setText(cityName);
			System.out.println("当前城市：" + cityName);
			mWeatherSource = new WeatherSource(cityName);
			mWeatherSource.setOnFinishListener(new FinishListener());
		}

	}

	private class FinishListener implements WeatherSource.OnFinishListener {

		@Override
		public void OnFinish(String xml) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				weatherHandler = new WeatherHandler();
				reader.setContentHandler(weatherHandler);
				reader.parse(new InputSource(new StringReader(xml)));
				parseWeather();
			} catch (Exception e) {
				System.out.println("-----------Exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows only the first forecast entry, which must exist; an empty list throws, and
	 * FinishListener catches it.
	 */
	private void parseWeather() {

		weatherInfos = weatherHandler.getWeathers();

		WeatherInfo weatherinfo = weatherInfos.get(0);

		mWeather.setText(weatherinfo.getWeather() + "  "
				+ weatherinfo.getWind());
		System.out.println("当前天气："+weatherinfo.getWeather() + "  "
				+ weatherinfo.getWind());
		String update = weatherinfo.getDate();
		// Keeps the text before the last "(": "Monday (today)" shows as "Monday ". A date with no
		// "(" gives lastIndexOf -1 and substring throws.
		mWeek.setText(update.substring(0, update.lastIndexOf("(")));
		System.out.println("当前日期：" + update.substring(0, update.lastIndexOf("(")));
		mTemp.setText(weatherinfo.getTemperature());
		System.out.println("当前 温度：" + weatherinfo.getTemperature());

		
		// An AsyncTask instance can run only once, so the icon is fetched for the first weather
		// result only and later updates keep it.
		if (!_isExe) {
			String string = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
			// Hours after 18 or before 6 use the night picture: "19" and "05" pick night, "18" and
			// "06" pick day.
			if (Integer.parseInt(string) > 18|| Integer.parseInt(string) < 6) {
				mDownload.execute(weatherinfo.getNightPictureUrl());
			} else {
				mDownload.execute(weatherinfo.getDayPictureUrl());
			}
			System.out.println("hour = "+string);
			_isExe = true;
		}

	}

	/**
	 * Downloads the weather icon into mBitmapIcon and shows it on the UI thread; it reports
	 * success whatever happens.
	 */
	class AsyncDownload extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			URL url = null;

			try {
				// A malformed URL leaves url null, so openConnection below throws and the second
				// catch handles it.
				url = new URL(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				Log.e("------", e1.getMessage());
			}

			try {
				// 下载Big Icon
				HttpURLConnection connBigIcon = (HttpURLConnection) url
						.openConnection();
				connBigIcon.setDoInput(true);
				connBigIcon.connect();
				InputStream inputStream = connBigIcon.getInputStream();
				mBitmapIcon = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				System.out.println("-------------success");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("------", e.getMessage());
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a failed download mBitmapIcon is still null, so the icon is set to nothing.
			mIcon.setImageBitmap(mBitmapIcon);
			System.out.println("-------------success--1");
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Query generation: every showMerchant call bumps it, and each task keeps the value it saw, so
	 * older tasks stop publishing once a newer query starts.
	 */
	int asyncId = 0;

	@SuppressLint("NewApi")
	public void showMerchant(int type) {
		asyncId++;

		// Without a location fix nothing is queried, but the bump above still silences any task
		// already running.
		if (App.getInstance().location == null) {
			CMessage.Show(mSelfAct, "正在获取位置,稍等");
			return;
		}

		new AsyncTask<Object, Object, Boolean>() {
			int id;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waittingDialog.show();
				// Taken in onPreExecute on the UI thread, after the increment in the same
				// showMerchant call.
				id = asyncId;
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Up to three requests are made. Any empty result ends the loop; only an empty
				// first page reports failure to onPostExecute.
				for (int i = 0; i < 3; i++) {

					if (id != asyncId)
						return true;

					// For type 6 each of the three requests uses type 0, 2 and 4 in turn at page
					// 0, e.g. i=1 gives "&query=<key of type 2>&page_num=0". Other types page
					// through 0, 1 and 2 of their own key.
					int queryType = type;
					String key = "";
					StringBuffer sb = new StringBuffer();
					// An out-of-range type leaves the query string empty but still sends the
					// request.
					if (type >= 0 && type < Constants.TYPE_KEY.length) {
						try {
							key = Constants.TYPE_KEY[type];
							int pageNum = i;
							
							// the combined type queries types 0, 2 and 4 in turn, first page only
							if (type == 6) {
								if (i==0) {
									queryType = 0;
								}
								else if (i==1) {
									queryType = 2;
								}
								else if (i==2) {
									queryType = 4;
								}
								pageNum = 0;
							}
							
							sb.append(
									"&query="
											+ URLEncoder.encode(Constants.TYPE_KEY[queryType],
													"utf-8")).append(
									"&page_num=" + pageNum);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					BllMerchant bllMerchant = new BllMerchant().GetData(MainActivity.this,
							queryType, sb.toString());
					if (bllMerchant.Beans.size() > 0) {

						// Checked again after the slow network call so a superseded task never
						// replaces or extends the shared list.
						if (id != asyncId)
							return true;

						// The first page replaces App.Beans and later pages append to it, so the
						// list always holds only the current query's results.
						if (i == 0) {
							App.getInstance().Beans = bllMerchant.Beans;
						} else {
							App.getInstance().Beans
									.addAll(bllMerchant.Beans);
						}
						publishProgress(new Object[]{i});
					}else{
						return i > 0;
					}

				}
				return true;
			}

			@Override
			protected void onProgressUpdate(Object[] progress) {
				// Progress from a superseded task is dropped, including the dialog dismissal,
				// which the newer task handles.
				if (id != asyncId)
					return;
				// The first page opens the camera and AR views; later pages only recompute marker
				// layout with the longer list.
				if (Integer.parseInt(progress[0].toString()) == 0) {
					waittingDialog.dismiss();
					try {
						if (App.getInstance().Beans.size() > 0) {
							
							mainView3d.setVisibility(View.VISIBLE);
							cameraview.setVisibility(View.VISIBLE);
							cameraview.start();
							
							resultData();
							return;
						}
					} catch (Exception e) {
						e.getStackTrace();
					}
					CMessage.Show(mSelfAct, "没取到数据");
				} else {
					resultData();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);


				// False comes only from an empty first page; the dialog is then still showing and
				// is dismissed here.
				if (!result) {
					waittingDialog.dismiss();
					CMessage.Show(mSelfAct, "没取到数据");
				}

			}
		}.execute("");

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 pushes the current App.Beans into the 3D view on the UI thread.
			if (msg.what == 1) {
				mainView3d.setData(App.getInstance().Beans);
			}
		}
	};

	/**
	 * Re-lays out markers every 5 s so bearings follow the latest fix; it reposts itself, and
	 * onPause removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			if (App.getInstance().location != null && mainView3d.getVisibility() == View.VISIBLE) {
				resultData();
			}
			mHandler.postDelayed(mPollTask, 5000);
		}
	};

	/**
	 * Occupancy grid of 32 bearing columns by 8 height rows: -1 means free, 1 or more counts the
	 * markers placed in a cell.
	 */
	private int[][] locations = new int[32][8];

	@SuppressLint("NewApi")
	private void resultData() {
		new Thread() {
			@Override
			public void run() {
				BDLocation location = App.getInstance().location;
				ArrayList<StoreBean> beans = App.getInstance().Beans;
				int sumDistance = 0;
				int avgDistance = 0;
				for (int i = 0; i < beans.size(); i++) {
					StoreBean storeBean = beans.get(i);
					double distanceOfTwoPoints = GeoUtils.DistanceOfTwoPoints(storeBean
							.getLongitude(), storeBean.getLatitude(), location
							.getLongitude(), location.getLatitude(),
							GeoUtils.GaussSphere.Beijing54);
					storeBean.setAngle(JWD.angle(new JWD(location.getLongitude(), location
							.getLatitude()), new JWD(storeBean.getLongitude(),
							storeBean.getLatitude())));
					storeBean.setDistance((int) distanceOfTwoPoints);

					// Distances of 10 km or more count as 3000 m only in the average, so one far
					// store does not flatten the scale; the stored distance is unchanged.
					if (distanceOfTwoPoints >= 10000) {
						distanceOfTwoPoints = 3000;
					}
					sumDistance += (int) distanceOfTwoPoints;
				}
				avgDistance = sumDistance / beans.size();

				// 初始化格子
				for (int i = 0; i < 32; i++) {
					for (int j = 0; j < 8; j++) {
						locations[i][j] = -1;
					}
				}

				for (int i = 0; i < beans.size(); i++) {
					StoreBean storeBean = beans.get(i);

					// The bearing is cut into columns 15 wide.
					int angle = (int) (storeBean.getAngle() / 15);
					// Distance is scaled so twice the average maps to 60 and then capped at 59.
					// With average 500 m, a 400 m store gives 400*60/1000 = 24, row 24/8 = 3.
					float distance = storeBean.getDistance() * 60f
							/ (avgDistance * 2f);
					if (distance > 59) {
						distance = 59;
					}

					int y = (int) (distance / 8);
					// On a clash it tries one row up, one down, two up, then two down, each within
					// the shown bounds. If all are taken the cell's count rises and the marker
					// shares the row.
					if (locations[angle][y] == -1) {
						locations[angle][y] = 1;
					} else {
						if (y < 5 && locations[angle][y + 1] == -1) {
							locations[angle][y + 1] = 1;
							y = y + 1;
						} else if (y > 0 && locations[angle][y - 1] == -1) {
							locations[angle][y - 1] = 1;
							y = y - 1;
						} else if (y < 4 && locations[angle][y + 2] == -1) {
							locations[angle][y + 2] = 1;
							y = y + 2;
						} else if (y > 1 && locations[angle][y - 2] == -1) {
							locations[angle][y - 2] = 1;
							y = y - 2;
						} else {
							locations[angle][y] += 1;
						}
					}

					// Row 0 gives 21 and each row lowers it by 6, so row 3 gives 3 and row 7 gives
					// -21.
					storeBean.setAngleY(21f - (y * 6));

					// A refresh is posted after every merchant, so the 3D view receives the list
					// once per bean.
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling and the camera while the screen is not in front.
		mHandler.removeCallbacks(mPollTask);
		cameraview.setVisibility(View.GONE);
		cameraview.stop();
	}

	@Override
	protected void onResume() {
		// Resetting initTime gives the user 3 s after returning, such as from the map, before a
		// flat phone opens the map again.
		initTime = System.currentTimeMillis();
		App.getInstance().phoneQuality = PhoneUtils.getPhoneQuality(this);
		super.onResume();
		// Removing before posting keeps only one poll chain running after repeated resumes.
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 5000);

		if (mainView3d.getVisibility() == View.VISIBLE) {
			cameraview.setVisibility(View.VISIBLE);
			cameraview.start();
		}

		// Refreshes the GIF data at most once per minute of resumes; time starts at construction,
		// so a resume within the first minute skips it.
		if (System.currentTimeMillis() - time > 60000) {
			time = System.currentTimeMillis();
			App.getInstance().getGif();
		}

	}

	long time = System.currentTimeMillis();

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long currentTimeMillis = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes the AR view and camera while they are showing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mainView3d.getVisibility() == View.VISIBLE) {
			mainView3d.setVisibility(View.GONE);
			cameraview.setVisibility(View.GONE);
			cameraview.stop();
			return true;
		}
		// Otherwise a back press more than 2 s after the previous hint shows it again and is
		// consumed; one within 2 s reaches super. E.g. presses at 0 ms and 1500 ms: the second one
		// exits.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& System.currentTimeMillis() - currentTimeMillis > 2000) {
			currentTimeMillis = System.currentTimeMillis();
			CMessage.ShowTask(MainActivity.this, "再按一次退出程序");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The download task is cancelled only if it was started; an unstarted task has nothing to
		// cancel.
		if (_isExe) {
			mDownload.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop only here, so they keep arriving while the activity is paused or
		// stopped.
		mLocationClient.stopLocation();
	}

}
