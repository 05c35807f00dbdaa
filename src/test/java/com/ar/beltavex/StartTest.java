/*
 * Starts MainActivity under Robolectric to check the first run: the map manager is created, a
 * login fills App's user with an id and token, the cached image folder is deleted, and the guide
 * shows. After the guide, the timed intro brings up the fan of seven type buttons. A second start
 * skips the guide and keeps the same map manager object. The weather test waits for the downloaded
 * icon, then checks the city, weather, date and temperature texts.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

/** Start and weather. */
public class StartTest extends AppTest {

	/**
	 * The seven fan buttons, each of which must be shown once the intro ends.
	 */
	private static final int[] FAN = {R.id.type_ar01, R.id.type_ar02, R.id.type_ar03, R.id.type_ar04,
			R.id.type_ar05, R.id.type_ar06, R.id.type_ar07};

	@Test
	public void firstStartLogsInClearsCacheShowsGuideThenIntroAndFan() throws Exception {
		// A stale file in the image save folder; the start counts as clean only if the whole
		// folder is gone.
		File cached = new File(UriConfig.getImageSavePath(), "old.bat");
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
		gps(LAT, LNG);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BMapManager manager = app.mBMapManager;
		assertNotNull(manager);
		// Login and cache cleanup finish off the main thread, so the check waits for both.
		assertTrue(await(() -> app.userBean != null && !cached.getParentFile().exists()));
		assertFalse(app.userBean.getId().isEmpty());
		assertFalse(app.userBean.getAccess_token().isEmpty());

		ViewGroup guide = main.findViewById(R.id.guide);
		assertEquals(1, guide.getChildCount());
		assertTrue(guide.getChildAt(0).isShown());
		View fan = main.findViewById(R.id.type_layout);
		assertFalse(fan.isShown());
		// Skipping the guide starts the intro, which only ends after the looper clock moves on.
		main.findViewById(R.id.guide_skip).performClick();
		intro();
		assertFalse(guide.getChildAt(0).isShown());
		assertTrue(fan.isShown());
		for (int id : FAN) {
			assertTrue(main.findViewById(id).isShown());
		}

		// A second start: no guide, the intro opens the fan at once; the map manager is kept.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.guide)).getChildCount());
		intro();
		assertTrue(again.findViewById(R.id.type_ar07).isShown());
		// The same BMapManager instance, not a new one, must survive the second start.
		assertSame(manager, app.mBMapManager);
	}

	@Test
	public void weatherOfTheCityIsShown() throws Exception {
		gps(LAT, LNG);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = main.findViewById(R.id.iv_icon);
		// The icon is loaded in the background, so the check waits for a bitmap.
		assertTrue(await(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() != null));
		LocalDate today = LocalDate.now();
		assertEquals("北京", text(main, R.id.tv_text));
		assertEquals("晴  北风3-4级", text(main, R.id.tv_weather));
		// The stub's first date is "周六 12月12日 (实时：3℃)"; the screen drops the part in brackets.
		assertEquals("周" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1) + " "
				+ today.getMonthValue() + "月" + today.getDayOfMonth() + "日 ", text(main, R.id.tv_week));
		assertEquals("8 ~ -2℃", text(main, R.id.tv_temp));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Moves the main looper's clock on by 5 s, long enough for the intro's delayed steps to run.
	 */
	private static void intro() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}
}
