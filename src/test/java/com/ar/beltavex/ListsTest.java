/*
 * Tests for the gift, favourites and history screens reached from SetUp. They check each row's
 * text, the distance label and the arrow's turn, and the tap that opens the store window. A second
 * test checks the tilt rule on the favourites, history and search lists. tiltsByCappedAverage
 * recomputes each store's expected angleY from the distances the screen measured, and compares.
 * Stores, text and sensor helpers come from NavigationTest.
 */
package com.ar.beltavex;

import static com.ar.beltavex.NavigationTest.normal;
import static com.ar.beltavex.NavigationTest.sense;
import static com.ar.beltavex.NavigationTest.sensors;
import static com.ar.beltavex.NavigationTest.store;
import static com.ar.beltavex.NavigationTest.text;
import static com.ar.beltavex.NavigationTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ar.beltavex.view.MerchantWindow;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The gifts, favourites and history lists; the distance averaging they share with the search. */
public class ListsTest extends AppTest {

	@Test
	public void setUpOpensGiftsFavouritesAndHistory() throws Exception {
		// Sensors must exist before the screens resume, or they register no orientation listener.
		sensors();
		located(LAT, LNG);
		// One gift with a mobile link and one without; only the first row's add button is enabled.
		app.giftsBeans.add(gift("p001", "到店礼", "http://127.0.0.1/g"));
		app.giftsBeans.add(gift("p002", "无链接礼", null));
		app.collectBeans.add(store("p048", "故宫博物院", 39.923993, 116.404));
		// A record with longitude 0 gets "N" in place of a distance, checked at the end.
		app.recordBeans.add(store("x", "无坐标", 39.9, 0));
		SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();

		setUp.findViewById(R.id.item01).performClick();
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) open(setUp, GiftAct.class).findViewById(R.id.main))
				.getChildAt(0)).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		View gift = rows.getChildAt(0);
		assertEquals("到店礼", text(gift, R.id.title));
		// The gift price shows bare, while the regular price and the store name carry their
		// labels.
		assertEquals("39", text(gift, R.id.groupon_price));
		assertEquals("原价：58元", text(gift, R.id.regular_price));
		assertEquals("来自：店p001", text(gift, R.id.come));
		assertTrue(gift.findViewById(R.id.add).isEnabled());
		assertFalse(rows.getChildAt(1).findViewById(R.id.add).isEnabled());

		setUp.findViewById(R.id.item02).performClick();
		Activity favourites = open(setUp, CollectAct.class);
		sense(Sensor.TYPE_ORIENTATION, 100, 0, 0);
		View row = row(favourites);
		assertEquals("故宫博物院", text(row, R.id.name));
		assertEquals("998m", text(row, R.id.distance));
		assertEquals(-100, turn(row.findViewById(R.id.img)), 0.01); // due north, seen heading east
		((ListView) ((ViewGroup) favourites.findViewById(R.id.layou02)).getChildAt(0)).performItemClick(row, 0, 0);
		// Tapping a favourite row opens the store window as a dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MerchantWindow);

		setUp.findViewById(R.id.item03).performClick();
		assertEquals("N", text(row(open(setUp, RecordAct.class)), R.id.distance));
	}

	@Test
	public void farStoresCountAs3000InTheAverageTilt() throws Exception {
		located(LAT, LNG);
		for (List<StoreBean> list : Arrays.asList(app.collectBeans, app.recordBeans)) {
			// About 0.0045 degrees of latitude north, roughly 500 m.
			list.add(store("near", "近", LAT + 0.0045, LNG));
			// About 0.0176 degrees of longitude east, a middle distance at this latitude.
			list.add(store("mid", "中", LAT, LNG + 0.0176));
			// About 0.18 degrees north, roughly 20 km: past the 10 km cap, so it counts as 3000 m
			// in the average.
			list.add(store("far", "远", LAT + 0.18, LNG));
		}
		Robolectric.buildActivity(CollectAct.class).setup();
		Robolectric.buildActivity(RecordAct.class).setup();
		assertTrue(app.collectBeans.get(2).getDistance() > 19000); // the far store keeps its real distance
		tiltsByCappedAverage(app.collectBeans);
		tiltsByCappedAverage(app.recordBeans);

		SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
		((EditText) search.findViewById(R.id.edit)).setText("酒店");
		// Search results are read back through their arrows, so the same angleY rule is checked on
		// a third list.
		tiltsByCappedAverage(SearchTest.shown(search, SearchTest.results(search)));
	}

	/** angleY = 20 * (avg - d) / avg, halved when positive, avg counting a store 10 km or more away as 3000 m. */
	private static void tiltsByCappedAverage(List<StoreBean> stores) {
		// Example: distances 500, 1500 and 20000 sum to 500 + 1500 + 3000 = 5000, avg 1666; the
		// near store gets 20 * 1166 / 1666 = 14.0, halved to 7.0, the far one -220.1 unhalved.
		int sum = 0;
		for (StoreBean store : stores) {
			sum += store.getDistance() >= 10000 ? 3000 : store.getDistance();
		}
		// Integer division; callers always pass non-empty lists, as an empty one would divide by
		// zero.
		int avg = sum / stores.size();
		for (StoreBean store : stores) {
			float tilt = 20f * (avg - store.getDistance()) / avg;
			assertEquals(store.getName(), tilt > 0 ? tilt / 2 : tilt, store.getAngleY(), 1e-4);
		}
	}

	private static GrouponBean gift(String uid, String title, String url) {
		GrouponBean gift = new GrouponBean();
		gift.setUid(uid);
		gift.setCn_name("店" + uid);
		gift.setGroupon_title(title);
		gift.setGroupon_price("39");
		gift.setRegular_price("58");
		gift.setGroupon_url_mobile(url);
		return gift;
	}

	private static Activity open(Activity from, Class<? extends Activity> screen) {
		// Peeking checks the class without consuming the intent, which the next line then takes to
		// build the screen.
		assertEquals(screen.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static View row(Activity list) {
		ListView view = (ListView) ((ViewGroup) list.findViewById(R.id.layou02)).getChildAt(0);
		// getView with no recycled view builds a fresh first row from the adapter.
		return view.getAdapter().getView(0, null, view);
	}
}
