package com.ar.beltavex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Base of the app's tests: the stub server on a free port with the three settings pointed at it,
 * the permissions granted, and helpers to give the device a fix and to wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The stub data's centre, where the device is unless a test moves it. */
	protected static final double LAT = StubServer.CENTRE_LAT, LNG = StubServer.CENTRE_LNG;

	protected static StubServer server;
	protected App app;

	@Before
	public void startServer() throws Exception {
		// The server lives in a static field, so it starts once and every later test reuses it;
		// port 0 lets the system pick a free port.
		if (server == null) {
			server = StubServer.start(0);
		}
		// The three settings are set again before every test, though the server starts only once.
		String base = "http://127.0.0.1:" + server.port() + "/";
		System.setProperty("ar.baidu.url", base + "baidu/");
		System.setProperty("ar.http.url", base + "scene/");
		System.setProperty("ar.user.url", base + "View/");
		app = App.getInstance();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE);
	}

	/** Gives Android's LocationManager a GPS fix. */
	protected void gps(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The LocationManager passes on a fix only 5 s (by this clock) after the last one.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** A fix at (lat, lng) that App keeps, as while a screen is resumed. */
	protected void located(double lat, double lng) {
		gps(lat, lng);
		app.startLocation();
		idle();
	}

	/**
	 * Runs only the main-looper work that is due now; delayed posts need idleFor to advance the
	 * clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or 10 s pass; says whether it holds. */
	protected static boolean await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give 10 s. The sleep is real time because the background work runs
		// on real threads, not on the looper.
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits for a toast with this text (CMessage.ShowTask posts it to the main thread). */
	protected static boolean toast(String text) throws InterruptedException {
		// Polls because the toast is posted to the main thread and is not shown at once.
		return await(() -> ShadowToast.showedToast(text));
	}
}
