/*
 * Exercises ARView3D inside MainActivity by dispatching touch events at computed points. The taps
 * open the merchant popup for one store, a pick list when labels overlap, and a one-time butterfly
 * gift steered by made-up orientation readings. Other tests call the view's heading filters
 * directly under App's speed and phoneQuality settings. They also check the radar range, worked
 * out in an AsyncTask, and the fallback to App's shared store list when the view gets no data.
 */
package com.ar.beltavex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ar.beltavex.AppTest;
import com.ar.beltavex.MainActivity;
import com.ar.beltavex.R;
import com.ar.beltavex.UriConfig;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.net.frame.utils.ObjectIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Taps in the AR view, and the view's heading smoothing and radar range. */
public class ARView3DTest extends AppTest {

	@Test
	public void tapOpensTheStoreOrAPickListAndCatchesTheGiftOnce() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The view takes its heading from orientation events, so this sensor must exist before
		// MainActivity registers.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		located(LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ARView3D ar = main.findViewById(R.id.ar_3d);
		ar.setVisibility(View.VISIBLE);
		// Idling lets layout run, so the view's width and height used below are set.
		idle();
		// Heading 0 (north), camera level: a store due north at angleY 0 is drawn at the centre.
		float x = ar.getWidth() / 2f, y = ar.getHeight() / 2f + ar.itemBg.getHeight() / 2f;
		// Both stores are due north at angleY 0, so their labels overlap; only the distance tells
		// them apart.
		StoreBean far = store("北池子馄饨", 300), near = store("南长街药店", 200);

		ar.setData(new ArrayList<>(Arrays.asList(far)));
		tap(ar, x, y);
		assertEquals("北池子馄饨", merchantName());

		// A store 20 degrees low is drawn scaled by s = 0.8 about the view's corner, x and y alike:
		// a tap near its left end opens it.
		StoreBean low = store("府右街书店", 250);
		low.setAngleY(-20);
		ar.setData(new ArrayList<>(Arrays.asList(low)));
		// Worked: with s = 0.8, left = (W/2 − bgW/2·0.8)·0.8; tan 20°/tan 30° ≈ 0.63, so top ≈
		// 0.37 of half the height.
		float s = 0.8f, left = (ar.getWidth() / 2 - ar.itemBg.getWidth() / 2 * s) * s;
		int top = (int) (ar.getHeight() / 2 * (1 - Math.tan(Math.toRadians(20)) / Math.tan(Math.toRadians(30))));
		// Four pixels right of the scaled left edge, at a y also scaled by s.
		tap(ar, left + 4, (top + ar.itemBg.getHeight() / 2f) * s);
		assertEquals("府右街书店", merchantName());

		// When two labels overlap, the tap lists both, near first, and row 1 opens the far store.
		ar.setData(new ArrayList<>(Arrays.asList(near, far)));
		tap(ar, x, y);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择", shadowOf(pick).getTitle().toString());
		ViewGroup rows = (ViewGroup) shadowOf(pick).getView();
		assertEquals(2, rows.getChildCount());
		assertEquals("南长街药店", ((TextView) rows.getChildAt(0).findViewById(R.id.text01)).getText().toString());
		rows.getChildAt(1).performClick();
		assertEquals("北池子馄饨", merchantName());

		// The butterfly flies at bearing 280: turn the phone there and tap where it was drawn.
		GrouponBean gift = new GrouponBean();
		gift.setId("1");
		gift.setGroupon_title("炸酱面买一送一");
		gift.setLatitude(LAT);
		gift.setLongitude(LNG);
		app.grouponBeans = new ArrayList<>(Arrays.asList(gift));
		// Thirty equal readings let the smoothed heading settle at 280 before the tap.
		for (int i = 0; i < 30; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] {280, -90, 0}).build());
		}
		// Tapping at the view's negated translation hits the butterfly; a toast and a dialog
		// showing the gift's title follow.
		tap(ar, -ar.transX, -ar.transY);
		assertTrue(toast("您获取到了蝴蝶礼包"));
		View shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("炸酱面买一送一", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList(gift), app.giftsBeans);
		// The gifts file is written in the background, so the check waits for one saved entry.
		assertTrue(await(() -> ObjectIO.readObject(UriConfig.getGiftsPath()) instanceof List
				&& ((List<?>) ObjectIO.readObject(UriConfig.getGiftsPath())).size() == 1));
		// A second tap on the same spot must not add the gift again.
		tap(ar, -ar.transX, -ar.transY);
		assertEquals(1, app.giftsBeans.size());
	}

	@Test
	public void headingIsSmoothedAcrossNorthAndJitterDropped() throws Exception {
		ARView3D ar = new ARView3D(app, null);
		app.speed = 2;
		// All four results match moving from the first argument toward the second by (speed −
		// 1)/speed of the shortest signed gap: 10 + (−20)·1/2 = 0, and with speed 4, 10 +
		// (−20)·3/4 = −5, which wraps to 355.
		assertEquals(0, ar.filterDegree(10, 350), 1e-4);
		assertEquals(0, ar.filterDegree(350, 10), 1e-4);
		app.speed = 4;
		assertEquals(355, ar.filterDegree(10, 350), 1e-4);
		assertEquals(70, ar.filterDegree(100, 60), 1e-4);

		// setDegree drops readings within phoneQuality/2 of the heading and eases toward the rest.
		app.phoneQuality = 2;
		// 0.9 is within 1 of heading 0, so it is dropped; 40 then moves the heading a quarter of
		// the way to 10, and 330 is 40 below that across north, so it moves to 0.
		ar.setDegree(0.9f);
		assertEquals(0, heading(ar), 0);
		ar.setDegree(40);
		assertEquals(10, heading(ar), 1e-4);
		ar.setDegree(330);
		assertEquals(0, heading(ar), 1e-4);

		// setDegreeY drops changes under phoneQuality.
		ar.setDegreeY(-88.5f);
		assertEquals(-90, ar.degreeY, 0);
		ar.setDegreeY(-70);
		assertEquals(-85, ar.degreeY, 1e-4);
		app.phoneQuality = 1;
		ar.setDegreeY(-83.5f);
		assertEquals(-84.625, ar.degreeY, 1e-4);
	}

	@Test
	public void radarRangeIsTwiceTheMeanDistanceCapped() throws Exception {
		ARView3D ar = new ARView3D(app, null);
		ArrayList<StoreBean> stores = new ArrayList<>(Arrays.asList(store("近", 1000), store("远", 5000)));
		// 1000 and 5000 (counted as 3000): mean 2000, range 4000, cut to App.distance.
		ar.setData(stores);
		// setData works out the range in an AsyncTask, so the result is read only after drain.
		drain();
		assertEquals(3000, ar.max_distance, 1e-3);
		// Raising App.distance lifts the cap, so the uncapped 4000 shows.
		app.distance = 10000;
		ar.setData(stores);
		drain();
		assertEquals(4000, ar.max_distance, 1e-3);
	}

	@Test
	public void noDataTakesTheFirst60SharedStoresEachTime() {
		// App's shared list is set before the view is built.
		app.Beans = stores(70);
		ARView3D ar = new ARView3D(app, null);
		// The shared list is refreshed, then the view is given no data again.
		ArrayList<StoreBean> fresh = stores(70);
		app.Beans = fresh;
		// An empty list makes the view take the first 60 of App's current list, and App's field
		// then points at that same list object.
		ar.setData(new ArrayList<>());
		assertEquals(fresh.subList(0, 60), ar.storeBeans);
		assertTrue(app.Beans == ar.storeBeans);
	}

	/**
	 * Stores with names 店0, 店1 … and distances 100, 101, … in the same order.
	 */
	private static ArrayList<StoreBean> stores(int n) {
		ArrayList<StoreBean> stores = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			stores.add(store("店" + i, 100 + i));
		}
		return stores;
	}

	/** A store due north at this distance, its label at angleY 0. */
	private static StoreBean store(String name, int distance) {
		// Only the name and distance are set; bearing and angleY keep their defaults.
		StoreBean b = new StoreBean();
		b.setName(name);
		b.setDistance(distance);
		return b;
	}

	private static void tap(View v, float x, float y) {
		// Down and up 50 ms apart, then 500 ms of looper time, so the click handler and any dialog
		// it opens run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String merchantName() {
		// Fails unless the latest dialog is a MerchantWindow that is showing.
		MerchantWindow window = (MerchantWindow) ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		return ((TextView) window.findViewById(R.id.name)).getText().toString();
	}

	private static float heading(ARView3D ar) throws Exception {
		// degreeX is private, so the heading is read by reflection.
		Field f = ARView3D.class.getDeclaredField("degreeX");
		f.setAccessible(true);
		return f.getFloat(ar);
	}

	/** Waits until the AsyncTasks started so far have run and handed back their results. */
	private static void drain() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks in order, so this marker runs only after the tasks queued
		// before it; idle then delivers their results on the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(await(done::get));
		idle();
	}
}
