/*
 * Searches merchants by keyword near the app's stored location and lists the hits nearest first. A
 * term comes from the edit box, its history dropdown or the keyword panel. Pressing search saves
 * the term to a comma-separated history in shared preferences, then runs a background task that
 * fetches merchants and gives each store a distance, an angle and a vertical offset measured from
 * the current location. When the task finishes, the results list replaces the keyword panel.
 * Compass callbacks write the shared degree field and redraw the list, so each row's image turns
 * by the store's angle minus the heading.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lbs.util.GeoUtils;
import com.android.lbs.util.JWD;
import com.ar.beltavex.view.CenterView_Keyword;
import com.ar.dradedex.BllMerchant;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.MerchantInfo;
import com.ar.beldelix.Utils;
import com.baidu.location.BDLocation;
import com.net.frame.utils.Util;
import com.net.frame.view.PullRefreshListView;
import com.net.frame.view.RotateImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class SearchAct extends BaseActivity {

	/**
	 * layout01 holds the keyword panel and layout02 holds the results list; searching and clearing
	 * switch which one is visible.
	 */
	private LinearLayout layout01, layout02;
	private AutoCompleteTextView autoCompleteTextView;
	private PullRefreshListView listView;
	private ListAdapter listAdapter;
	/**
	 * Read by the adapter and both click listeners, and replaced as a whole by each search that
	 * returns stores; it starts empty, so the list shows nothing at first.
	 */
	private ArrayList<StoreBean> storeBeans = new ArrayList<StoreBean>();
	private ProgressDialog waittingDialog;
	private static final String HISTORY = "search_history";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Searching and the distance maths both read this location, so the screen closes at once
		// when none is known.
		if (App.getInstance().location == null) {
			finish();
			return;
		}
		InitView();
		InitSensor();
	}

	private void InitSensor() {
		onStartSensor(new SensorListener() {

			// 从北时针旋转
			@Override
			public void XAngle(float value) {

				// The list is redrawn only when the heading moves by more than 2 degrees, e.g. 10
				// to 12.5. Because degree starts at 361, any first reading below 359 is taken.
				if (Math.abs(value - degree) > 2) {
					degree = value;
					listAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void YAngle(float value) {

			}

			@Override
			public void ZAngle(float value) {

			}

			@Override
			public void portrait() {

			}

			@Override
			public void landscapeRight() {

			}

			@Override
			public void landscapeLeft() {

			}

			@Override
			public void horizontal() {

			}
		});

	}

	private void InitView() {
		waittingDialog = new ProgressDialog(this);
		waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waittingDialog.setIndeterminate(false);
		waittingDialog.setCancelable(true);

		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.search).setOnClickListener(onClickListener);
		findViewById(R.id.search_del).setOnClickListener(onClickListener);

		layout01 = (LinearLayout) findViewById(R.id.layou01);
		layout02 = (LinearLayout) findViewById(R.id.layou02);

		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.edit);
		initAutoComplete("history", autoCompleteTextView);

		CenterView_Keyword centerView_Keyword = new CenterView_Keyword(mSelfAct);
		centerView_Keyword
				.setOnKeyClickListener(new CenterView_Keyword.OnKeyClickListener() {

					@Override
					public void onKeyClickListener(String key) {
						// Choosing a keyword only fills the box and puts the caret at its end; the
						// user still has to press search.
						if (null != key && key.length() > 0) {
							autoCompleteTextView.setText(key);
							autoCompleteTextView.setSelection(key.length());
						}
					}
				});
		layout01.addView(centerView_Keyword);

		listAdapter = new ListAdapter(this);
		listView = new PullRefreshListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.transblock);
		listView.setFocusableInTouchMode(true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position indexes storeBeans directly. This assumes the list view adds no header rows
				// that would shift positions.
				MerchantInfo.showMerchant(mSelfAct, storeBeans.get(position));
			}
		});

		layout02.addView(listView);

	}

	/**
	 * Each click compares the view with the three looked-up buttons to decide what to do.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v == findViewById(R.id.back)) {
				finish();
			} else if (v == findViewById(R.id.search)) {
				// The term goes into the history before showMerchant runs, whatever the search
				// then returns.
				saveHistoryToSharedPreference("history", autoCompleteTextView);
				showMerchant(autoCompleteTextView.getText().toString());
			} else if (v == findViewById(R.id.search_del)) {
				// Clearing only swaps the panels back; storeBeans keeps the last results.
				layout01.setVisibility(View.VISIBLE);
				layout02.setVisibility(View.INVISIBLE);
				findViewById(R.id.search_del).setVisibility(View.INVISIBLE);
			}
		}
	};

	public void showMerchant(final String key) {
		if (Utils.isEmpty(key)) {
			return;
		}
		// The location is checked again here because the search maths reads it on a worker thread.
		if (App.getInstance().location == null) {
			CMessage.Show(mSelfAct, "正在获取位置,稍等");
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);// 强制隐藏键盘

		AsyncTask<Object, Object, BllMerchant> task = new AsyncTask<Object, Object, BllMerchant>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waittingDialog.show();
			}

			@Override
			protected BllMerchant doInBackground(Object... params) {

				StringBuffer sb = new StringBuffer();
				try {
					// The key is URL-encoded as UTF-8 and passed as an "&query=" fragment to
					// BllMerchant.GetData.
					sb.append("&query=" + URLEncoder.encode(key, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				BllMerchant bllMerchant = new BllMerchant().GetData(mSelfAct, 0, sb.toString());

				// Returning early on an empty result also keeps the division by stores.size()
				// below from dividing by zero.
				if (bllMerchant.Beans.size() == 0) {
					return bllMerchant;
				}

				BDLocation bDLocation = App.getInstance().location;
				ArrayList<StoreBean> stores = bllMerchant.Beans;
				int avg = 0;
				for (int i = 0; i < stores.size(); i++) {
					StoreBean bean = stores.get(i);

					double distance = GeoUtils.DistanceOfTwoPoints(bean.getLongitude(),
							bean.getLatitude(), bDLocation.getLongitude(), bDLocation.getLatitude(),
							GeoUtils.GaussSphere.Beijing54);
					double angle = JWD.angle(new JWD(bDLocation.getLongitude(), bDLocation.getLatitude()),
							new JWD(bean.getLongitude(), bean.getLatitude()));

					// The angle is kept on the bean so getView can turn the row's image by it.
					bean.setAngle(angle);
					bean.setDistance((int) distance);
					// The stored distance keeps its full value; only the average caps it, counting
					// 10000 or more as 3000. Stores at 0, 2000 and 20000 give (0 + 2000 + 3000) /
					// 3 = 1666.
					distance = distance < 10000 ? distance : 3000;
					avg += (int) distance;
				}
				// Integer division drops the remainder.
				avg /= stores.size();

				for (int i = 0; i < stores.size(); i++) {
					StoreBean bean = stores.get(i);
					// Vertical offset scales with distance from the average: a store at distance 0
					// with avg 1666 gets 20. A store at 20000 gets about -220, because the capped
					// average does not cap this value. If every store is at distance 0, avg is 0
					// and every store gets 0.
					float y = avg == 0 ? 0 : 20.0F * (avg - bean.getDistance()) / (avg);
					// Only positive offsets are halved, so a store at distance 0 with avg 1666
					// ends at 10, while negative offsets stay as they are.
					y = y > 0 ? y / 2 : y;
					bean.setAngleY(y);
				}

				return bllMerchant;
			}

			@Override
			protected void onPostExecute(BllMerchant result) {
				super.onPostExecute(result);
				// The dialog can be cancelled, so results are applied only while it is still
				// showing; after a cancel they are dropped without a message.
				if (waittingDialog.isShowing()) {
					waittingDialog.dismiss();
					try {
						if (result.Beans.size() > 0) {
							// The list is sorted by ascending distance, so the nearest store comes
							// first in both the list and the click positions.
							storeBeans = result.Beans;

							Comparator<StoreBean> comparator = new Comparator<StoreBean>() {
								public int compare(StoreBean s1, StoreBean s2) {
									//按distance排序
									return Integer.compare(s1.getDistance(), s2.getDistance());
								}
							};

							Collections.sort(storeBeans, comparator);

							layout01.setVisibility(View.INVISIBLE);
							layout02.setVisibility(View.VISIBLE);
							findViewById(R.id.search_del).setVisibility(View.VISIBLE);
							listAdapter.notifyDataSetChanged();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when the search found nothing or applying the results threw.
					CMessage.Show(mSelfAct, "没取到数据");
				}

			}
		};
		task.execute("");
	}

	/**
	 * 361 marks that no heading has arrived yet; getView leaves the rotation alone until a real
	 * one does.
	 */
	float degree = 361;// 方向角度

	class ListAdapter extends BaseAdapter {
		Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return storeBeans.size();
		}

		/**
		 * The item click listener reads storeBeans directly, so these two methods are never relied
		 * on.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			LinearLayout linearLayout;
			// Rows are reused, so every field below is set again on each call.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mSelfAct);
				linearLayout = (LinearLayout) inflater.inflate(R.layout.phantoscope_item, null);
			} else {
				linearLayout = (LinearLayout) view;
			}

			RotateImageView image = (RotateImageView) linearLayout.findViewById(R.id.img);
			TextView name = (TextView) linearLayout.findViewById(R.id.name);
			TextView distance = (TextView) linearLayout.findViewById(R.id.distance);

			name.setText(storeBeans.get(position).getName() + "");

			// The icon shows only when a store is both a promotion and VIP. It is cleared
			// otherwise so a reused row does not keep an old icon.
			if (storeBeans.get(position).isPromotion() && storeBeans.get(position).isVip()) {
				Drawable drawable = getResources().getDrawable(R.drawable.icon_group_buying);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				name.setCompoundDrawables(drawable, null, null, null);
			} else {
				name.setCompoundDrawables(null, null, null, null);
			}

			// A longitude of 0 counts as no coordinates, and the row shows "N" in place of a
			// distance.
			if (App.getInstance().location != null && storeBeans.get(position).getLongitude() != 0) {
				distance.setText(Util.distanceToString(storeBeans.get(position).getDistance()));
			} else {
				distance.setText("N");
			}

			if (degree != 361) {
				// The rotation is the store's angle minus the heading, e.g. angle 90 and heading
				// 30 turn the image by 60.
				image.setRotation(((float) storeBeans.get(position).getAngle()) - degree);
			}

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mSelfAct, NavigationAct.class);
					// The whole bean goes to NavigationAct as the "BEAN" extra.
					intent.putExtra("BEAN", storeBeans.get(position));
					mSelfAct.startActivity(intent);

				}
			});
			return linearLayout;
		}

	}

	private void initAutoComplete(String field, AutoCompleteTextView auto) {

		// The history is read from one comma-separated string with the newest entry first. split
		// drops trailing empty strings, but a blank history still gives one empty entry.
		String[] copy = getSharedPreferences(HISTORY, 0).getString(field, "").split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchAct.this, android.R.layout.simple_dropdown_item_1line,
				copy);
		// With more than five entries, only the first five, the newest, are offered.
		if (copy.length > 5) {
			String newcopy[] = new String[5];
			System.arraycopy(copy, 0, newcopy, 0, 5);

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, newcopy);
			autoCompleteTextView.setAdapter(adapter);
		}
		// Tapping the box opens the dropdown without any typing.
		auto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				autoCompleteTextView.showDropDown();
			}
		});
		auto.setAdapter(adapter);
	}

	private void saveHistoryToSharedPreference(String field, AutoCompleteTextView auto) {

		String str = auto.getText().toString();
		SharedPreferences ss = getSharedPreferences(HISTORY, 0);
		String longhistory = ss.getString(field, "");
		// A term already stored with a trailing comma is not added again; a new term goes at the
		// front, which keeps the newest first.
		if (!longhistory.contains(str + ",")) {
			StringBuilder builder = new StringBuilder(longhistory);
			builder.insert(0, str + ",");
			// The value is always written under "history" whatever field was passed; both callers
			// pass "history".
			ss.edit().putString("history", builder.toString()).commit();
		}
		// The adapter is rebuilt so the dropdown shows the new term right away.
		initAutoComplete("history", autoCompleteTextView);

	}

}
