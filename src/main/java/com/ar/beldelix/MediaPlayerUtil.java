/*
 * Plays one audio file at a time through a static MediaPlayer. play stops any earlier playback,
 * prepares the file synchronously and starts it. voicePath holds the path while it plays and is
 * null otherwise. The caller's completion listener is called once, whether playback completes,
 * fails, hits an error or is stopped, and is then cleared.
 */
package com.ar.beldelix;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtil {
	static MediaPlayer mMediaPlayer;

	public static String voicePath; 
	
	static MediaPlayer.OnCompletionListener listener;

	public static void play(final Context context, final String voicePath,
			MediaPlayer.OnCompletionListener completionlistener, boolean isEarphone) {
		// stop calls the previous caller's listener first, so that caller learns its playback
		// ended before the listener is replaced.
		stop();
		mMediaPlayer = new MediaPlayer();
		listener = completionlistener;
		try {
			mMediaPlayer.setDataSource(voicePath);
			// prepare blocks the calling thread until the file is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					MediaPlayerUtil.voicePath = null;
					if (listener != null) {
						listener.onCompletion(mMediaPlayer);
						listener = null;
					} 
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MediaPlayerUtil.voicePath = null;
					if (listener != null) {
						listener.onCompletion(mMediaPlayer);
						listener = null;
					} 
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false makes MediaPlayer also call the completion listener. Since
					// the listener is already cleared there, that call only resets voicePath.
					return false;
				}
			});
			mMediaPlayer.start();
			// voicePath is set only once start has succeeded.
			MediaPlayerUtil.voicePath = voicePath;
		} catch (IOException e) { 
			MediaPlayerUtil.voicePath = null;
			if (listener != null) {
				listener.onCompletion(mMediaPlayer);
				listener = null;
			}
			// Only IOException reaches this branch. The listener is notified, a toast is shown and
			// the player is released.
			CMessage.Show(context, "资源损坏");
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public static void stop() {
		MediaPlayerUtil.voicePath = null;
		if (listener != null) {
			listener.onCompletion(mMediaPlayer);
			listener = null;
		}
		try {
			if (mMediaPlayer != null) {
				// Exceptions from stop or release are swallowed, so stop() can be called in any
				// state.
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}
}
