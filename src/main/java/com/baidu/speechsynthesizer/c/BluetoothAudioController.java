/*
 * Bridges a BluetoothScoManager to a BluetoothAudioListener. An inner subclass forwards SCO
 * connect, disconnect and timeout events to the listener and ignores the starting and stopping
 * events, while startSco and stopSco pass through to the manager.
 */
package com.baidu.speechsynthesizer.c;

import android.content.Context;

import com.baidu.speechsynthesizer.BluetoothAudioListener;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

public class BluetoothAudioController {

    private BluetoothScoManager manager;

    private BluetoothAudioListener listener;

    /**
     * Each callback reads listener at event time and does nothing while it is null.
     */
    class BluetoothScoCallback extends BluetoothScoManager {

        public BluetoothScoCallback(Context context) {
            super(context);
        }

        @Override
        public void onScoDisconnected() {
            if (listener != null) {
                listener.onBluetoothAudioDisconnected();
                SpeechLogger.logD("onBluetoothAudioDisconnected");
            }
        }

        @Override
        public void onScoConnected() {
            if (listener != null) {
                listener.onBluetoothAudioConnected();
                SpeechLogger.logD("onBluetoothAudioConnected");
            }
        }

        @Override
        public void onScoStarting() {
        }

        @Override
        public void onScoStopping() {
        }

        @Override
        public void onScoTimeout() {
            if (listener != null) {
                listener.onBluetoothAudioTimeout();
                SpeechLogger.logD("onBluetoothAudioTimeout");
            }
        }
    }

    private Context context;

    public BluetoothAudioController(Context context, BluetoothAudioListener listener) {
        // The manager gets the application context, which it uses to register receivers.
        this.context = context.getApplicationContext();
        manager = new BluetoothScoCallback(this.context);
        this.listener = listener;
    }

    /**
     * start bluetooth sco when using a bluetooth headset; the listener is notified once sco is connected.
     * 
     * @return 0 on success, 2010 if bluetooth sco could not be started
     */
    public int startSco() {
        // manager.startSco reports false when there is no adapter, no usable headset or no
        // off-call SCO support, and that becomes code 2010. Audio already on A2DP counts as
        // success.
        if (!manager.startSco()) {
            SpeechLogger.logD("bluetooth sco start failed");
            return 2010;
        } else {
            SpeechLogger.logD("bluetooth sco start succeed");
        }
        return 0;
    }

    /**
     * stop bluetooth sco. this does not affect the synthesizer.
     */
    public void stopSco() {
        manager.stopSco();
    }

}
