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

	public BDLocationClient(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || location.getCity() == null)
					return;
				if (mOnLocationListener != null) {
					mOnLocationListener.OnUpdateLocation(location.getCity());
				}
			}
		});
		mLocationClient.start();
	}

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
