/* Stand-in for the Baidu location SDK's LocationClient (a location device and reverse-geocoding server,
   not available here): reads Android's LocationManager. On start it hands over the newest last known fix
   of the GPS and network providers, then asks both for updates every scan span; each fix goes to the
   listeners on the main looper as a BDLocation; when the option asks for the address its city is the
   nearest of a short table of city centres (none past 100 km). Without location permission nothing is
   delivered. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private static final String[] CITY_NAMES = {"北京", "上海", "广州", "深圳", "杭州", "成都", "南京", "武汉",
			"西安", "重庆", "天津"};
	private static final double[][] CITY_CENTRES = {{39.9042, 116.4074}, {31.2304, 121.4737},
			{23.1291, 113.2644}, {22.5431, 114.0579}, {30.2741, 120.1551}, {30.5728, 104.0668},
			{32.0603, 118.7969}, {30.5928, 114.3055}, {34.3416, 108.9398}, {29.5630, 106.5516},
			{39.3434, 117.3616}};
	private static final double CITY_RANGE = 100000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager locationManager;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			deliver(lastKnown());
			List<String> existing = locationManager.getAllProviders();
			for (String provider : PROVIDERS) {
				if (existing.contains(provider)) {
					locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, updates,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// No location permission: nothing is delivered.
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		try {
			locationManager.removeUpdates(updates);
		} catch (SecurityException e) {
		}
	}

	public boolean isStarted() {
		return started;
	}

	private Location lastKnown() {
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	private void deliver(Location fix) {
		if (fix == null) {
			return;
		}
		final BDLocation location = new BDLocation();
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		if (option.isNeedAddress()) {
			location.setCity(cityOf(fix.getLatitude(), fix.getLongitude()));
		}
		Runnable hand = new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		};
		handler.post(hand);
	}

	private static String cityOf(double latitude, double longitude) {
		String city = null;
		double nearest = CITY_RANGE;
		float[] result = new float[1];
		for (int i = 0; i < CITY_NAMES.length; i++) {
			Location.distanceBetween(latitude, longitude, CITY_CENTRES[i][0], CITY_CENTRES[i][1], result);
			if (result[0] <= nearest) {
				nearest = result[0];
				city = CITY_NAMES[i];
			}
		}
		return city;
	}
}
