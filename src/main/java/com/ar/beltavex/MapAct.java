/*
 * Shows a BMapView that is refreshed from App's shared location while the screen is in the
 * foreground, and closes when the phone is turned upright. onResume removes and reposts mPollTask
 * with a 5000 ms delay, the task reposts itself after each run, and onPause removes it, so one
 * poll chain runs between resume and pause. Each tick resets the map's location and overlay only
 * when App holds a location, and lifecycle calls are forwarded to the map view.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.ar.beltavex.view.BMapView;
import com.ar.dradedex.StoreBean;

public class MapAct extends BaseActivity{
	private BMapView bMapView;
	private Handler mHandler = new Handler();
	StoreBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		
		InitView();
	
	}
	
	private void InitView() {
		bMapView = (BMapView) findViewById(R.id.bmap);
		// Only portrait reacts; it unregisters the listener before finishing so no further
		// orientation callbacks reach a closing screen.
		onStartSensor(new SensorListener() {

			@Override
			public void portrait() {
				unregisterListener();
				finish();
			}

			@Override
			public void landscapeRight() {

			}

			@Override
			public void landscapeLeft() {

			}

			@Override
			@SuppressLint("NewApi")
			public void XAngle(float angle) {
			}

			@Override
			public void ZAngle(float angle) {

			}

			@Override
			public void YAngle(float angle) {

			}

			@Override
			public void horizontal() {

			}

		});
	}

	/**
	 * Runs on the main thread, since mHandler is created in a field initializer of the activity
	 * and so uses the main looper.
	 */
	private void resultData() {
		bMapView.resetLocation();
		bMapView.resetOverlay();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
		bMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 5000);
		bMapView.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		bMapView.onDestroy();
	};

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
			if (App.getInstance().location != null) {
				resultData();
			}
			// The repost happens whether or not a location exists, so the map updates within about
			// 5 s of App first getting one.
			mHandler.postDelayed(mPollTask, 5000);
		}
	};

}
