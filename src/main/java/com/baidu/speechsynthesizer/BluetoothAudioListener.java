package com.baidu.speechsynthesizer;

/**
 * Told by BluetoothAudioController when bluetooth sco audio connects, disconnects or times out.
 */
public interface BluetoothAudioListener {

    void onBluetoothAudioConnected();

    void onBluetoothAudioDisconnected();

    /**
     * Called when bringing up sco audio times out.
     */
    void onBluetoothAudioTimeout();
}
