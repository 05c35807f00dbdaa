/*
 * Records microphone audio to a 3GP file with AMR-NB encoding through MediaRecorder, and reports
 * loudness from the recorder's peak amplitude, either raw or smoothed by an exponential moving
 * average. start(name) must run first. The no-argument start resumes after pause, and stop
 * releases the recorder.
 */
package com.ar.beldelix;

import android.media.MediaRecorder;
import android.os.Environment;

import com.net.frame.utils.FileUtil;

import java.io.File;

public class SoundMeter {
	private MediaRecorder mRecorder = null;
	/**
	 * Weight given to each new sample in the moving average.
	 */
	private static final double EMA_FILTER = 0.6;
	private double mEMA;
	boolean isStart = false;

	public SoundMeter() {
		mEMA = 0.0;
	}

	public void start(String name) {
		// Returns without recording when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		// A running recording is stopped first, so only one output file is open at a time.
		if (isStart) {
			stop();
		}
		isStart = false;
		FileUtil.openOrCreatDir(new File(name).getParent());
		// MediaRecorder needs source, format, encoder and file set in this order before prepare.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(name);
			try {
				mRecorder.prepare();
				mRecorder.start();
				isStart = true;
				// The smoothing restarts from zero for each recording.
				mEMA = 0.0; 
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the recorder is released and nulled, so the next start builds a fresh
				// one.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void stop() {
		// isStart is cleared first, so repeated calls do nothing.
		if (mRecorder != null && isStart) {
			isStart = false;
			try {
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				// After a failed stop, it waits, retries stop, waits again, then resets and
				// releases.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				try {
					mRecorder.stop();
				} catch (Exception e1) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void pause() { 
		if (mRecorder != null) {
			// MediaRecorder.pause and resume require API level 24.
			mRecorder.pause(); 
		} 
	}

	public void start() {
		if (mRecorder != null) {
			mRecorder.resume();
		}  
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude returns the peak since the previous call, so each call starts a new
			// window. For example, 27000 gives 10.0, and the maximum 32767 gives about 12.1.
			return (mRecorder.getMaxAmplitude() / 2700.0);
		} else
			return 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// For example, with mEMA at 0 and amp at 10, the result is 6.0. Another 10 gives 0.6 × 10
		// + 0.4 × 6 = 8.4.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	} 
}
