package com.ar.beltavex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.StubServer;

/**
 * The start: plays the host's part for the app under Robolectric. It starts the stub server, points
 * the settings at it, grants the permissions, gives the device a GPS fix (-Dlat, -Dlng; defaults at
 * the stub data's centre), builds the launcher MainActivity, waits for the device login and the
 * weather, prints what the screen shows and saves a screenshot to target/launch.png.
 * Run: mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Port 0 lets the stub server take any free port; every URL below is built from the port
		// it reports.
		StubServer server = StubServer.start(0);
		String base = "http://127.0.0.1:" + server.port() + "/";
		// These are set before App and MainActivity are used, so anything read at start already
		// points at the stub.
		System.setProperty("ar.baidu.url", base + "baidu/");
		System.setProperty("ar.http.url", base + "scene/");
		System.setProperty("ar.user.url", base + "View/");

		App app = App.getInstance();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
		// Without -Dlat or -Dlng, the fix falls on the stub data's centre. A value that is not a
		// number throws here.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "" + StubServer.CENTRE_LAT)));
		fix.setLongitude(Double.parseDouble(System.getProperty("lng", "" + StubServer.CENTRE_LNG)));
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView weather = main.findViewById(R.id.tv_weather);
		// Waits at most 300 rounds of 50 ms, about 15 s, for both the user and the weather text,
		// then goes on with whatever has arrived. idle() runs work posted to the main thread, and
		// the sleep gives background replies time to come in.
		for (int i = 0; i < 300 && (app.userBean == null || weather.getText().length() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The first start shows the guide; skip it as a user would, and let the intro play.
		View skip = main.findViewById(R.id.guide_skip);
		if (skip != null && skip.isShown())
			skip.performClick();
		// Moves the paused main looper's clock on 5 s, so posts delayed by up to that much have
		// run before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		System.out.println("城市: " + text(main, R.id.tv_text));
		System.out.println("天气: " + text(main, R.id.tv_weather));
		System.out.println("日期: " + text(main, R.id.tv_week));
		System.out.println("温度: " + text(main, R.id.tv_temp));
		System.out.println("位置: " + (app.location == null ? "-" : app.location.getLatitude() + "," + app.location.getLongitude()));
		System.out.println("用户: " + (app.userBean == null ? "-" : app.userBean.getId() + " (" + app.userBean.getType() + ")"));

		View root = main.getWindow().getDecorView();
		int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;
		// Measures and lays out the decor view at the screen size before drawing; an unmeasured
		// view has no size and would draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// This path is relative to the working directory, and the target folder must already exist
		// or the stream throws.
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Throws when the id is not in the layout or is not a TextView.
	 */
	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
