package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 start and J2 weather. */
public class StartTest extends AppTest {

	@Test
	public void startLogsInShowsGuideThenWeather() throws Exception {
		gps(LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView weather = main.findViewById(R.id.tv_weather);
		assertTrue(await(() -> app.userBean != null && weather.getText().length() > 0));
		assertNotNull(app.mBMapManager);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_text)).getText().toString());
		assertTrue(main.findViewById(R.id.guide).isShown());
	}
}
