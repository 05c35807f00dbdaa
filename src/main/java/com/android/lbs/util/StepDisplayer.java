/*
 * Holds a step count that onStep raises by one and setSteps replaces. After each change it passes
 * the count to every added listener, in the order they were added.
 */
package com.android.lbs.util;

import java.util.ArrayList;

/**
 * Keeps the step count and tells its listeners each change.
 */
public class StepDisplayer implements StepListener {

	private int mCount = 0;

	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public void setSteps(int steps) {
		mCount = steps;
		notifyListener();
	}

	@Override
	public void onStep() {
		mCount++;
		notifyListener();
	}

	/**
	 * Sends the current count again without changing it.
	 */
	public void reloadSettings() {
		notifyListener();
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}

	public interface Listener {
		void stepsChanged(int value);

		void passValue();
	}
}
