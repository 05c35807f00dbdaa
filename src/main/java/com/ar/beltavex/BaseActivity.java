/*
 * Base for the app's screens. It hides the title bar, and on resume it increments App's showTime,
 * starts location and calls the analytics agent, undoing all three on pause. A subclass that calls
 * onStartSensor in onCreate gets one listener, registered in onResume, on both the orientation
 * sensor and the accelerometer. Orientation angles pass straight through, while accelerometer
 * readings become posture events only after a posture holds for maxTimes samples. Separately,
 * onStartStep feeds the accelerometer to a step detector whose count reaches mSteps and the
 * registered ICallback; onPause unregisters both listeners.
 */
package com.ar.beltavex;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;

import com.android.lbs.util.StepDetector;
import com.android.lbs.util.StepDisplayer;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	/**
	 * 感应器：获取地磁变化所需的
	 */
	private SensorManager mSensorManager;

	// 平面方向传感器返回角度
	private SensorListener mSensorListener;

	private StepDetector mStepDetector;
	private StepDisplayer mStepDisplayer;
	BaseActivity mSelfAct;
	private int sensorDelay = SensorManager.SENSOR_DELAY_UI;
	private Sensor mSensor;
	/**
	 * Run length of matching accelerometer samples, shared by all four posture branches.
	 */
	private int time = 0;
	private int maxTimes = 30;

	/** 传感器监听器 */
	private final SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// onStartStep alone sets mSensorManager, so onResume can register this listener before
			// any posture listener exists; events are dropped here until onStartSensor has run.
			if (mSensorListener == null)

				return;
			switch (event.sensor.getType()) {

			case Sensor.TYPE_ACCELEROMETER:
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];
				float z = event.values[SensorManager.DATA_Z];
				// Gravity of about 9.8 along one axis marks the posture: x above 8 or below -8 for
				// the two landscape sides, y above 7 with small x for upright, and z above 8 with
				// small x and y for lying flat. Switching from one posture to another does not
				// clear the counter; only a reading that matches none does. With maxTimes 20, a
				// steady posture fires on the 20th sample and again every 20 after.
				if (x > 8) {

					time++;
					if (time >= maxTimes) {
						time = 0;

						mSensorListener.landscapeLeft();
					}

				} else if (x < -8) {

					time++;
					if (time >= maxTimes) {
						time = 0;
						mSensorListener.landscapeRight();
					}

				} else if (Math.abs(x) < 3 && y > 7) {
					time++;
					if (time >= maxTimes) {
						time = 0;
						mSensorListener.portrait();
					}

				} else if (Math.abs(x) < 3 && Math.abs(y) < 3 && z > 8) {

					time++;
					if (time >= maxTimes) {
						time = 0;
						mSensorListener.horizontal();
					}

				} else {
					time = 0;
				}

				break;

			// The values are azimuth, pitch and roll in degrees, passed on as X, Y and Z.
			case Sensor.TYPE_ORIENTATION:

				mSensorListener.XAngle(event.values[0]);
				mSensorListener.YAngle(event.values[1]);
				mSensorListener.ZAngle(event.values[2]);
				break;

			default:
				break;
			}
		}

	};
	public int mSteps;
	/**
	 * 画面布局创建后执行
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		mSelfAct = this;
	}

	protected void onPause() {
		super.onPause();
		unregisterListener();
		unregisterDetectorStep();
		App.getInstance().showTime--;
		App.getInstance().stopLocation();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// phoneQuality == 1 selects the faster GAME rate and keeps maxTimes at its current value.
		if(App.getInstance().phoneQuality ==1){
			sensorDelay = SensorManager.SENSOR_DELAY_GAME;
		}else{
			sensorDelay = SensorManager.SENSOR_DELAY_UI;
			maxTimes = 20;
		}
		// Null until onStartSensor or onStartStep has run, so a screen that called neither
		// registers nothing.
		if (mSensorManager != null) {

			mSensorManager.registerListener(listener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					sensorDelay);

			mSensorManager.registerListener(listener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					sensorDelay);
		}
		 App.getInstance().showTime++;
				App.getInstance().startLocation();
		MobclickAgent.onResume(this);

	}

	// 设置监听器，用来获取三个方向的角度
	protected void onStartSensor(SensorListener listener) {
		if (listener != null) {
			mSensorListener = listener;
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}

	}
	 
	protected void unregisterListener() {
		if (mSensorManager != null) {

			mSensorManager.unregisterListener(listener);

		}
	}
	

    private ICallback mCallback;
    
    /**
     * Creates a fresh detector and display at zero steps and registers the detector at the fastest
     * rate. onResume does not register it again, so counting stays off after a pause until this is
     * called again.
     */
    public void onStartStep() {
		mStepDetector = new StepDetector();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerDetector();
		mStepDisplayer = new StepDisplayer();
		mStepDisplayer.setSteps(0);
		mStepDisplayer.addListener(mStepListener);
		mStepDetector.addStepListener(mStepDisplayer);

	}
	public void unregisterDetectorStep() {

		if (mStepDetector != null) {
			// mSensorManager is set whenever mStepDetector is, since onStartStep assigns both.
			mSensorManager.unregisterListener(mStepDetector);
		
		}
	}

	private void registerDetector() {
		mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mStepDetector, mSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}
	private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		public void stepsChanged(int value) {
			mSteps = value;
		
			System.out.println("计步器："+mSteps);
			passValue();
		}

	
		public void passValue() {
			if (mCallback != null) {
				
                mCallback.stepsChanged(mSteps);
            }
		}
	};

	

    public interface ICallback {
    	
        public void stepsChanged(int value);
    }

    public void registerCallback(ICallback callback) {
        // One callback at a time: a later call replaces it, and null stops forwarding.
        mCallback = callback;
    }

	

	public void reloadSettings() {
	

		if (mStepDetector != null) {
			mStepDetector.setSensitivity(10);
		}

		if (mStepDisplayer != null) {
			mStepDisplayer.reloadSettings();
		}

	}


	public void resetValues() {
		// Needs onStartStep first, because mStepDisplayer is null before it.
		mStepDisplayer.setSteps(0);
	}



	interface SensorListener {
		
		// 左横屏
		void landscapeLeft();
		// 竖屏
		void portrait();

		// 水平
		void horizontal();
		
		void landscapeRight();

		void XAngle(float angle);
		
		void YAngle(float angle);
		
		void ZAngle(float angle);
	}

}
