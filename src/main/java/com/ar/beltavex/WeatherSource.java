/*
 * The constructor starts a thread that builds the weather query for the city and reads the whole
 * reply. It posts the UTF-8 text to the main thread, where the listener, if set by then, receives
 * it.
 */
package com.ar.beltavex;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the weather XML of a city off the main thread and hands it to the listener on the main
 * thread.
 */
public class WeatherSource {

	private OnFinishListener mOnFinishListener;
	/**
	 * Bound to the main looper, so OnFinish always runs on the main thread, whatever thread built
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WeatherSource(final String city) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = UriConfig.getBaiduUrl() + "telematics/v3/weather?location="
							+ URLEncoder.encode(city, "UTF-8") + "&output=xml&ak=" + Constants.BAIDU_KEY;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					conn.disconnect();
					final String xml = out.toString("UTF-8");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The listener is read only when this runs, so one set on the main
							// thread right after the constructor is already in place.
							if (mOnFinishListener != null) {
								mOnFinishListener.OnFinish(xml);
							}
						}
					});
				} catch (Exception e) {
					// Any failure is only printed, and the listener is then never called.
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	public interface OnFinishListener {
		void OnFinish(String xml);
	}
}
