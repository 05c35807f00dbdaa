/*
 * Checks library classes bundled in the app through their public calls, one topic per test: stored
 * preferences, paging arithmetic, network-result toasts, speech parameter checks and the AsyncTask
 * wrapper. It also covers the log switch, media playback and recording, dialog sizing, Bluetooth
 * SCO control, cached image loading and composed animations. Everything runs on Robolectric's main
 * looper, so delayed messages run only when its clock is moved on; toast, await and idle come from
 * AppTest.
 */
package com.net.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.ar.beldelix.AnimationUtil;
import com.ar.beldelix.AsyncLoadImage;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.Log;
import com.ar.beldelix.MediaPlayerUtil;
import com.ar.beldelix.PersistenceDataUtil;
import com.ar.beldelix.SoundMeter;
import com.ar.beltavex.AboutAct;
import com.ar.beltavex.AppTest;
import com.ar.beltavex.R;
import com.ar.beltavex.view.DialogExtendable;
import com.baidu.speechsynthesizer.BluetoothAudioListener;
import com.baidu.speechsynthesizer.a.TtsParams;
import com.baidu.speechsynthesizer.c.BluetoothAudioController;
import com.net.frame.object.CPage;
import com.net.frame.object.NetWorkResult;
import com.net.frame.task.BaseTask;
import com.net.frame.task.Task;
import com.net.frame.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Library pieces in the build, through their public calls. */
public class LibraryTest extends AppTest {

	/**
	 * Moves the main looper's clock on by ms, running any messages due in that time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void persistenceData() {
		// Keywords read as null until set; setKeywords takes no context.
		assertNull(PersistenceDataUtil.getKeywords(app));
		PersistenceDataUtil.setKeywords(new ArrayList<>(List.of("美食", "酒店")));
		assertEquals(List.of("美食", "酒店"), PersistenceDataUtil.getKeywords(app));

		// The guide flag starts true and stays false once setGuide is called.
		assertTrue(PersistenceDataUtil.getGuide(app));
		PersistenceDataUtil.setGuide(app);
		assertFalse(PersistenceDataUtil.getGuide(app));

		assertNull(PersistenceDataUtil.getUserCertificate(app));
		PersistenceDataUtil.setUserCertificate(app, new String[] {"13800000000", "123456"});
		assertEquals(List.of("13800000000", "123456"), List.of(PersistenceDataUtil.getUserCertificate(app)));
		// A name containing a comma does not read back: getUserCertificate returns null.
		PersistenceDataUtil.setUserCertificate(app, new String[] {"a,b", "c"});
		assertNull(PersistenceDataUtil.getUserCertificate(app));
	}

	@Test
	public void pagingRules() {
		// A page size of 10 with page p starting at 0.
		CPage page = new CPage(10);
		// The next-page flag is ignored while p is 0.
		page.setIsnextpage(true);
		assertFalse(page.hasNextPage());
		assertFalse(page.getIsnextpage());
		assertEquals("offset=0&pagesize=10", page.getInParamsStyle());
		// Traced: p = 3 gives offset (3 − 1)·10 = 20.
		page.setP(3);
		assertTrue(page.hasNextPage());
		assertTrue(page.getIsnextpage());
		assertEquals("offset=20&pagesize=10", page.getInParamsStyle());
		// getTotalNow rounds up: 41/10 gives 5 and 40/10 gives 4.
		page.setTotal(41);
		assertEquals(5, page.getTotalNow());
		page.setTotal(40);
		assertEquals(4, page.getTotalNow());
		page.setIndex(2);
		// reset clears p, index and the next-page flag but keeps the page size.
		page.reset();
		assertEquals(0, page.getP());
		assertEquals(0, page.getIndex());
		assertFalse(page.hasNextPage());
		assertEquals(10, page.getPagesize());
	}

	@Test
	public void networkResultMessages() throws Exception {
		// A null result fails and toasts 未获取到内容!.
		assertFalse(NetWorkResult.IsSuccess(app, null));
		assertTrue(toast("未获取到内容!"));
		// A missing network, each known error text, and an empty error text each map to their own
		// toast.
		String[][] cases = {{null, "未连接网络!"}, {"java.net.SocketTimeoutException: The operation timed out", "抱歉, 操作超时!"},
				{"Transport endpoint is not connected", "cmwap网络链接失败!"},
				{"java.net.SocketTimeoutException: Read timed out", "您当前网络太慢,访问超时!"}, {"", "没有取到数据"}};
		for (String[] c : cases) {
			NetWorkResult result = new NetWorkResult();
			result.IsHaveNet = c[0] != null;
			result.IsError = true;
			result.ErrorMsg = c[0] == null ? "" : c[0];
			assertFalse(NetWorkResult.IsSuccess(app, result));
			assertTrue(c[1], toast(c[1]));
		}
		// A fresh result counts as success and shows nothing; IsShowMsg 1 adds a toast of
		// Resultmsg.
		NetWorkResult ok = new NetWorkResult();
		assertTrue(NetWorkResult.IsSuccess(app, ok));
		ok.IsShowMsg = 1;
		ok.Resultmsg = "已收藏";
		assertTrue(NetWorkResult.IsSuccess(app, ok));
		assertTrue(toast("已收藏"));
		// the toasts leave no thread of CMessage behind
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				assertFalse(frame.toString(), frame.getClassName().startsWith(CMessage.class.getName()));
	}

	@Test
	public void ttsParamsChecks() {
		TtsParams params = new TtsParams();
		// A new TtsParams already holds a thread priority of "5".
		assertEquals("5", params.getParams().get("tts_thread_priority"));
		// setParam returns 0 when it stores the value, 1 for an unknown key and 2 for a value it
		// rejects, empty or 100; only accepted pairs are kept.
		assertEquals(0, params.setParam("spd", "15"));
		assertEquals("15", params.getParams().get("spd"));
		assertEquals(1, params.setParam("speed", "5"));
		assertEquals(2, params.setParam("vol", ""));
		assertEquals(2, params.setParam("vol", "100"));
		assertFalse(params.getParams().containsKey("speed") || params.getParams().containsKey("vol"));
	}

	@Test
	public void taskHidesBackViewsWhileRunningAndReportsTheOutcome() throws Exception {
		AboutAct screen = Robolectric.buildActivity(AboutAct.class).setup().get();
		View back = screen.findViewById(R.id.back);
		List<Boolean> ends = new ArrayList<>();
		List<String> begins = new ArrayList<>();
		BaseTask.TaskStateListener listener = new BaseTask.TaskStateListener() {
			public void taskBegin() {
				begins.add("begin");
			}

			public void taskEnd(boolean done) {
				ends.add(done);
			}
		};
		// setIsWellDone(true) in the background is what makes taskEnd report true.
		Task task = new Task(screen) {
			@Override
			protected String doInBackground(String... params) {
				setIsWellDone(true);
				return null;
			}
		};
		// Views added this way are hidden while the task runs.
		task.addBackView(back);
		// taskBegin and the hiding happen at once on execute, before any background work.
		task.setOnTaskStateListener(listener).execute();
		assertEquals(List.of("begin"), begins);
		assertEquals(View.INVISIBLE, back.getVisibility());
		// taskEnd comes later on the main thread; the back view is shown again and the listener is
		// cleared.
		assertTrue(await(() -> !ends.isEmpty()));
		assertEquals(List.of(true), ends);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertNull(task.getTaskStateListener());
		task.execute(); // a second run is refused quietly

		// A plain BaseTask never marks success, so it ends with false.
		new BaseTask(app).setOnTaskStateListener(listener).execute();
		assertTrue(await(() -> ends.size() == 2));
		assertEquals(List.of(true, false), ends);
	}

	@Test
	public void logSwitchesOnlyDebugAndInfo() {
		try {
			// With isLog false, d and i are dropped while w and e are still written; e logs the
			// exception's message.
			Log.isLog = false;
			Log.d("lib", "d0");
			Log.i("lib", "i0");
			Log.w("lib", "w0");
			Log.e("lib", new IOException("e0"));
			Log.isLog = true;
			Log.d("lib", "d1");
			List<String> logged = new ArrayList<>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lib"))
				logged.add(item.msg);
			assertEquals(List.of("w0", "e0", "d1"), logged);
		} finally {
			// isLog is static, so it is put back for the other tests.
			Log.isLog = true;
		}
	}

	@Test
	public void mediaPlayerTellsItsListenerOnce() throws Exception {
		String clip = "/sdcard/voice/clip.amr", broken = "/sdcard/voice/broken.amr";
		// The clip lasts 200 ms; the broken source throws when it is set.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("broken"));
		List<String> done = new ArrayList<>();
		try {
			// voicePath holds the playing file until playback ends, then goes back to null.
			MediaPlayerUtil.play(app, clip, mp -> done.add("played"), false);
			assertEquals(clip, MediaPlayerUtil.voicePath);
			idleFor(500);
			assertEquals(List.of("played"), done);
			assertNull(MediaPlayerUtil.voicePath);

			MediaPlayerUtil.play(app, clip, mp -> done.add("stopped"), false);
			// Stopping also calls the listener, once.
			MediaPlayerUtil.stop();
			idleFor(500);
			assertEquals(List.of("played", "stopped"), done);

			// A source that fails calls its listener at once and toasts 资源损坏.
			MediaPlayerUtil.play(app, broken, mp -> done.add("broken"), false);
			assertEquals(List.of("played", "stopped", "broken"), done);
			assertTrue(toast("资源损坏"));
		} finally {
			// The player is static, so it is stopped even when a check fails.
			MediaPlayerUtil.stop();
		}
	}

	@Test
	public void soundMeterRecordsIntoANewFolder() throws Exception {
		SoundMeter meter = new SoundMeter();
		File out = new File(app.getExternalFilesDir(null), "rec/voice/a.amr");
		// start creates the missing rec/voice folders before recording.
		meter.start(out.getPath());
		assertTrue(out.getParentFile().isDirectory());
		// mRecorder is private, so it is read by reflection to check its state.
		Field field = SoundMeter.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(meter));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(out.getPath(), recorder.getOutputPath());
		meter.pause(); // paused, not stopped: start() carries on
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		meter.start();
		// stop releases the recorder, after which the amplitude reads 0.
		meter.stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(0, meter.getAmplitude(), 0);
	}

	@Test
	public void dialogTakesMostOfTheShortSide() {
		AboutAct screen = Robolectric.buildActivity(AboutAct.class).setup().get();
		DialogExtendable dialog = new DialogExtendable(screen);
		View content = new View(screen);
		dialog.setView(content);
		// The width is 85% of the shorter screen side; for example, 480 × 800 gives 408.
		int side = Math.min(Util.getWidthPixels(screen), Util.getHeightPixels(screen));
		assertEquals((int) (side * 0.85), content.getLayoutParams().width);
		assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
	}

	/**
	 * Each callback is added to heard in the order it arrives.
	 */
	private BluetoothAudioController bluetooth(List<String> heard) {
		return new BluetoothAudioController(app, new BluetoothAudioListener() {
			public void onBluetoothAudioConnected() {
				heard.add("connected");
			}

			public void onBluetoothAudioDisconnected() {
				heard.add("disconnected");
			}

			public void onBluetoothAudioTimeout() {
				heard.add("timeout");
			}
		});
	}

	@Test
	public void bluetoothAudioReportsScoStates() {
		List<String> heard = new ArrayList<>();
		BluetoothAudioController controller = bluetooth(heard);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// With no headset connected, startSco returns 2010 and sets nothing up.
		assertEquals(2010, controller.startSco()); // no headset

		// A connected headset and SCO off-call support let startSco return 0 and switch audio to
		// MODE_IN_CALL.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_CONNECTED);
		shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
		assertEquals(0, controller.startSco());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// The link coming up followed by SCO connecting gives one "connected"; the link dropping
		// gives "disconnected".
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		idle();
		assertEquals(List.of("connected", "disconnected"), heard);

		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		// If SCO never connects after the link comes up, "timeout" is reported within 11 s.
		idleFor(11000); // SCO never comes up
		assertEquals(List.of("connected", "disconnected", "timeout"), heard);

		// stopSco puts the mode back to normal, and later broadcasts are no longer reported.
		controller.stopSco();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		idle();
		assertEquals(3, heard.size());
	}

	@Test
	public void bluetoothAudioUndoesWhatItsStartDid() {
		List<String> heard = new ArrayList<>();
		BluetoothAudioController controller = bluetooth(heard);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// With A2DP on, startSco returns 0 but sets nothing up, so the stopSco after it has
		// nothing to undo.
		audio.setBluetoothA2dpOn(true);
		assertEquals(0, controller.startSco()); // A2DP: nothing set up
		audio.setBluetoothA2dpOn(false);
		controller.stopSco();

		// a headset already connected: SCO is asked for at once
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_CONNECTED);
		shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
		assertEquals(0, controller.startSco());
		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		idle();
		assertEquals(List.of("connected"), heard);

		// Turning A2DP on before stopSco still puts the mode back to normal and stops further
		// reports.
		audio.setBluetoothA2dpOn(true); // A2DP comes on before the stop
		controller.stopSco();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		idle();
		assertEquals(List.of("connected"), heard);
	}

	@Test
	public void asyncImageDownloadsOnceThenReusesTheFile() throws Exception {
		AboutAct screen = Robolectric.buildActivity(AboutAct.class).setup().get();
		String url = "http://127.0.0.1:" + server.port() + "/baidu/images/weather/day/qing.png";
		String path = app.getCacheDir() + "/img/qing.bat";
		AsyncLoadImage loader = AsyncLoadImage.getInstance(screen);
		// The loader is a single shared instance, so destroy first clears any image held from
		// other tests.
		loader.destroy();
		ImageView first = new ImageView(screen);
		// The first load downloads the image and writes it to path.
		loader.loadImage(first, url, path);
		assertTrue(await(() -> first.getDrawable() != null));
		assertTrue(new File(path).isFile());

		// kept in memory: shown at once
		ImageView again = new ImageView(screen);
		// A second load from memory sets the drawable before loadImage returns.
		loader.loadImage(again, url, path);
		assertTrue(again.getDrawable() != null);

		// memory cleared, server gone: the saved file is used
		loader.destroy();
		ImageView offline = new ImageView(screen);
		// With memory cleared and the URL unreachable, the saved file at path still gives a
		// drawable.
		loader.loadImage(offline, "http://127.0.0.1:1/qing.png", path);
		assertTrue(await(() -> offline.getDrawable() != null));

		// a newer url asked for while the view still loads goes to its own file
		String day = url.replace("qing.png", "yin.png"), night = day.replace("/day/", "/night/");
		String dayPath = app.getCacheDir() + "/img/yin.bat", nightPath = app.getCacheDir() + "/img/yin-n.bat";
		ImageView view = new ImageView(screen);
		// A second request for the same view before the first finishes; the night image is written
		// to its own file.
		loader.loadImage(view, day, dayPath);
		loader.loadImage(view, night, nightPath);
		assertTrue(await(() -> view.getDrawable() != null));
		assertTrue(new File(nightPath).isFile());
	}

	@Test
	public void composeAnimationRunsAndCallsTheListener() {
		AboutAct screen = Robolectric.buildActivity(AboutAct.class).setup().get();
		View view = screen.findViewById(R.id.version);
		List<String> heard = new ArrayList<>();
		// A fade from 0 to 1 and a 0.5 scale, each 200 ms, are run together as one set after a 100
		// ms offset.
		AnimationUtil.startComposeAnimation(view, new Animation[] {AnimationUtil.getAlphaAnimation(200, 0, 1),
				AnimationUtil.getScaleAnimation(200, 0.5f)}, new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) {
						heard.add("start");
					}

					public void onAnimationRepeat(Animation a) {
					}

					public void onAnimationEnd(Animation a) {
						heard.add("end");
					}
				}, 100);
		AnimationSet set = (AnimationSet) view.getAnimation();
		assertEquals(2, set.getAnimations().size());
		assertEquals(100, set.getStartOffset());
		// 1000 ms covers the 100 ms offset plus 200 ms of running, so the listener hears start and
		// end once each.
		idleFor(1000);
		assertEquals(List.of("start", "end"), heard);
	}
}
