package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

/**
 * Log helper of the speech synthesizer: every message goes to android.util.Log under one tag.
 */
public class SpeechLogger {

    /**
     * One tag for all three levels, so logcat can filter the synthesizer's messages by it.
     */
    private static final String TAG = "SpeechSynthesizer";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static void logV(String msg) {
        Log.v(TAG, msg);
    }
}
