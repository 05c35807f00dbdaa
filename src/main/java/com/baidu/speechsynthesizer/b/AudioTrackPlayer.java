/*
 * Streams PCM from a TtsData source into an Android AudioTrack on a dedicated HandlerThread.
 * Message 2 pulls chunks into pcmBuffer, message 1 starts playback once enough is buffered, and
 * message 4 writes buffered data to the track. Periodic position callbacks repost message 4, so
 * writing is paced by playback. When the source is finished and the buffer drained, a notification
 * marker is set at the last received frame, and reaching it calls stop(true), which tears down the
 * thread and track and can report the end. Flags from PlayerBase (started, paused, stopping,
 * stopped, noMoreData, endNotified) are shared between the caller, the play thread and track
 * callbacks, with playLock guarding audioTrack.
 */
package com.baidu.speechsynthesizer.b;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.a.TtsParams;
import com.baidu.speechsynthesizer.data.TtsData;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.nio.ByteBuffer;

/*
 * Plays streamed pcm data through an AudioTrack.
 */
public class AudioTrackPlayer extends PlayerBase {

    private PlayThread playThread;

    /**
     * Created on the play thread in onLooperPrepared, so it is null from construction until that
     * thread's looper is ready, and stop sets it back to null.
     */
    Handler playHandler;

    private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 16000 by default, or 8000 when the sample_rate param is "1"; every buffer size in the
     * constructor scales with it.
     */
    private int sampleRate = 16000;

    // buffered audio data length threshold
    int bufferThreshold;

    // repository capacity
    private int bufferCapacity;

    // fetch data when repository < lowWaterMark
    int lowWaterMark;

    // stop fetching data when repository > highWaterMark
    int highWaterMark;

    // data repository
    ByteBuffer pcmBuffer;

    // AudioTrack buffer size
    int trackBufferSize;

    AudioTrack audioTrack;

    /**
     * Total bytes pulled from ttsData. Halved, it gives the frame count used for the end marker,
     * since each mono 16-bit frame is two bytes.
     */
    int bytesReceived = 0;

    /**
     * Total bytes the track has accepted; this is the input to ttsData.getProgress.
     */
    int bytesPlayed = 0;

    // guards access to audioTrack
    byte[] playLock = new byte[0];

    /**
     * HandlerThread that runs every message handler below, so pcmBuffer is filled and drained from
     * this one thread.
     */
    class PlayThread extends HandlerThread {

        public PlayThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // The handler needs this thread's looper, which exists only once onLooperPrepared
            // runs. Message 1 starts playback, 2 fetches data and 4 feeds the track.
            playHandler = new Handler(getLooper()) {

                @Override
                @SuppressLint("NewApi")
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                    // start the player
                    case 1:
                        // A start request is dropped while less than bufferThreshold is buffered
                        // and more data may come. Case 2 starts playback itself once the buffer
                        // fills or the data ends.
                        if (!isBufferReady() && !ttsData.isFinished()) {
                            return;
                        }
                        SpeechLogger.logV("played frames: " + audioTrack.getPlaybackHeadPosition());
                        if (stopping) {
                            // reset the track by writing silence
                            audioTrack.write(new byte[trackBufferSize], 0, trackBufferSize);
                        }

                        startPlaying();
                        SpeechLogger.logD("player play");
                        break;

                    // fetch data worker
                    case 2:
                        // A null chunk means nothing is available yet, or that the source is
                        // finished.
                        byte[] line = ttsData.nextData();

                        if (line == null) {

                            if (ttsData.isFinished()) {
                                // noMoreData lets this branch run once. Starting playback here
                                // lets case 4 drain a tail shorter than bufferThreshold.
                                if (noMoreData) {
                                    break;
                                }
                                noMoreData = true;
                                SpeechLogger.logD("no more data");
                                if (!paused) {
                                    startPlaying();
                                }
                                break;
                            }

                            try {
                                // Blocks this thread for 100 ms before polling again, so queued
                                // messages such as 4 wait as well.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                SpeechLogger.logD("cancel wait package");
                            }
                            SpeechLogger.logV("wait for new data...");

                            sendEmptyMessage(2);

                            break;
                        }

                        int newDataReceived = line.length;
                        bytesReceived += newDataReceived;

                        // Sets the limit to the end of the new chunk so put has room. Fetching
                        // continues only while position is below highWaterMark, which is half the
                        // capacity.
                        pcmBuffer.limit(pcmBuffer.position() + newDataReceived);
                        pcmBuffer.put(line);
                        SpeechLogger.logV(">>>>>>>>>>>> newData: " + line.length + " repository: " + pcmBuffer.position());

                        if (isBufferReady()) {
                            SpeechLogger.logD("data buffered...");
                            if (!paused) {
                                startPlaying();
                            }
                        } else {
                            // still no enough data to play
                            if (ttsData.hasMoreData()) {
                                sendEmptyMessage(2);
                                SpeechLogger.logD("lack data, try fetch...");
                                break;
                            }
                            // Below the threshold, with nothing more at hand from the source, the
                            // track is paused while fetching goes on below.
                            synchronized (playLock) {
                                if (audioTrack != null) {
                                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                                        audioTrack.pause();
                                    }
                                }
                            }
                        }

                        // Fetching repeats until highWaterMark is buffered (160000 bytes, 5 s at
                        // 16 kHz). Above it, queued fetches are dropped, and case 4 restarts them
                        // once the buffer falls below lowWaterMark.
                        if (pcmBuffer.position() < highWaterMark) {
                            sendEmptyMessage(2);
                        } else {
                            removeMessages(2);
                        }

                        break;
                    // as the audioTrack buffer should always be full(assume there is enough data to play), we should
                    // notify it frequently enough to avoid buffer underrun
                    case 4:
                        // Once stopping is set, the queue is cleared and this message chain ends.
                        if (stopping) {
                            removeCallbacksAndMessages(null);
                            return;
                        }

                        synchronized (playLock) {
                            if (audioTrack == null) {
                                return;
                            }
                            // Only a playing track is fed, so pause or an uninitialized track ends
                            // the chain; play() reposts 4 on resume.
                            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                return;
                            }
                        }

                        SpeechLogger.logV("repository: " + pcmBuffer.position() + "/" + pcmBuffer.limit());

                        if (pcmBuffer.position() < lowWaterMark && ttsData.hasMoreData()) {
                            // it is better write to buffer as early as possible
                            sendEmptyMessage(2);
                        }

                        if (isBufferReady()) {
                            // Writes 200 ms of audio, 6400 bytes at 16 kHz, from the front of the
                            // buffer.
                            writePcm(bufferThreshold);
                        } else {

                            if (noMoreData) {
                                // With the source finished and less than a threshold left, the
                                // whole remainder is written in one call.
                                if (writePcm(pcmBuffer.position())) {
                                    // the repository is drained
                                    if (pcmBuffer.position() == 0) {

                                        SpeechLogger.logD("will stop");
                                        stopping = true;

                                        // reset the track by writing silence
                                        audioTrack.write(new byte[trackBufferSize], 0, trackBufferSize);
                                    }

                                    // With no audio received at all, markEnd places the marker at
                                    // frame 1 and pads with silence, so stop still runs.
                                    if (bytesReceived == 0) {
                                        markEnd();
                                    } else {
                                        synchronized (playLock) {
                                            if (audioTrack != null) {
                                                // The marker goes at the last received frame: 32000
                                                // bytes gives frame 16000, one second at 16 kHz, and
                                                // reaching it calls stop(true).
                                                audioTrack.setNotificationMarkerPosition(bytesReceived / 2);
                                                SpeechLogger
                                                        .logD("track marker set at: " + audioTrack.getNotificationMarkerPosition());
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Data is still expected, so fetch again instead of writing a
                                // short chunk.
                                sendEmptyMessage(2);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }

                // endNotified here records that onPlayStart was sent, so it fires once per run;
                // stop clears it and uses it to decide on onPlayEnd. Posting 4 begins feeding the
                // track.
                private void startPlaying() {
                    if (!endNotified) {
                        endNotified = true;
                        listener.onPlayStart(AudioTrackPlayer.this);
                    }
                    synchronized (playLock) {
                        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                            return;
                        }
                        audioTrack.play();
                    }
                    sendEmptyMessage(4);
                }

                // Called when no audio was received or a write failed. A marker at frame 1 means
                // the end callback follows as soon as the track plays anything, and stop(true)
                // handles that callback.
                private void markEnd() {
                    synchronized (playLock) {
                        if (audioTrack != null) {
                            audioTrack.setNotificationMarkerPosition(1);
                            SpeechLogger.logD("track marker set at: " + audioTrack.getNotificationMarkerPosition());
                            // write silence so that the marker can be reached
                            audioTrack.write(new byte[trackBufferSize], 0, trackBufferSize);
                        }
                    }
                }

                // Copies the first bytes bytes of the buffer, writes them, then drops only what
                // the track accepted. Example: with position 10000 and bytes 6400, if the track
                // takes all 6400, then position(6400), limit(10000) and compact leave 3600 bytes
                // at the start with position 3600. A negative result sets stopping, places the end
                // marker and returns false.
                private boolean writePcm(int bytes) {
                    int writeRet;
                    int oldPos = pcmBuffer.position();
                    byte[] pcmPlay = new byte[bytes];
                    pcmBuffer.position(0);
                    pcmBuffer.get(pcmPlay, 0, bytes);
                    writeRet = audioTrack.write(pcmPlay, 0, pcmPlay.length);
                    SpeechLogger.logV("write bytes: " + writeRet);
                    if (writeRet < 0) {
                        SpeechLogger.logE("track.write ret < 0, will stop");
                        stopping = true;
                        markEnd();

                        return false;
                    }

                    bytesPlayed += writeRet;
                    int progress = ttsData.getProgress(bytesPlayed);
                    SpeechLogger.logV("onPlayProgressChange: " + progress);
                    listener.onPlayProgressChange(AudioTrackPlayer.this, progress);

                    pcmBuffer.position(writeRet);
                    pcmBuffer.limit(oldPos);
                    // move the remaining data to the start of the buffer
                    pcmBuffer.compact();
                    SpeechLogger.logV("<<<<<<<<<<<< consumed data: " + writeRet);

                    return true;
                }
            };

            // Starts the fetch loop as soon as the handler exists; playback begins only after case
            // 2 buffers enough.
            playHandler.sendEmptyMessage(2);
        }
    };

    public AudioTrackPlayer(TtsData ttsData, TtsParams ttsParams, PlayerListener listener) {
        super(ttsData, listener);

        String sr = ttsParams.getParams().get("sample_rate");
        if (sr != null && sr.equals("1")) {
            sampleRate = 8000;
        }
        // At 16 kHz, bufferThreshold is 6400 bytes (200 ms), capacity 320000 (10 s), lowWaterMark
        // 64000 (2 s) and highWaterMark 160000 (5 s). At 8 kHz each value is halved.
        bufferThreshold = sampleRate * 2 / 1000 * 200;
        bufferCapacity = sampleRate * 2 * 10;
        lowWaterMark = sampleRate * 2 * 2;
        highWaterMark = sampleRate * 2 * 5;
        pcmBuffer = ByteBuffer.allocate(bufferCapacity);

        trackBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        SpeechLogger.logV("min buffer size = " + trackBufferSize);
        // The track buffer is the larger of the platform minimum and one threshold chunk, so each
        // case 4 write of bufferThreshold fits.
        trackBufferSize = bufferThreshold < trackBufferSize ? trackBufferSize : bufferThreshold;
        SpeechLogger.logV("buffer size = " + trackBufferSize);
        SpeechLogger.logV("max size = " + bufferCapacity);

        // stream track, and only provide one fixed sized buffer
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, trackBufferSize,
                AudioTrack.MODE_STREAM);

        // Periodic callbacks keep the case 4 write loop going. The marker callback ends playback
        // through stop(true), which can send onPlayEnd.
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                if (stopping) {
                    return;
                }
                SpeechLogger.logV("keep running");
                playHandler.sendEmptyMessage(4);
            }

            @Override
            public void onMarkerReached(AudioTrack track) {

                stopping = true;
                try {
                    SpeechLogger.logV("marker set at frame: " + track.getNotificationMarkerPosition());
                    SpeechLogger.logV("played frames: " + track.getPlaybackHeadPosition());
                } catch (IllegalStateException e) {
                    SpeechLogger.logV("sorry, the track is corrupted, position unkown");
                }
                stop(true);
                SpeechLogger.logD("player stopped");
            }
        });

        // higher bufferThreshold(samples), fewer callbacks(writes)
        audioTrack.setPositionNotificationPeriod(bufferThreshold / 2);
    }


    @Override
    @SuppressLint("NewApi")
    public void play() {

        // The first call starts a new play thread, whose looper setup begins fetching. Later
        // calls, until stop, act as resume and post 1 and 4 to restart the track.
        if (!started) {

            // in case previous thread hasn't stopped
            if (playThread != null && playHandler != null) {
                playThread.quit();
                playThread = null;
            }

            playThread = new PlayThread("AudioTrackPlayThread");
            try {
                playThread.start();
            } catch (OutOfMemoryError e) {
                SpeechLogger.logE("OutOfMemoryError! TTS Abort");
            }

            started = true;
            stopped = false;
            stopping = false;
        } else {
            paused = false;
            listener.onPlayResume(AudioTrackPlayer.this);
            playHandler.sendEmptyMessage(1);
            playHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void pause() {

        // paused is set before the track check, so the fetch paths stop auto-starting even when
        // there is no track. onPlayPause is sent only when an initialized track was paused.
        paused = true;
        synchronized (playLock) {
            if (audioTrack == null) {
                return;
            }
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                return;
            }
            audioTrack.pause();
        }
        listener.onPlayPause(AudioTrackPlayer.this);
    }

    final boolean isBufferReady() {

        // True once at least one threshold chunk, 6400 bytes at 16 kHz, is buffered.
        return pcmBuffer.position() >= bufferThreshold ? true : false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void stop(boolean byMarker) {

        SpeechLogger.logD("player will stop");

        // stopped makes repeat calls return at once, such as the marker callback arriving after an
        // explicit stop.
        if (stopped) {
            SpeechLogger.logV("player has stopped, return");
            return;
        }
        stopped = true;

        stopping = true;

        // cancel all pending operations in this thread, including the message posted recently.
        // Before play, or before the play thread made its handler, there is less to cancel.
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        // Quitting and joining the thread before releasing the track lets handler code finish
        // before audioTrack becomes null.
        if (playThread != null) {
            playThread.quit();
            SpeechLogger.logV("audioPlayThread quit");
            try {
                playThread.join();
            } catch (InterruptedException e) {
            }
        }

        SpeechLogger.logV("audioPlayThread joined");
        synchronized (playLock) {
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.setStereoVolume(0.0f, 0.0f);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    audioTrack.pause();
                    audioTrack.flush();
                }
                audioTrack.release();
                audioTrack = null;
            }
        }
        SpeechLogger.logV("track released");

        // onPlayEnd goes out only when playback had started and the stop came from the end marker;
        // an explicit stop(false) just resets the flag.
        if (endNotified) {
            endNotified = false;
            if (byMarker) {
                listener.onPlayEnd(AudioTrackPlayer.this);
            }
        }

        // Resets run state so the next play() takes the first-call path.
        started = false;
        noMoreData = false;
        playThread = null;
        playHandler = null;
        pcmBuffer = null;
        System.gc();
    }
}
