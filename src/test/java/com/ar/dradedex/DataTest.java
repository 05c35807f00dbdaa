/*
 * Calls the data classes' GetData methods directly and checks the parsed results: store detail,
 * groupons for the located city, paged merchant search, XML and JSON error replies, and failed
 * HTTP calls. Each GetData returns the request object, whose bean, Beans, errorCode, isSuccess or
 * Result fields carry the outcome. The last test covers ObjectIO's save and read round trip and
 * Util.distanceToString's formatting.
 */
package com.ar.dradedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ar.beltavex.AppTest;
import com.net.frame.bll.BllObject;
import com.net.frame.utils.ObjectIO;
import com.net.frame.utils.Util;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Data calls with no caller yet, and the data layer's rules. */
public class DataTest extends AppTest {

	@Test
	public void storeDetailAndGrouponsNearTheCity() throws Exception {
		// The store parsed from the detail reply is in bean; an unknown uid leaves bean null.
		StoreBean store = new BllMerchantDetail().GetData(app, "p001").bean;
		assertEquals("老北京炸酱面馆", store.getName());
		assertEquals("东城区前门大街12号", store.getAddress());
		assertEquals(39.9181, store.getLatitude(), 1e-6);
		assertEquals(116.404713, store.getLongitude(), 1e-6);
		assertTrue(store.getWebUrl().endsWith("/baidu/place/detail?uid=p001"));
		assertNull(new BllMerchantDetail().GetData(app, "nowhere").bean);

		located(LAT, LNG);
		// The city is filled in the background after a location comes in, and the groupon request
		// relies on it.
		assertTrue(await(() -> "北京".equals(app.city)));
		List<GrouponBean> groupons = new BllGrouponByBaidu().GetData(app).Beans;
		assertTrue(groupons.stream().anyMatch(g -> "炸酱面双人套餐".equals(g.getGroupon_title())
				&& "老北京炸酱面馆".equals(g.getCn_name()) && "39".equals(g.getGroupon_price())
				&& "58".equals(g.getRegular_price()) && g.getGroupon_url_mobile().endsWith("groupon/g001.html")));
	}

	@Test
	public void merchantSearchPagesAndFields() throws Exception {
		located(LAT, LNG);
		// The keyword is URL-encoded as UTF-8, and each call appends its own page number.
		String query = "&query=" + URLEncoder.encode("美食", "utf-8") + "&page_num=";
		List<StoreBean> first = new BllMerchant().GetData(app, 2, query + 0).Beans;
		List<StoreBean> second = new BllMerchant().GetData(app, 2, query + 1).Beans;
		assertEquals(20, first.size());
		assertFalse(second.isEmpty());
		Set<String> uids = new HashSet<>();
		for (StoreBean s : first)
			uids.add(s.getUid());
		for (StoreBean s : second)
			assertTrue(uids.add(s.getUid()));
		// The first result of page 0 must be p001, and its phone, groupon count, type and
		// longitude are all parsed.
		StoreBean nearest = first.get(0);
		assertEquals("p001", nearest.getUid());
		assertEquals("010-65121000", nearest.getPhone_number());
		assertEquals(2, nearest.getGroupon_num());
		assertEquals(2, nearest.getType());
		assertEquals(116.404713, nearest.getLongitude(), 1e-6);
	}

	@Test
	public void errorReplies() throws Exception {
		// XML: <rsp stat> gives Result, <error code msg> gives code and message
		BllMerchant xml = new BllMerchant();
		// Read parses a stream without any HTTP call: stat "ok" gives Result 1, "fail" gives 0
		// plus the error element's code and msg.
		xml.Read(BllObject.getStringStream("<rsp stat=\"ok\"><results/></rsp>"));
		assertEquals(1, xml.Result.Result);
		xml.Read(BllObject.getStringStream("<rsp stat=\"fail\"><error code=\"105\" msg=\"签名错误\"/></rsp>"));
		assertEquals(0, xml.Result.Result);
		assertEquals(105, xml.Result.code);
		assertEquals("签名错误", xml.Result.Resultmsg);

		// JSON: {"error":{...}} gives errorCode and nothing else
		BllLogin noDevice = new BllLogin().GetData(app, "&uuid=&token=&from=udid");
		assertEquals("400", noDevice.errorCode);
		assertNull(noDevice.bean);
		// A login with the device's account gives the user whose token the next calls use.
		UserBean user = new BllLogin().GetData(app, "&uuid=" + Util.getAccount(app) + "&token=&from=udid").bean;
		// A valid token leaves errorCode null.
		assertNull(new BllSetInfo().GetData(app, "&access_token=" + user.getAccess_token() + "&user_id=" + user.getId()
				+ "&username=x").errorCode);
		assertEquals("401", new BllSetInfo().GetData(app, "&access_token=bad&user_id=" + user.getId()).errorCode);
		// A user who is not a merchant gets 403, and isSuccess stays false.
		BllAddGif notMerchant = new BllAddGif().GetData(app, "&access_token=" + user.getAccess_token()
				+ "&user_id=" + user.getId() + "&title=t");
		assertEquals("403", notMerchant.errorCode);
		assertFalse(notMerchant.isSuccess);

		// a failed HTTP call: refused connection, and an error status
		System.setProperty("ar.baidu.url", "http://127.0.0.1:1/");
		BllMerchantDetail refused = new BllMerchantDetail().GetData(app, "p001");
		assertTrue(refused.Result.IsError);
		assertFalse(refused.Result.ErrorMsg.isEmpty());
		System.setProperty("ar.baidu.url", "http://127.0.0.1:" + server.port() + "/missing/");
		assertTrue(new BllMerchantDetail().GetData(app, "p001").Result.IsError);
		// The update check still reports no error while ar.baidu.url points at a missing path.
		assertFalse(new BllCheckUpdate().GetData(app, "version=1.1").Result.IsError);
	}

	@Test
	public void objectFilesAndDistanceText() throws Exception {
		// The nested folders do not exist yet; saveObject must create them and still return true.
		String path = app.getFilesDir() + "/deep/er/list.dat";
		ArrayList<String> saved = new ArrayList<>(List.of("a", "乙"));
		assertTrue(ObjectIO.saveObject(saved, path));
		assertEquals(saved, ObjectIO.readObject(path));
		// A missing file reads back as null.
		assertNull(ObjectIO.readObject(app.getFilesDir() + "/none.dat"));
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "broken.dat"))) {
			out.write("not an object".getBytes());
		}
		// Bytes that are not a serialized object also read back as null rather than throwing.
		assertNull(ObjectIO.readObject(app.getFilesDir() + "/broken.dat"));

		// Below 1000 the text is whole metres; from 1000 it is kilometres with one decimal, so
		// 1234 gives 1.2km.
		assertEquals("850m", Util.distanceToString(850));
		assertEquals("999m", Util.distanceToString(999));
		assertEquals("1.0km", Util.distanceToString(1000));
		assertEquals("1.2km", Util.distanceToString(1234));
	}
}
