/*
 * Wraps a Baidu MapView that shows the user's stored location, a marker for each store, and a
 * walking route to a chosen store. InitView builds the map, a marker OverlayManager and a
 * RoutePlanSearch. resetLocation and resetOverlay both read App.getInstance().location.
 * resetOverlay redraws the markers and starts an asynchronous walking search. Its result arrives
 * in routePlanResultListener, which clears the map and draws the first route line. The host must
 * forward onPause, onResume and onDestroy to keep the MapView and the search object in step with
 * its lifecycle.
 */
package com.ar.beltavex.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ar.beltavex.App;
import com.ar.beltavex.Constants;
import com.ar.beltavex.R;
import com.ar.dradedex.StoreBean;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class MapNavigationView extends RelativeLayout {
	public BaiduMap mBaiduMap = null;
	public MapView mMapView = null;
	private MyLocationData locData = null;
	private LocationClient mLocClient = null;
	WalkingRouteOverlay wOverlay = null;
	private boolean isFirstLoc = true; // 是否首次定位
	int nodeIndex = -1; // 节点索引,供浏览节点时使用
	private RouteLine routeLine = null;

	// 判断起终点的标题要不要显示，此处采用默认方式显示，即表达起点、终点
	boolean useDefaultIcon = false;

	private List<String> stepDetails = new ArrayList<String>();

	/**
	 * 时间、距离
	 */
	private int needTime = 0;
	private int totalDistence = 0;
	/**
	 * Set only by the Activity constructor or setAct; the XML constructor leaves it null.
	 */
	Activity act;
	
	public MapNavigationView(Activity activity) {
		super(activity);
		act = activity;

		InitView();
	}

	/**
	 * Used when inflated from layout XML; act stays null until setAct is called.
	 */
	public MapNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView();

	}
	
	public void setAct(Activity act){
		this.act = act;
	}

	/**
	 * The map must exist before resetLocation, which writes to mBaiduMap. The route listener is a
	 * field initializer, so it is already set when it is registered at the end of InitView.
	 */
	private void InitView() {

		mMapView = new MapView(getContext());

		mMapView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mMapView.setClickable(true);
		mBaiduMap = mMapView.getMap();
		// Made here, once the map exists, so the markers go onto it.
		oManager = new OverlayManager(mBaiduMap) {

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				// The shared list is emptied before refilling, so repeated calls don't pile up
				// duplicate marker options.
				overlayOptionsList.clear();
				for (StoreBean bean : App.getInstance().Beans) {

					// The icon comes from indexing Constants.TYPE_RES by bean type, so every
					// bean's type must be a valid index into that array.
					BitmapDescriptor descriptor = BitmapDescriptorFactory
							.fromResource(Constants.TYPE_RES[bean.getType()]);

					LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());

					OverlayOptions options = new MarkerOptions().position(latLng).icon(descriptor);
					overlayOptionsList.add(options);

				}

				return overlayOptionsList;
			}

			@Override
			public boolean onMarkerClick(Marker marker) {

				// Returning false leaves marker clicks unhandled here.
				return false;
			}

		};
		mMapView.setClickable(true);
		mMapView.setClickable(true);
		mMapView.showScaleControl(true);

		addView(mMapView);
		// Shows the stored location if one exists; with none, the map opens with no my-location
		// point.
		resetLocation();
		// The search object must exist before resetOverlay or onDestroy are called.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routePlanResultListener);

	}

	/**
	 * 用当前定位设置地图上的我的位置
	 */
	public void resetLocation() {

		BDLocation location = App.getInstance().location;
		// With no location yet, the my-location layer is left unchanged.
		if (location == null)
			return;
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		locData = new MyLocationData.Builder()
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// NORMAL mode with direction enabled; the null icon leaves the library's default
		// my-location marker.
		MyLocationConfiguration lc = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		mBaiduMap.setMyLocationConfigeration(lc);
		mBaiduMap.setMyLocationData(locData);

	}

	public void InitOverlay() {

		// Rebuilds the marker options from the current App beans before they are added, so newly
		// loaded stores appear.
		oManager.getOverlayOptions();
		oManager.addToMap();
		mMapView.invalidate();

	}

	public void clearOverlay(View view) {

		// Clears everything on the map, store markers and route alike; the view argument is
		// ignored.
		mBaiduMap.clear();

	}

	ArrayList<OverlayOptions> overlayOptionsList = new ArrayList(); // 所有

	OverlayManager oManager;

	/**
	 * 步行规划路线
	 */
	RoutePlanSearch mSearch = null;

	OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

			// This runs asynchronously after walkingSearch. Clearing here also removes the store
			// markers that resetOverlay just drew, so only the route remains.
			mBaiduMap.clear();

			if (result != null) {
			}
			// For an ambiguous address the map stays cleared and no route is drawn.
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}

			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Only the first of the returned route lines is drawn. Marker clicks go to its
				// overlay, and the camera zooms to fit the whole route.
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
						mBaiduMap);
				overlay.setData(result.getRouteLines().get(0));
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.addToMap();
				overlay.zoomToSpan();
			}

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {

		}
	};

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// useDefaultIcon is false, so the library's own start and end markers are used unless
			// it is changed.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return super.getStartMarker();
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return super.getTerminalMarker();
		}
	}

	/**
	 * 路径结果重置
	 * 
	 * @param storeSimpleInfo
	 */
	public void resetOverlay(StoreBean storeSimpleInfo) {

		// The steps run in order: clear the map, redraw the store markers, then request the route.
		clearOverlay(null);

		InitOverlay();

		// Unlike resetLocation, this does not check for null, so a location must already exist
		// when it is called.
		BDLocation newBdLocation = App.getInstance().location;
		// 设置起终点信息
		PlanNode stNode = PlanNode.withLocation(new LatLng(newBdLocation
				.getLatitude(), newBdLocation.getLongitude()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(storeSimpleInfo
				.getLatitude(), storeSimpleInfo.getLongitude()));

		mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
				enNode));

		// The zoom to level 16 happens at once; zoomToSpan replaces it when a successful route
		// result arrives.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

	}

	public void onSaveInstanceState(Bundle bundle) {
		// The parent state is stored under the key "MapNavigationView", which
		// onRestoreInstanceState must read back.
		bundle.putParcelable("MapNavigationView", super.onSaveInstanceState());
	}

	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle.getParcelable("MapNavigationView"));
	}

	public void onPause() {

		// MapView needs these lifecycle calls forwarded from the host activity.
		mMapView.onPause();

	}

	public void onResume() {

		mMapView.onResume();

	}

	public void onDestroy() {

		mMapView.onDestroy();

		// Releases the route search; resetOverlay must not be called after this.
		mSearch.destroy();

	}

}
