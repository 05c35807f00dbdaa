package com.android.lbs.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Starts a location client at once and tells its listener the city of each fix that has one.
 */
public class BDLocationClient {

	private LocationClient mLocationClient;
	private OnLocationListener mOnLocationListener;

	/**
	 * Starts locating at once. Fixes that come before setOnLocationListener is called are dropped.
	 */
	public BDLocationClient(Context context) {
		mLocationClient = newClient(context);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix without a city is not passed on.
				if (location == null || location.getCity() == null)
					return;
				if (mOnLocationListener != null) {
					mOnLocationListener.OnUpdateLocation(location.getCity());
				}
			}
		});
		mLocationClient.start();
	}

	/**
	 * A location client with GPS on, Baidu coordinates, a fix every 5 s and the city asked for;
	 * App keeps its own location with one too.
	 */
	public static LocationClient newClient(Context context) {
		LocationClient client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in Baidu's bd09ll latitude and longitude, not raw GPS coordinates.
		option.setCoorType("bd09ll");
		// The 5000 ms gap between fixes applies to both clients made here.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		return client;
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null stops the updates.
	 */
	public void setOnLocationListener(OnLocationListener listener) {
		mOnLocationListener = listener;
	}

	public void stopLocation() {
		mLocationClient.stop();
	}

	public interface OnLocationListener {
		void OnUpdateLocation(String city);
	}
}
