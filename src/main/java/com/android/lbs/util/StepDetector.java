package com.android.lbs.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

/**
 * Counts steps from the accelerometer: a step is a peak of the acceleration's magnitude that
 * rises above the valley before it by more than the sensitivity (in quarters of m/s², so the
 * default 10 is a swing of 2.5 m/s²).
 */
public class StepDetector implements SensorEventListener {

	private static final float SCALE = 4f;

	private float mLimit = 10;
	private float mLastValue;
	private float mLastValley;
	private boolean mRising = false;
	private boolean mFirst = true;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity;
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Scaling by 4 sets the sensitivity unit. A phone at rest reads about 9.8 × 4 = 39.2.
		float v = (float) Math.sqrt(x * x + y * y + z * z) * SCALE;

		// The first reading only seeds the value and the valley; it can never count as a step.
		if (mFirst) {
			mFirst = false;
			mLastValue = v;
			mLastValley = v;
			return;
		}
		// Equal readings change nothing.
		if (v > mLastValue) {
			if (!mRising) {
				// the last value was a valley
				mLastValley = Math.min(mLastValley, mLastValue);
				mRising = true;
			}
		} else if (v < mLastValue) {
			if (mRising) {
				// the last value was a peak
				mRising = false;
				if (mLastValue - mLastValley > mLimit) {
					for (StepListener stepListener : mStepListeners) {
						stepListener.onStep();
					}
					// After a step the valley is reset to the peak, so the next step needs a full
					// new swing.
					mLastValley = mLastValue;
				}
			}
		}
		mLastValue = v;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
