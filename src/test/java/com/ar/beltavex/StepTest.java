/*
 * Feeds made-up accelerometer readings to AboutAct's step counter through Robolectric's sensor
 * shadow. It checks that the callback sees the counts 1, 2 and 3 and that pausing the screen
 * removes every sensor listener.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** Step counter on a screen that opts in. */
public class StepTest extends AppTest {

	@Test
	public void accelerometerPeaksCountStepsUntilPaused() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor has to be registered with the shadow before onStartStep, or there is nothing
		// to listen to.
		shadow.addSensor(accelerometer);

		ActivityController<AboutAct> controller = Robolectric.buildActivity(AboutAct.class).setup();
		AboutAct screen = controller.get();
		List<Integer> counts = new ArrayList<>();
		screen.onStartStep();
		screen.registerCallback(counts::add);

		// magnitudes along z: jitter of 0.5 m/s² is no step, three swings of 4 m/s² are three steps
		float[] walk = {9.8f, 9.3f, 9.8f, 9.3f, 9.8f, 8, 12, 8, 12, 8, 12, 8};
		// Each reading gets a fresh System.nanoTime timestamp; only the z value changes.
		for (float z : walk)
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0, 0, z}).setTimestamp(System.nanoTime()).build());
		assertEquals(List.of(1, 2, 3), counts);
		assertEquals(3, screen.mSteps);

		// Pausing through the controller must leave the shadow with no listeners, so no steps are
		// counted in the background.
		controller.pause();
		assertTrue(shadow.getListeners().isEmpty());
	}
}
