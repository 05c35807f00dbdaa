/*
 * Routes audio to a Bluetooth headset over SCO and reports the result through abstract callbacks
 * that subclasses implement. startSco runs startBluetooth, which succeeds at once when A2DP is on
 * and fails with no adapter or no connected or connecting headset. Otherwise startBluetooth
 * registers aclReceiver, switches to in-call mode, and starts SCO and a 10 s timeout. aclReceiver
 * turns SCO state broadcasts into onScoConnected and ACL disconnects into onScoDisconnected, while
 * timeoutTimer reports onScoTimeout when SCO is still off after 10 s. stopSco reverses the set-up
 * through stopBluetooth.
 */
package com.baidu.speechsynthesizer.c;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;

import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

abstract public class BluetoothScoManager {

    AudioManager audioManager;

    private BluetoothAdapter adapter;

    private Context context;

    /**
     * Caches the outcome of startSco. After a success, further calls return true without redoing
     * the set-up; after a failure it is false, so a later call tries again.
     */
    private boolean started;

    /**
     * Set by startBluetooth's SCO path and by a connected broadcast; while it is false,
     * stopBluetooth does nothing.
     */
    boolean scoStarted;

    BluetoothDevice device;

    BluetoothHeadset headset;

    /**
     * whether bluetooth sco is being set up
     */
    boolean scoPending;

    /**
     * Set when timeoutTimer is started, so stopBluetooth knows to cancel it.
     */
    boolean timerRunning;

    private BroadcastReceiver aclReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // A headset link coming up restarts the SCO attempt and its 10 s timeout.
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                SpeechLogger.logD("bluetooth device connected");
                scoPending = true;
                audioManager.startBluetoothSco();
                timeoutTimer.start();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (scoStarted) {
                    SpeechLogger.logE("bluetooth device disconnected while sco on");
                }
                // The disconnect is reported whether or not SCO was on.
                onScoDisconnected();
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)) {
                // State changes are handled only while a start is pending, so connects after a
                // timeout or an earlier success are ignored.
                if (!scoPending) {
                    return;
                }
                // A missing state extra is read as connected.
                switch (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED)) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    SpeechLogger.logD("bluetooth sco connected");
                    timeoutTimer.cancel();
                    scoPending = false;
                    scoStarted = true;
                    onScoConnected();
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    SpeechLogger.logE("bluetooth sco disconnected");
                    // This only clears scoPending; timeoutTimer's next tick sees the cleared flag
                    // and cancels the countdown.
                    scoPending = false;
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Counts 10 s in 1 s ticks, and each tick cancels the countdown once nothing is pending.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (!scoPending) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            SpeechLogger.logE("bluetooth sco timeout");
            // Acts only when an AudioManager exists and SCO is not on: it stops SCO, clears
            // pending and reports onScoTimeout. If SCO is on by then, nothing is reported.
            if (!(audioManager == null || audioManager.isBluetoothScoOn())) {
                audioManager.stopBluetoothSco();
                scoPending = false;
                onScoTimeout();
            }
        }
    };

    private BroadcastReceiver scoReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            int state;
            int preState;
            state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
            switch (state) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                if (scoStarted) {
                    break;
                }
                scoStarted = true;
                if (timerRunning) {
                    scoTimer.cancel();
                }
                onScoConnected();
                SpeechLogger.logD("start bluetooth sco success");
                break;
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                if (scoStarted) {
                    break;
                }
                SpeechLogger.logD("sco disconnected before connected");
                break;
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                if (preState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    break;
                }
                timerRunning = true;
                scoTimer.start();
                break;
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                break;
            default:
                break;
            }
        }

    };

    CountDownTimer scoTimer = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            SpeechLogger.logE("start bluetooth sco fail: timeout");
            timerRunning = false;

            if (scoStarted) {
                return;
            }
            stopSco();
            onScoTimeout();
        }
    };

    public BluetoothScoManager(Context context) {
        this.context = context;
        // getDefaultAdapter returns null on devices without Bluetooth, which makes startBluetooth
        // fail.
        adapter = BluetoothAdapter.getDefaultAdapter();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean startSco() {
        if (!started) {
            started = true;
            if (Build.VERSION.SDK_INT < 11) {
                started = startBluetooth();
            } else {
                started = startBluetooth();
            }
        }
        return started;
    }

    abstract public void onScoDisconnected();

    abstract public void onScoConnected();

    abstract public void onScoStarting();

    abstract public void onScoStopping();

    abstract public void onScoTimeout();

    /**
     * Runs stopBluetooth only after startSco has succeeded, and clears started so the next
     * startSco sets up again.
     */
    public void stopSco() {
        if (started) {
            started = false;
            if (Build.VERSION.SDK_INT < 11) {
                stopBluetooth();
            } else {
                stopBluetooth();
            }
        }
    }

    private boolean startBluetooth() {
        SpeechLogger.logD("startBluetooth");
        if (adapter == null) {
            return false;
        }

        // if bluetooth is a2dp, we can go further
        if (audioManager.isBluetoothA2dpOn()) {
            SpeechLogger.logD("Headset support a2dp, we are free.");
            return true;
        }

        if (!isHeadsetAvailable()) {
            return false;
        }

        // Starting SCO outside a call needs platform support, and without it the start fails with
        // nothing changed. On this path the receiver is registered and the in-call mode set before
        // SCO starts, and stopBluetooth undoes both.
        if (audioManager.isBluetoothScoAvailableOffCall()) {

            // we can go further, then.

            context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            context.registerReceiver(aclReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

            // launch delayed task
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            scoPending = true;
            audioManager.startBluetoothSco();
            timerRunning = true;
            timeoutTimer.start();

            // scoStarted is set before any SCO connection is confirmed; stopBluetooth undoes this
            // set-up only when it is set.
            scoStarted = true;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Below API 14, getProfileConnectionState is unavailable and the state is taken as connecting,
     * so the headset counts as available. From API 14 on, only connected or connecting headsets
     * pass.
     */
    @TargetApi(14)
    private boolean isHeadsetAvailable() {
        int headsetState;
        boolean headsetAvailable;
        if (Build.VERSION.SDK_INT >= 14) {
            headsetState = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        } else {
            headsetState = BluetoothHeadset.STATE_CONNECTING;
        }
        SpeechLogger.logD("headset connection state is " + headsetState);
        headsetAvailable = headsetState == BluetoothHeadset.STATE_CONNECTED
                || headsetState == BluetoothHeadset.STATE_CONNECTING;
        SpeechLogger.logD("headset available is " + headsetAvailable);
        return headsetAvailable;
    }

    private void stopBluetooth() {

        SpeechLogger.logD("stopBluetooth");
        // False after the A2DP path or a previous stop, so teardown runs once per SCO set-up.
        if (!scoStarted) {
            SpeechLogger.logD("Headset support a2dp, nothing stopped.");
            return;
        }
        scoStarted = false;

        if (timerRunning) {
            timerRunning = false;
            timeoutTimer.cancel();
        }
        // aclReceiver was registered only on the SCO path, which is also the only path in
        // startBluetooth that sets scoStarted.
        context.unregisterReceiver(aclReceiver);
        audioManager.stopBluetoothSco();
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
