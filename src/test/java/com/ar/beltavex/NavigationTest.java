/*
 * Robolectric tests for walking navigation. They cover the route text on NavigationAct, model
 * switching, and the flat and upright postures. A flat posture hands off to NavigationMapAct and
 * an upright one comes back. They also cover step text and bearing from NavigationView.renew, and
 * marker counts on MapNavigationView. Static helpers shared with the list, search and settings
 * tests sit at the end. They build stores, read texts, add sensors, send sensor events, read an
 * arrow's turn from its matrix, and normalise angles.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.act.MySurfaceView;
import com.ar.beltavex.view.MapNavigationView;
import com.ar.beltavex.view.NavigationView;
import com.ar.dradedex.StoreBean;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Walking navigation; also the helpers the search, store page and list tests share. */
public class NavigationTest extends AppTest {

	@Test
	public void routeStepsModelsAndFlatToMapAndBack() throws Exception {
		// Sensors are added before the screen resumes so it registers its accelerometer and
		// orientation listeners.
		sensors();
		located(LAT, LNG);
		// p001 lies 61 m east and 345 m north of the device (the stand-in route goes east, then north)
		StoreBean store = store("p001", "老北京炸酱面馆", 39.9181, 116.404713);
		// The store travels to the screen as the serializable BEAN extra.
		NavigationAct nav = Robolectric.buildActivity(NavigationAct.class,
				new Intent(app, NavigationAct.class).putExtra("BEAN", store)).setup().get();
		// Lets the route answer arrive and fill the total.
		idle();
		// 406 m is the two legs, 61 east plus 345 north.
		assertEquals("全程：406米", text(nav.getWindow().getDecorView(), R.id.msg1));
		// The first step's text appears only after five more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("向东步行61米", text(nav.getWindow().getDecorView(), R.id.msg));

		// type_00 toggles the menu: one press shows type_06, a second hides it again.
		nav.findViewById(R.id.type_00).performClick();
		assertEquals(View.VISIBLE, nav.findViewById(R.id.type_06).getVisibility());
		nav.findViewById(R.id.type_00).performClick();
		assertEquals(View.INVISIBLE, nav.findViewById(R.id.type_06).getVisibility());
		// The screen opens with the cat model; type_02 swaps in the dog.
		assertEquals("cat", model(nav).getName());
		nav.findViewById(R.id.type_02).performClick();
		assertEquals("dog", model(nav).getName());

		// Sixty flat readings are well past any hold needed, yet only one map must start.
		for (int i = 0; i < 60; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
		}
		assertTrue(nav.isFinishing());
		Intent toMap = shadowOf(nav).getNextStartedActivity();
		assertEquals(NavigationMapAct.class.getName(), toMap.getComponent().getClassName());
		assertNull("one map however long it lies flat", shadowOf(nav).getNextStartedActivity());
		ActivityController<NavigationMapAct> mapScreen = Robolectric.buildActivity(NavigationMapAct.class, toMap).setup();
		mapScreen.recreate(); // as when the system brings the screen back with its saved state
		NavigationMapAct map = mapScreen.get();
		// Upright readings on the recreated map screen must finish it and start exactly one
		// return.
		for (int i = 0; i < 60; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0);
		}
		assertTrue(map.isFinishing());
		Intent back = shadowOf(map).getNextStartedActivity();
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals(NavigationAct.class.getName(), back.getComponent().getClassName());
		// The store goes back in the same BEAN extra, so navigation resumes for p001.
		assertEquals("p001", ((StoreBean) back.getSerializableExtra("BEAN")).getUid());
	}

	@Test
	public void oneStepRouteSouthShowsItsTextAndArrowBearing() {
		located(LAT, LNG);
		// 0.003 degrees of latitude is about 334 m due south.
		LatLng here = new LatLng(LAT, LNG), south = new LatLng(LAT - 0.003, LNG);
		WalkingRouteLine route = new WalkingRouteLine();
		route.setSteps(Arrays.asList(new WalkingRouteLine.WalkingStep("向南步行333米", "从起点向南出发",
				Arrays.asList(here, south), 333)));
		TextView msg = new TextView(app);
		// renew writes the step's text into the given view and sets the static
		// NavigationView.bearing.
		new NavigationView(app, null).renew(route, msg);
		assertEquals("向南步行333米", msg.getText().toString());
		// A route straight south gives bearing 180.
		assertEquals(180, NavigationView.bearing, 0.01);
	}

	@Test
	public void routeMapDrawsEachStoreMarkerOnce() {
		located(LAT, LNG);
		StoreBean p001 = store("p001", "老北京炸酱面馆", 39.9181, 116.404713);
		app.Beans = new ArrayList<>(Arrays.asList(p001, store("p002", "胡同涮肉坊", 39.917338, 116.40928)));
		MapNavigationView map = new MapNavigationView(Robolectric.buildActivity(Activity.class).setup().get());
		// As the store page's refresh: markers, then the route search (its answer redraws the map).
		map.resetOverlay(p001);
		// Called twice as the refresh does; two overlays afterwards means each store is drawn
		// once, not per call.
		map.resetOverlay(p001);
		assertEquals(2, map.mBaiduMap.getOverlays().size());
	}

	private static MySurfaceView model(NavigationAct nav) {
		ViewGroup models = nav.findViewById(R.id.model_view);
		// Scans from the top child down, so the most recently added model view is the one found.
		for (int i = models.getChildCount() - 1; i >= 0; i--) {
			if (models.getChildAt(i) instanceof MySurfaceView) {
				return (MySurfaceView) models.getChildAt(i);
			}
		}
		throw new AssertionError("no model shown");
	}

	// ---- shared by the screen tests ----

	static StoreBean store(String uid, String name, double lat, double lng) {
		// Only uid, name and coordinates are set; everything else stays at its default.
		StoreBean store = new StoreBean();
		store.setUid(uid);
		store.setName(name);
		store.setLatitude(lat);
		store.setLongitude(lng);
		return store;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Gives the device an accelerometer and an orientation sensor; call before a screen resumes. */
	static void sensors() {
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION}) {
			// Added only when missing, so calling this from several tests never registers a second
			// sensor of a type.
			if (sensorManager().getDefaultSensor(type) == null) {
				shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
			}
		}
	}

	static void sense(int type, float... values) {
		SensorManager manager = sensorManager();
		// Sent to every listener of the type's default sensor, stamped with the current nanoTime.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(type)).setValues(values)
				.setTimestamp(System.nanoTime()).build());
	}

	private static SensorManager sensorManager() {
		return (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The turn a RotateImageView draws its arrow at (it keeps the turn in its own matrix). */
	static float turn(View arrow) {
		// The nine values of the arrow's 3x3 matrix.
		float[] m = new float[9];
		((Matrix) ReflectionHelpers.getField(arrow, "matrix")).getValues(m);
		// For a rotation by t, MSCALE_X is cos t and MSKEW_Y is sin t, so atan2 returns t; e.g. t
		// = -100 gives sin -0.985, cos -0.174 and back -100.
		return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	/** An angle brought into (-180, 180], as turn() gives it. */
	static float normal(double degrees) {
		// Java's % keeps the sign, so both ends need folding: 350 gives -10, -190 gives 170, 540
		// gives 180.
		double d = degrees % 360;
		return (float) (d > 180 ? d - 360 : d <= -180 ? d + 360 : d);
	}
}
