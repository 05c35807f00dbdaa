/*
 * Map view of the route to one store, entered from NavigationAct when the phone lies flat and left
 * when it is turned upright. onCreate initialises the Baidu SDK, reads the StoreBean from the
 * Intent, builds a MapNavigationView with that store's overlay and makes it the content view. The
 * map view then receives each lifecycle and state-saving call. The poll task posted on resume has
 * an empty body and does not repost itself.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ar.beltavex.view.MapNavigationView;
import com.ar.dradedex.StoreBean;
import com.baidu.mapapi.SDKInitializer;

public class NavigationMapAct extends BaseActivity {
	MapNavigationView bMapView;
	private Handler mHandler = new Handler();
	private StoreBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the MapNavigationView is built, since Baidu map views need the SDK
		// initialised first.
		SDKInitializer.initialize(getApplicationContext());
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		bean = (StoreBean) intent.getSerializableExtra("BEAN");

		bMapView = new MapNavigationView(mSelfAct);
		// The overlay gets the store before the view is attached as content.
		bMapView.resetOverlay(bean);
		setContentView(bMapView);

		InitView();

	}

	private void InitView() {
		onStartSensor(new SensorListener() {

			@Override
			public void portrait() {
				// The same bean is passed back so NavigationAct can rebuild its route to the same
				// store. The listener goes first, so an upright phone opens it only once.
				unregisterListener();
				Intent intent = new Intent(mSelfAct, NavigationAct.class);
				intent.putExtra("BEAN", bean);
				mSelfAct.startActivity(intent);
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

	@Override
	protected void onResume() {
		// Resume, pause and destroy reach the map view before the superclass call, keeping it in
		// step with the activity.
		bMapView.onResume();
		super.onResume();
		mHandler.removeCallbacks(mPollTask);
		// The task runs once, 5000 ms after each resume, and does nothing; unlike the other
		// screens it never posts itself again.
		mHandler.postDelayed(mPollTask, 5000);
	}

	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		bMapView.onPause();
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
	}

	protected void onDestroy() {
		bMapView.onDestroy();
		super.onDestroy();
	};

	/**
	 * 保存地图状态
	 ***/
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Called after the superclass, so the map view writes into the same bundle later passed to
		// onRestoreInstanceState.
		bMapView.onSaveInstanceState(outState);
	}

	/**
	 * 恢复地图状态
	 **/
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		bMapView.onRestoreInstanceState(savedInstanceState);
	}

	private Runnable mPollTask = new Runnable() {
		public void run() {
		}
	};

}
