/*
 * Robolectric tests that drive the main AR screen and its neighbours through location fixes,
 * category presses, the 3D layout, nearby gifts and accelerometer postures, then check the shared
 * App state (app.location, app.city, app.Beans, app.grouponBeans) and the views. The helpers carry
 * a test along. fan() starts MainActivity past the guide. drain() waits for queued AsyncTasks and
 * lets their results reach the main thread. fix() advances the clock before a fix. tilt() feeds
 * one posture for 30 readings. store() places a bean at a chosen distance and bearing from the
 * centre.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ar.beldelix.PersistenceDataUtil;
import com.ar.beltavex.view.BMapView;
import com.ar.beltavex.view.Cameraview;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/** Location, category press and the AR layout, nearby gifts, map by posture. */
public class ArTest extends AppTest {

	/**
	 * A second position far from LAT/LNG, so a change of app.city shows whether a fix was taken at
	 * all.
	 */
	private static final double SH_LAT = 31.2304, SH_LNG = 121.4737;

	@Test
	public void locationKeptWhileAScreenIsResumed() throws Exception {
		// The fix is set before either screen starts, so both find a location waiting when they
		// resume.
		gps(LAT, LNG);
		ActivityController<AboutAct> first = Robolectric.buildActivity(AboutAct.class).setup();
		ActivityController<AboutAct> second = Robolectric.buildActivity(AboutAct.class).setup();
		// Runs posted main-looper work so the fix reaches app.location and the city lookup
		// completes.
		idle();
		assertEquals(LAT, app.location.getLatitude(), 1e-9);
		assertEquals("北京", app.city);

		// One of the two screens pauses: fixes still come.
		first.pause();
		// With one screen still resumed, the new fix must update both coordinates and the city.
		fix(SH_LAT, SH_LNG);
		assertEquals(SH_LAT, app.location.getLatitude(), 1e-9);
		assertEquals(SH_LNG, app.location.getLongitude(), 1e-9);
		assertEquals("上海", app.city);

		// The last one pauses: no more fixes.
		second.pause();
		fix(LAT, LNG);
		// Both screens are paused, so the Beijing fix just sent must leave the Shanghai values
		// untouched.
		assertEquals(SH_LAT, app.location.getLatitude(), 1e-9);
		assertEquals("上海", app.city);
	}

	@Test
	public void categoryPressShowsNearbyStoresAndBackClosesThenExits() throws Exception {
		MainActivity main = fan();
		// Pressed before any fix: the app answers with the waiting toast instead of querying
		// stores.
		main.findViewById(R.id.type_ar01).performClick();
		assertTrue(toast("正在获取位置,稍等"));

		gps(LAT, LNG);
		idle();
		main.findViewById(R.id.type_ar01).performClick();
		// The store queries run as AsyncTasks, so the list is read only after drain() has let
		// every page return.
		drain();
		// 美食 near the centre: 26 stores, pages 0 and 1 of 20; page 2 is empty.
		List<StoreBean> beans = app.Beans;
		Set<String> uids = new HashSet<>();
		for (StoreBean b : beans) {
			uids.add(b.getUid());
			assertEquals(0, b.getType());
		}
		assertEquals(26, beans.size());
		// As many distinct uids as beans means no store was added twice across the two pages.
		assertEquals(26, uids.size());
		// Distance and angleY are filled in after the list arrives, so this polls until every bean
		// has both.
		assertTrue(await(() -> beans.stream().allMatch(b -> b.getDistance() > 0 && b.getAngleY() != 0)));
		for (StoreBean b : beans) {
			assertTrue(b.getDistance() <= 3020);
			assertTrue(b.getAngle() >= 0 && b.getAngle() < 360);
			// Every angleY must sit on a row position 21 - 6 * row, e.g. row 3 gives 3 and row 7
			// gives -21, as the layout test below shows.
			assertEquals(0, (21 - b.getAngleY()) % 6, 0);
		}
		View ar = main.findViewById(R.id.ar_3d);
		assertEquals(View.VISIBLE, ar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.cameraview).getVisibility());
		// This device has no camera: the view says so and the app runs on.
		Cameraview camera = main.findViewById(R.id.cameraview);
		// Calling the surface callback by hand makes the view try to open the camera, which fails
		// here and must only raise a toast.
		camera.surfaceCreated(camera.getHolder());
		assertTrue(toast("相机打开失败"));
		assertEquals("美食餐饮", ((TextView) main.findViewById(R.id.text_hint)).getText().toString());
		// A successful query must not also report missing data.
		assertFalse(ShadowToast.showedToast("没取到数据"));

		// Back presses step down in order: the first hides the AR layer, the second only warns,
		// the third finishes the activity.
		back(main);
		assertEquals(View.GONE, ar.getVisibility());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(toast("再按一次退出程序"));
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mixedCategoryQueriesThreeTypesAndOnePageCategoryIsNoFailure() throws Exception {
		// The location is set before the screen starts, so the first press queries at once instead
		// of waiting.
		located(LAT, LNG);
		MainActivity main = fan();
		main.findViewById(R.id.type_ar07).performClick();
		drain();
		Set<Integer> types = new TreeSet<>();
		app.Beans.forEach(b -> types.add(b.getType()));
		// The mixed category queries three store types, 0, 2 and 4, and merges their results.
		assertEquals(new TreeSet<>(Arrays.asList(0, 2, 4)), types);
		// The three types together return 29 stores, kept in one list.
		assertEquals(20 + 4 + 5, app.Beans.size());

		// 酒店: four stores, so the second page is already empty.
		main.findViewById(R.id.type_ar).performClick();
		// After type_ar, this category returns four stores of type 1 on one page; the empty second
		// page must not count as a failure.
		main.findViewById(R.id.type_ar02).performClick();
		drain();
		assertEquals(4, app.Beans.size());
		assertEquals(1, app.Beans.get(0).getType());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ar_3d).getVisibility());
		assertFalse(ShadowToast.showedToast("没取到数据"));
	}

	@Test
	public void layoutUsesSectorsRowsAndFallbacks() throws Exception {
		located(LAT, LNG);
		// Built without fan(), since this test supplies app.Beans itself and skips any query.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<StoreBean> beans = new ArrayList<>();
		// One store in sector 2 (30-45 degrees), six in one cell of sector 3 (45-60), one 12 km away
		// (counted as 3000 m in the average 2013 m, so 1872 m scales to 27.9 of 60: row 3).
		beans.add(store(1872, 40));
		for (double bearing : new double[] {46.5, 58.5, 52, 47, 57, 52}) {
			beans.add(store(1872, bearing));
		}
		beans.add(store(12000, 200));
		// Replacing app.Beans directly means only the layout pass works on these eight stores.
		app.Beans = beans;
		// The layer is shown and the looper advanced 5 s before the angles are read.
		main.findViewById(R.id.ar_3d).setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Store 7 is the last in the list, so its angleY leaving the 99 marker is taken as the end
		// of the pass.
		assertTrue(await(() -> beans.get(7).getAngleY() != 99));

		// Sector 2: row 3. The cell: row 3, then one farther (4), one nearer (2), two farther (5),
		// two nearer (1), else stays (3). The far store: last row.
		float[] angleY = {3, 3, -3, 9, -9, 15, 3, -21};
		for (int i = 0; i < angleY.length; i++) {
			assertEquals("store " + i, angleY[i], beans.get(i).getAngleY(), 0);
		}
		// store() places points with a flat 111,320 m-per-degree approximation, so the app's
		// measured distance and bearing only come close, hence the tolerances.
		assertEquals(1872, beans.get(0).getDistance(), 15);
		assertEquals(40, beans.get(0).getAngle(), 0.1);
		assertEquals(12000, beans.get(7).getDistance(), 100);
	}

	@Test
	public void nearbyGiftsLoadedOnResumeAtMostOnceAMinute() throws Exception {
		located(LAT, LNG);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Moving the screen's load time back 61 s makes the last gift load older than a minute, so
		// the next resume loads again.
		c.get().time -= 61_000;
		c.pause().resume();
		assertTrue(await(() -> !app.grouponBeans.isEmpty()));
		// Promotions 1-4 are within 3 km of the centre, 5 and 6 beyond.
		Set<String> ids = new TreeSet<>();
		for (GrouponBean g : app.grouponBeans) {
			ids.add(g.getId());
		}
		assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4")), ids);

		app.grouponBeans = new ArrayList<>();
		c.pause().resume();
		// Less than a minute has passed since the last load, so after waiting and idling the
		// emptied list must stay empty.
		Thread.sleep(300);
		idle();
		assertTrue(app.grouponBeans.isEmpty());
	}

	@Test
	public void layingFlatOpensMapWithStoreMarkersAndUprightClosesIt() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before the activity starts, so the screen finds it when
		// it resumes.
		shadowOf(sensors).addSensor(accelerometer);
		located(LAT, LNG);
		// Marks the guide as seen so MainActivity opens straight to its normal screen.
		PersistenceDataUtil.setGuide(app);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.type_ar01).performClick();
		drain();

		// Drops activities started so far, so the next one read is the one the posture opens.
		shadowOf(main).clearNextStartedActivities();
		c.pause().resume();
		tilt(sensors, accelerometer, 0.5f, 0.5f, 9.7f);
		assertNull("not within 3 s of resuming", shadowOf(main).getNextStartedActivity());
		// Keeps sending the flat posture until the 3 s hold-off has passed and the map activity
		// has been started.
		assertTrue(await(() -> {
			tilt(sensors, accelerometer, 0.5f, 0.5f, 9.7f);
			return shadowOf(main).peekNextStartedActivity() != null;
		}));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MapAct.class.getName(), intent.getComponent().getClassName());

		c.pause();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The listener count before the map opens, to compare once the map is destroyed.
		int listening = shadowOf(locations).getLocationUpdateListeners().size();
		ActivityController<MapAct> map = Robolectric.buildActivity(MapAct.class, intent).setup();
		List<Overlay> overlays = ((BMapView) map.get().findViewById(R.id.bmap)).mBaiduMap.getOverlays();
		// One marker per store, in the same order as app.Beans, as the latitude check below
		// confirms.
		assertEquals(app.Beans.size(), overlays.size());
		for (int i = 0; i < overlays.size(); i++) {
			assertEquals(app.Beans.get(i).getLatitude(), ((Marker) overlays.get(i)).getPosition().latitude, 1e-9);
		}
		// Gravity along y means the phone is upright, which must finish the map screen.
		tilt(sensors, accelerometer, 0.5f, 9.7f, 0.5f);
		assertTrue(map.get().isFinishing());
		map.pause().stop().destroy();
		assertEquals("the map's location updates end with it", listening, shadowOf(locations).getLocationUpdateListeners().size());
	}

	/** A GPS fix 6 s later, stamped so that it passes the location client's 5 s update interval. */
	private void fix(double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		gps(lat, lng);
		idle();
	}

	/** Starts MainActivity with the guide already seen; the intro ends by opening the category fan. */
	private MainActivity fan() {
		PersistenceDataUtil.setGuide(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five seconds cover the intro before the category fan is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(main.findViewById(R.id.type_ar01).isShown());
		return main;
	}

	/** A store d metres from the centre at this bearing, its angleY marked unset (99). */
	private static StoreBean store(double d, double bearing) {
		StoreBean b = new StoreBean();
		b.setName("店" + d + "@" + bearing);
		// 111,320 m per degree of latitude; the longitude step is divided by cos(lat) because
		// degrees of longitude shrink away from the equator. E.g. 1872 m at bearing 40 moves 1434
		// m north, about 0.01288 degrees.
		b.setLatitude(LAT + d * Math.cos(Math.toRadians(bearing)) / 111_320);
		b.setLongitude(LNG + d * Math.sin(Math.toRadians(bearing)) / (111_320 * Math.cos(Math.toRadians(LAT))));
		b.setAngleY(99);
		return b;
	}

	/** 30 accelerometer readings: enough to hold a posture at either sensor rate (30 or 20). */
	private static void tilt(SensorManager sensors, Sensor accelerometer, float x, float y, float z) {
		// Each reading goes to every registered listener with the same values, so the screen sees
		// one posture held.
		for (int i = 0; i < 30; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
		}
	}

	private static void back(MainActivity main) {
		// Down then up, as a real key press arrives.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits until the AsyncTasks started so far have run and handed back their results. */
	private static void drain() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks in order, so once this marker runs every earlier task has
		// run; idle() then delivers their onPostExecute results on the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(await(done::get));
		idle();
	}
}
