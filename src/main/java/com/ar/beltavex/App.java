/*
 * Holds the state that several screens share and keeps the device location current. onCreate
 * registers the singleton, initialises xUtils and the Baidu map SDK, and loads the saved gifts,
 * history and favourites lists from the app's files directory. It then creates a location client
 * whose listener stores each new fix and its city. Screens call startLocation and stopLocation,
 * and showTime decides when the client may stop. getGif fetches gifts near the latest fix on a
 * worker thread and hands the result back to the main thread before it replaces grouponBeans.
 */
package com.ar.beltavex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.lbs.util.BDLocationClient;
import com.ar.dradedex.BllGetGif;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.LoginBean;
import com.ar.dradedex.StoreBean;
import com.ar.dradedex.UserBean;
import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.net.frame.utils.ObjectIO;

import org.xutils.x;

import java.util.ArrayList;

/**
 * The application object: holds the data the screens share (location, city, stores, gifts,
 * favourites, history, the logged-in user) and the location client that keeps the location
 * current while a screen is resumed.
 */
public class App extends Application {

	private static final String TAG = "App";

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static App mInstance = null;

	public BMapManager mBMapManager = null;

	/** 最近一次定位结果，尚未定位时为 null */
	public BDLocation location = null;
	/** 最近一次带城市的定位结果中的城市 */
	public String city = null;
	/** 当前附近的商家 */
	public ArrayList<StoreBean> Beans = new ArrayList<StoreBean>();
	/** 附近的礼品（蝴蝶） */
	public ArrayList<GrouponBean> grouponBeans = new ArrayList<GrouponBean>();
	/** 已领取的礼品 */
	public ArrayList<GrouponBean> giftsBeans;
	/** 浏览记录 */
	public ArrayList<StoreBean> recordBeans;
	/** 收藏 */
	public ArrayList<StoreBean> collectBeans;
	public UserBean userBean = null;
	public LoginBean loginBean = null;
	/** 1 为快的手机，2 为其他（见 PhoneUtils.getPhoneQuality） */
	public int phoneQuality = 2;
	/** 当前处于前台的画面数 */
	public int showTime = 0;
	/** 方向平滑的除数 */
	public int speed = 4;
	/** 雷达范围上限（米） */
	public int distance = 3000;

	private LocationClient mLocationClient;
	private Handler mHandler;

	/**
	 * 初始化百度地图SDK
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the lists are read, because the UriConfig path getters call
		// App.getInstance().getFilesDir().
		mInstance = this;
		// Bound to the main looper, so getGif assigns grouponBeans on the main thread and not on
		// its worker thread.
		mHandler = new Handler(Looper.getMainLooper());
		x.Ext.init(this);
		SDKInitializer.initialize(this);

		// readList never returns null, so all three lists are non-null once onCreate finishes,
		// even on a first run with no saved files.
		giftsBeans = readList(UriConfig.getGiftsPath());
		recordBeans = readList(UriConfig.getRecordPath());
		collectBeans = readList(UriConfig.getCollectPath());

		mLocationClient = BDLocationClient.newClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation == null)
					return;
				location = bdLocation;
				// A fix without a city leaves the old city in place, so city can belong to an
				// earlier fix than location.
				if (bdLocation.getCity() != null) {
					city = bdLocation.getCity();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> ArrayList<T> readList(String path) {
		// Anything that is not an ArrayList, including a missing file, yields a new empty list.
		// The cast checks only the list type and not its element type.
		Object obj = ObjectIO.readObject(path);
		if (obj instanceof ArrayList) {
			return (ArrayList<T>) obj;
		}
		return new ArrayList<T>();
	}

	public static App getInstance() {
		return mInstance;
	}

	/**
	 * 开始定位（已开始时不重复开始）
	 */
	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位：只有在没有画面处于前台时才停止
	 */
	public void stopLocation() {
		// With two screens resumed, showTime is 2 and the client keeps running. The client stops
		// only once the count reaches 0 or below.
		if (showTime <= 0 && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 在后台取当前位置附近的礼品，取到后放入 grouponBeans
	 */
	public void getGif() {
		// Takes one snapshot of the fix, so the worker thread reads its longitude and latitude
		// from the same location even if the listener replaces the field in the meantime.
		final BDLocation loc = location;
		if (loc == null)
			return;
		new Thread() {
			@Override
			public void run() {
				final BllGetGif bllGetGif = new BllGetGif().GetData(App.this,
						"&longitude=" + loc.getLongitude() + "&latitude=" + loc.getLatitude());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// An empty result keeps the gifts from the previous fetch instead of
						// clearing them.
						if (bllGetGif.Beans.size() > 0) {
							grouponBeans = bllGetGif.Beans;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 报告地图的网络与授权Key状态；Key未通过时应用照常运行
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 0 means the network is fine, and only other codes are logged.
			if (iError != 0) {
				Log.w(TAG, "网络出错：" + iError);
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 非零值表示Key验证未通过
			if (iError != 0) {
				Log.w(TAG, "授权Key验证未通过：" + iError);
				// The listener is static, so the toast takes its context from the singleton.
				Toast.makeText(App.getInstance().getApplicationContext(),
						"请在 Constants 中设置正确的授权Key", Toast.LENGTH_LONG).show();
			} else {
				Log.i(TAG, "授权Key验证通过");
			}
		}
	}
}
