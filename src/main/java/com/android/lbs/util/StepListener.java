package com.android.lbs.util;

/**
 * Told by StepDetector of each step.
 */
public interface StepListener {
	/**
	 * Called once per counted step, from StepDetector.onSensorChanged.
	 */
	void onStep();
}
