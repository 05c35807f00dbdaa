/*
 * Drives the store screen, ShopAct, under Robolectric, mostly through real clicks. The merchant
 * popup starts it, and its bottom bar flips a ViewFlipper between a web detail page, a gifts list
 * and a groupons list. Its buttons open navigation, toggle the favourite and go back. Favourites
 * and visit history are checked both in App's lists and in the files ObjectIO writes, so the saved
 * object is read back each time. The last test checks that ShopAct, NavigationAct and SearchAct
 * close when no location has been set.
 */
package com.ar.beltavex;

import static com.ar.beltavex.NavigationTest.store;
import static com.ar.beltavex.NavigationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ar.beldelix.MerchantInfo;
import com.ar.beltavex.view.MerchantWindow;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.net.frame.utils.ObjectIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The store page: detail, gifts, groupons, tabs, favourite and visit history. */
public class ShopTest extends AppTest {

	/**
	 * One store shared by the tests; its uid p001 is what the gifts, groupons, navigation intent
	 * and history entries are matched against.
	 */
	private final StoreBean p001 = store("p001", "老北京炸酱面馆", 39.9181, 116.404713);

	@Test
	public void merchantWindowOpensStorePageWithItsPages() throws Exception {
		// The store screen needs a location first; without it the screen closes at once, as the
		// last test shows.
		located(LAT, LNG);
		// Only the gift whose uid matches the open store is listed, so the p002 gift must be left
		// out and the gifts page holds one row.
		app.grouponBeans.add(gift("p001", "到店礼"));
		app.grouponBeans.add(gift("p002", "别家礼"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MerchantInfo.showMerchant(host, p001);
		((MerchantWindow) ShadowDialog.getLatestDialog()).button01.performClick();
		// The intent the popup's first button started is replayed into buildActivity, so ShopAct
		// gets exactly the extras the popup put in.
		ShopAct shop = Robolectric.buildActivity(ShopAct.class, shadowOf(host).getNextStartedActivity()).setup().get();

		ViewFlipper pages = shop.findViewById(R.id.viewflipper);
		// Page 0 wraps a WebView whose URL is the ar.baidu.url base plus place/detail with the
		// store's uid.
		WebView web = (WebView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
		assertEquals(System.getProperty("ar.baidu.url") + "place/detail?output=html&source=placeapi_v2&uid=p001",
				shadowOf(web).getLastLoadedUrl());
		// The gift rows sit three layouts deep inside page 1.
		ViewGroup gifts = (ViewGroup) ((ViewGroup) ((ViewGroup) pages.getChildAt(1)).getChildAt(0)).getChildAt(0);
		assertEquals(1, gifts.getChildCount());
		assertEquals("到店礼", text(gifts.getChildAt(0), R.id.title));
		ViewGroup groupons = (ViewGroup) pages.getChildAt(2);
		// Groupons load in the background, so the check waits for one group holding two rows.
		assertTrue(await(() -> groupons.getChildCount() == 1 && ((ViewGroup) groupons.getChildAt(0)).getChildCount() == 2));
		assertEquals("炸酱面双人套餐", text(((ViewGroup) groupons.getChildAt(0)).getChildAt(0), R.id.title));

		TextView title = shop.findViewById(R.id.name);
		ViewGroup bar = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.bottomLayout)).getChildAt(0);
		String[] titles = {"老北京炸酱面馆", "礼包", "团购", "老北京炸酱面馆"};
		// Walking from tab 3 down to 0 means each click changes the shown page; for example, i = 1
		// shows page 1 titled 礼包, and tabs 0 and 3 both show the store's name.
		for (int i = 3; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			assertEquals(i, pages.getDisplayedChild());
			assertEquals(titles[i], title.getText().toString());
		}

		// The img button starts NavigationAct with the same StoreBean under the "BEAN" extra.
		shop.findViewById(R.id.img).performClick();
		Intent nav = shadowOf(shop).getNextStartedActivity();
		assertEquals(NavigationAct.class.getName(), nav.getComponent().getClassName());
		assertEquals("p001", ((StoreBean) nav.getSerializableExtra("BEAN")).getUid());

		// Back steps back in the web page before it closes the store page
		shadowOf(web).pushEntryToHistory("page1");
		// Two entries give the WebView one step back, so the first back click goes back from page2
		// to page1 and only the second click finishes the screen.
		shadowOf(web).pushEntryToHistory("page2");
		shop.findViewById(R.id.back).performClick();
		assertFalse(shop.isFinishing());
		shop.findViewById(R.id.back).performClick();
		assertTrue(shop.isFinishing());

		// The popup's third button opens the store screen straight on the groupons page, index 2,
		// titled 团购.
		MerchantInfo.showMerchant(host, p001);
		((MerchantWindow) ShadowDialog.getLatestDialog()).button03.performClick();
		ShopAct onGroupons = Robolectric.buildActivity(ShopAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewFlipper) onGroupons.findViewById(R.id.viewflipper)).getDisplayedChild());
		assertEquals("团购", text(onGroupons.getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void favouriteToggleAddsAtFrontThenRemovesSavingEachTime() throws Exception {
		located(LAT, LNG);
		// p002 is a favourite already, so the new one must go in front of it.
		app.collectBeans.add(store("p002", "胡同涮肉坊", 39.917338, 116.40928));
		View collect = open(p001).findViewById(R.id.collect);
		// One click adds p001 at index 0 and writes the whole list to the favourites file.
		collect.performClick();
		assertEquals(List.of("p001", "p002"), uids(ObjectIO.readObject(UriConfig.getCollectPath())));
		app.onCreate(); // a restart of App loads the saved favourites
		assertEquals(List.of("p001", "p002"), uids(app.collectBeans));
		// A second click on the same view removes p001 from both the list and the file.
		collect.performClick();
		assertEquals(List.of("p002"), uids(app.collectBeans));
		assertEquals(List.of("p002"), uids(ObjectIO.readObject(UriConfig.getCollectPath())));
	}

	@Test
	public void visitHistoryKeepsStoreOnceAtFrontAndCutsOver120To100() throws Exception {
		located(LAT, LNG);
		// 120 filler stores, r0 to r119, fill the history before the store screen opens.
		for (int i = 0; i < 120; i++) {
			app.recordBeans.add(store("r" + i, "店" + i, LAT, LNG));
		}
		// p001 goes into the middle, at index 60, so moving it to the front can be seen.
		app.recordBeans.add(60, store("p001", "老北京炸酱面馆", 39.9181, 116.404713));
		// 121 with p001 among them: p001 moves to the front, 120 others are not over the limit
		open(p001);
		// The history file is written in the background, so the check waits for it.
		assertTrue(await(() -> saved().size() == 121 && saved().get(0).equals("p001")));
		// p001 is moved, not added again, so it appears once.
		assertEquals(1, saved().stream().filter("p001"::equals).count());
		// 121 without p002: cut to 100 from the end, then p002 in front
		open(store("p002", "胡同涮肉坊", 39.917338, 116.40928));
		assertTrue(await(() -> saved().size() == 101 && saved().get(0).equals("p002")));
		// Traced: [p001, r0 … r119] is 121 long, the first 100 are kept (p001, r0 … r98), then
		// p002 goes in front, giving 101 entries with r98 at index 100.
		assertEquals(List.of("p002", "p001", "r0"), saved().subList(0, 3));
		assertEquals("r98", saved().get(100));
	}

	@Test
	public void screensWithoutLocationCloseAtOnce() {
		// No location is set here, so each screen must finish inside its own create.
		Intent intent = new Intent(app, ShopAct.class).putExtra("BEAN", p001);
		assertTrue(Robolectric.buildActivity(ShopAct.class, intent).create().destroy().get().isFinishing());
		intent.setClass(app, NavigationAct.class);
		assertTrue(Robolectric.buildActivity(NavigationAct.class, intent).create().destroy().get().isFinishing());
		assertTrue(Robolectric.buildActivity(SearchAct.class).create().get().isFinishing());
	}

	/**
	 * Opens the store screen as the popup would, with the store under the "BEAN" extra, and runs
	 * it through resume.
	 */
	private ShopAct open(StoreBean store) {
		return Robolectric.buildActivity(ShopAct.class, new Intent(app, ShopAct.class).putExtra("BEAN", store))
				.setup().get();
	}

	/**
	 * Reads the visit history back from its file as a list of uids.
	 */
	private static List<String> saved() {
		return uids(ObjectIO.readObject(UriConfig.getRecordPath()));
	}

	/**
	 * A null object gives an empty list; any element that is not a StoreBean throws
	 * ClassCastException.
	 */
	private static List<String> uids(Object stores) {
		List<String> uids = new ArrayList<>();
		if (stores != null) {
			for (Object store : (List<?>) stores) {
				uids.add(((StoreBean) store).getUid());
			}
		}
		return uids;
	}

	/**
	 * Only the uid and title are set, which is all the gifts page matching and row title need.
	 */
	private static GrouponBean gift(String uid, String title) {
		GrouponBean gift = new GrouponBean();
		gift.setUid(uid);
		gift.setGroupon_title(title);
		return gift;
	}
}
