/*
 * Shows a Baidu map that marks the user's last known position and one marker per store in
 * App.Beans, with each icon chosen from Constants.TYPE_RES by the store's type. InitView zooms to
 * level 16 and adds the markers. Only if App already has a fix does it attach the map to the
 * layout, start a location client and show that fix. resetLocation re-reads App.location and
 * centres the map on the first call only. resetOverlay clears the map and rebuilds the markers
 * after Beans changes. The host passes its pause, resume and destroy calls through to the map
 * view.
 */
package com.ar.beltavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ar.beltavex.App;
import com.ar.beltavex.Constants;
import com.ar.dradedex.StoreBean;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * 带定位和商家标注的地图视图
 */
public class BMapView extends RelativeLayout {
	// 地图相关

	protected Context mSelfAct;

	public MapView mMapView = null;

	public BaiduMap mBaiduMap = null;
	// 定位层
	private MyLocationData locData = null;

	private LocationClient mLocClient = null;

	private boolean isFirstLoc = true;// 是否首次定位

	public BMapView(Context context) {
		super(context);
		InitView();
	}

	public BMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView();
	}

	/**
	 * 初始化地图、标注和定位；只有已有定位时才添加地图
	 */
	private void InitView() {
		mMapView = new MapView(getContext());
		// -1 for both sides means MATCH_PARENT, so the map fills the layout.
		mMapView.setLayoutParams(new LayoutParams(-1, -1));
		mMapView.setClickable(true);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings();
		mMapView.setClickable(true);

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(msu);

		// 显示比例尺
		mMapView.showScaleControl(true);
		// Markers are added from App.Beans as it stands now, and later changes need resetOverlay.
		InitOverlay();
		BDLocation locationData = App.getInstance().location;
		// 定位初始化
		mLocClient = new LocationClient(getContext());
		mBaiduMap.setMyLocationEnabled(true);

		// Without a fix the map view is never added, and a later resetLocation does not add it
		// either.
		if (locationData != null && mMapView != null) {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a new fix every 1000 ms while the client runs.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();

			addView(mMapView);
			
			resetLocation();

			mMapView.invalidate();
		}

	}

	public void resetLocation() {
		BDLocation locationData = App.getInstance().location;
		if (locationData == null) {
			return;
		}
		// 定位数据
		locData = new MyLocationData.Builder().latitude(locationData.getLatitude()).longitude(locationData.getLongitude()).build();

		// Normal mode, with the direction arrow on and a null marker for the default location
		// icon.
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);

		mBaiduMap.setMyLocationConfigeration(config);

		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		mMapView.invalidate();
		// Only the first call moves the camera, so later location updates do not pull the map away
		// from where the user panned.
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng ll = new LatLng(locationData.getLatitude(), locationData.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	OverlayOptions overlayOptions;
	Marker markerA;
	ArrayList<OverlayOptions> overlayOptionsList = new ArrayList<OverlayOptions>();

	public void InitOverlay() {
		for (StoreBean bean : App.getInstance().Beans) {
			// getType() is used as an index, so every store type must fall inside TYPE_RES.
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(Constants.TYPE_RES[bean.getType()]);
			LatLng p1 = new LatLng(bean.getLatitude(), bean.getLongitude());
			overlayOptions = new MarkerOptions().position(p1).icon(bdA);
			markerA = (Marker) mBaiduMap.addOverlay(overlayOptions);
			System.out.println("markerA字符串 + " + markerA.toString());
			mMapView.invalidate();
		}
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// This removes every overlay on the map, including the store markers added by InitOverlay.
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 */
	public void resetOverlay() {
		clearOverlay(null);
		InitOverlay();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onDestroy() {
		mMapView.onDestroy();
		// Stops the client even if InitView never started it.
		mLocClient.stop();
	}
}
