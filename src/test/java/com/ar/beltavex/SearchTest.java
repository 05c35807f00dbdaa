/*
 * Robolectric tests for SearchAct. One picks a keyword from the cloud, then checks the results are
 * sorted nearest first, with distance text, arrow turn, navigation hand-off and the store window.
 * The other checks the stored search history and the suggestions offered from it. results()
 * presses search and waits for the list. shown() turns the rows back into stores by clicking each
 * arrow, and ListsTest uses it too.
 */
package com.ar.beltavex;

import static com.ar.beltavex.NavigationTest.normal;
import static com.ar.beltavex.NavigationTest.sense;
import static com.ar.beltavex.NavigationTest.sensors;
import static com.ar.beltavex.NavigationTest.text;
import static com.ar.beltavex.NavigationTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lbs.util.JWD;
import com.ar.beltavex.view.MerchantWindow;
import com.ar.dradedex.StoreBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Search: keyword cloud, history, results nearest first with arrows. */
public class SearchTest extends AppTest {

	// From here the stub server (a sphere) lists 北海公园 first, while on the app's ellipsoid
	// 景山公园 is the nearer (1566 m against 1568 m): only the app's own sort puts it first.
	private static final double AT_LAT = 39.918, AT_LNG = 116.4045;

	@Test
	public void keywordSearchListsNearestFirstWithArrows() throws Exception {
		sensors();
		// The location is set before the screen starts so distances are measured from AT_LAT,
		// AT_LNG.
		located(AT_LAT, AT_LNG);
		SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
		AutoCompleteTextView edit = search.findViewById(R.id.edit);
		ViewGroup cloud = (ViewGroup) ((ViewGroup) search.findViewById(R.id.layou01)).getChildAt(0);
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Finds the cloud word by its text and clicks it, which fills the edit box.
			if (((TextView) cloud.getChildAt(i)).getText().toString().equals("公园")) {
				cloud.getChildAt(i).performClick();
			}
		}
		assertEquals("公园", edit.getText().toString());

		ListView list = results(search);
		// History is one comma-terminated string under "history" in the search_history
		// preferences.
		assertEquals("公园,", search.getSharedPreferences("search_history", 0).getString("history", ""));
		assertEquals(2, list.getAdapter().getCount());
		// Heading 30 is sent before the row is built, so the arrow is drawn against it.
		sense(Sensor.TYPE_ORIENTATION, 30, 0, 0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("景山公园", text(first, R.id.name));
		assertEquals("北海公园", text(list.getAdapter().getView(1, null, list), R.id.name));
		// 1566 m is shown in kilometres with one decimal.
		assertEquals("1.6km", text(first, R.id.distance));
		double bearing = JWD.angle(new JWD(AT_LNG, AT_LAT), new JWD(116.403223, 39.932077));
		// The arrow turns by the store's bearing minus the heading, brought into (-180, 180].
		assertEquals(normal(bearing - 30), turn(first.findViewById(R.id.img)), 0.01);

		// Pressing the arrow starts navigation with the row's store as BEAN.
		first.findViewById(R.id.img).performClick();
		Intent nav = shadowOf(search).getNextStartedActivity();
		assertEquals(NavigationAct.class.getName(), nav.getComponent().getClassName());
		assertEquals("景山公园", ((StoreBean) nav.getSerializableExtra("BEAN")).getName());
		list.performItemClick(first, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MerchantWindow);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Clearing the search brings back the cloud and hides the results.
		search.findViewById(R.id.search_del).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.layou01).getVisibility());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.layou02).getVisibility());
	}

	@Test
	public void historyIsNewestFirstWithoutRepeatsAndOffersFive() throws Exception {
		located(LAT, LNG);
		// Seeded history, newest first.
		app.getSharedPreferences("search_history", 0).edit().putString("history", "k5,k4,k3,k2,k1,").commit();
		SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
		AutoCompleteTextView edit = search.findViewById(R.id.edit);
		// All five seeded keywords are offered as suggestions.
		assertEquals(5, edit.getAdapter().getCount());

		edit.setText("k3");
		search.findViewById(R.id.search).performClick();
		// A search with no results shows this toast; the final history shows k3 was not moved to
		// the front.
		assertTrue(toast("没取到数据"));
		edit.setText("咖啡");
		results(search);
		// A search with results puts its keyword first and keeps the older keywords in order, with
		// no repeats.
		assertEquals("咖啡,k5,k4,k3,k2,k1,", search.getSharedPreferences("search_history", 0).getString("history", ""));
		ListAdapter offered = edit.getAdapter();
		// Still five offered though six are stored, so k1 drops from the suggestions.
		assertEquals(5, offered.getCount());
		assertEquals("咖啡", offered.getItem(0));
		assertEquals("k2", offered.getItem(4));
	}

	/** Presses search and waits for the result list. */
	static ListView results(SearchAct search) throws InterruptedException {
		search.findViewById(R.id.search).performClick();
		View results = search.findViewById(R.id.layou02);
		// Results load in the background, so this waits until the result layer is shown.
		assertTrue(await(() -> results.getVisibility() == View.VISIBLE));
		return (ListView) ((ViewGroup) results).getChildAt(0);
	}

	/** The stores of the shown rows, as their arrows hand them to navigation. */
	static List<StoreBean> shown(SearchAct search, ListView list) {
		List<StoreBean> stores = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each arrow click starts navigation; getNextStartedActivity consumes it, so the next
			// row's intent is read fresh.
			list.getAdapter().getView(i, null, list).findViewById(R.id.img).performClick();
			stores.add((StoreBean) shadowOf(search).getNextStartedActivity().getSerializableExtra("BEAN"));
		}
		return stores;
	}
}
