/*
 * Robolectric tests for the settings screen and the screens it opens. Each test first logs in
 * through login(), which stores app.userBean. They cover editing name and avatar, the counts,
 * share, feedback, about and the update check, and posting a promotion only as a merchant. Server
 * effects are checked through the test server and the backend URL. open() checks and launches
 * whichever activity the settings screen started last.
 */
package com.ar.beltavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.dradedex.BllLogin;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.net.frame.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/** Settings. */
public class SetUpTest extends AppTest {

	/** Logs this install in as the app does at start (the device id is the "ar" account preference). */
	private void login(String account) {
		// With null the stored account is left as it is; otherwise it is replaced first.
		if (account != null)
			app.getSharedPreferences("ar", Context.MODE_PRIVATE).edit().putString("account", account).commit();
		// Logs in with the account from Util.getAccount and an empty token.
		app.userBean = new BllLogin().GetData(app, "&uuid=" + Util.getAccount(app) + "&token=&from=udid").bean;
		assertNotNull(app.userBean);
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void nameAndAvatarAreSavedUploadedAndRedrawn() throws Exception {
		login(null);
		SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
		TextView name = setUp.findViewById(R.id.name);
		// A user without a name sees the edit prompt.
		assertEquals("点击编辑名称", name.getText().toString());

		name.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("小王&小李");
		// The positive button saves the name; the & checks it survives the trip to the server
		// intact.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> "小王&小李".equals(name.getText().toString())));
		assertEquals("小王&小李", app.userBean.getUsername());

		// a noisy 600x600 picture from the gallery: its JPEG is far over 40 KB at full quality
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same noisy picture each run; the noise keeps it hard to compress,
		// so the size limit below is really exercised.
		Random random = new Random(1);
		for (int x = 0; x < 600; x++)
			for (int y = 0; y < 600; y++)
				picture.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
		// Saved as lossless PNG, so the app does the JPEG compression itself.
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		setUp.findViewById(R.id.head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		// Peeked, not taken, so only the pick's action is checked before the result is sent.
		Intent pick = shadowOf(setUp).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the pick with the saved picture's file URI, as the gallery would.
		shadowOf(setUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File head = new File(UriConfig.getImageSavePath() + "head.jpg");
		// The saved head.jpg must be non-empty and at most 40 KB.
		assertTrue(head.isFile() && head.length() > 0 && head.length() <= 40 * 1024);
		assertTrue(await(() -> !app.userBean.getAvatar_path().isEmpty()));
		// The file the server serves at avatar_path must match the saved head byte for byte.
		try (InputStream served = new URL(UriConfig.getHttpUrl() + app.userBean.getAvatar_path()).openStream()) {
			assertArrayEquals(Files.readAllBytes(head.toPath()), served.readAllBytes());
		}
		ImageView avatar = setUp.findViewById(R.id.head);
		assertTrue(await(() -> avatar.getDrawable() != null));
	}

	@Test
	public void countsShareFeedbackAboutAndUpdate() throws Exception {
		login(null);
		app.giftsBeans.add(new GrouponBean());
		app.recordBeans.add(new StoreBean());
		app.recordBeans.add(new StoreBean());
		ActivityController<SetUp> controller = Robolectric.buildActivity(SetUp.class).setup();
		SetUp setUp = controller.get();
		// Added after setup; the pause and resume that follow must reread all three counts.
		app.collectBeans.add(new StoreBean());
		controller.pause().resume();
		assertEquals("1", ((TextView) setUp.findViewById(R.id.item_text01)).getText().toString());
		assertEquals("1", ((TextView) setUp.findViewById(R.id.item_text02)).getText().toString());
		assertEquals("2", ((TextView) setUp.findViewById(R.id.item_text03)).getText().toString());

		setUp.findViewById(R.id.item04).performClick();
		Intent sms = shadowOf(setUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An SMS with no recipient, carrying the app name in its body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("视景生活"));

		setUp.findViewById(R.id.item05).performClick();
		FeedbackAct feedback = open(setUp, FeedbackAct.class);
		EditText edit = feedback.findViewById(R.id.edit);
		edit.setText("太慢了");
		// Too short a text is refused with a toast before any request.
		feedback.findViewById(R.id.action).performClick();
		assertTrue(ShadowToast.showedToast("您输入的字符太少"));
		edit.setText("店太少&路线不准");
		String backend = UriConfig.getHttpUrl();
		// Pointing the backend at a missing path makes the submit fail, and the screen must stay
		// open.
		System.setProperty("ar.http.url", backend + "gone/");
		feedback.findViewById(R.id.action).performClick();
		assertTrue(await(() -> ShadowToast.showedToast("提交失败")));
		assertFalse(feedback.isFinishing());
		// With the URL restored the same text goes through and the screen finishes.
		System.setProperty("ar.http.url", backend);
		feedback.findViewById(R.id.action).performClick();
		assertTrue(await(() -> ShadowToast.showedToast("提交成功")));
		assertTrue(server.feedback().contains("店太少&路线不准"));
		assertTrue(feedback.isFinishing());

		setUp.findViewById(R.id.item07).performClick();
		AboutAct about = open(setUp, AboutAct.class);
		assertEquals("视景生活", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		assertEquals("版本 1.1", ((TextView) about.findViewById(R.id.version)).getText().toString());

		setUp.findViewById(R.id.item08).performClick();
		assertTrue(await(() -> ShadowToast.showedToast("没有新版本")));
		// Publishes release 1.2 with a download URL, so the check now offers it in a dialog.
		server.release("1.2", backend + "ar.apk");
		setUp.findViewById(R.id.item08).performClick();
		assertTrue(await(() -> "发现新版本 1.2".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The release is reset before confirming; the download still uses the dialog's URL, so the
		// URL was taken when the dialog was built.
		server.release("1.1", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(setUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend + "ar.apk", download.getDataString());
	}

	@Test
	public void onlyMerchantsPromote() throws Exception {
		login(null);
		SetUp setUp = Robolectric.buildActivity(SetUp.class).setup().get();
		setUp.findViewById(R.id.item06).performClick();
		assertTrue(ShadowToast.showedToast("请您联系客服,申请为商家"));
		// A non-merchant only gets the toast; no activity is started.
		assertTrue(shadowOf(setUp).peekNextStartedActivity() == null);

		// Logs in again under the merchant account, so the same button now opens the promotion
		// form.
		login("merchant-device-1");
		setUp.findViewById(R.id.item06).performClick();
		AddGifAct add = open(setUp, AddGifAct.class);
		// far from the stub data, so no other test sees this promotion
		double lat = 31.2304, lng = 121.4737;
		located(lat, lng);
		int[] fields = {R.id.title, R.id.detail, R.id.price, R.id.full_price, R.id.count};
		String[] values = {"开业大酬宾", "全场饮品第二杯半价", "15", "30", "40"};
		for (int i = 0; i < fields.length; i++)
			((EditText) add.findViewById(fields[i])).setText(i == 3 ? "" : values[i]);
		add.findViewById(R.id.button).performClick();
		assertTrue(ShadowToast.showedToast("请填写完整"));
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.full_price)).setText(values[3]);
		add.findViewById(R.id.button).performClick();
		assertTrue(await(() -> ShadowToast.showedToast("发布成功")));
		assertTrue(add.isFinishing());

		// Reloads nearby gifts; the new promotion must come back at the position where it was
		// posted, with its title and regular price.
		app.getGif();
		assertTrue(await(() -> app.grouponBeans.stream().anyMatch(g -> "开业大酬宾".equals(g.getCn_name())
				&& "30".equals(g.getRegular_price()) && Math.abs(g.getLatitude() - lat) < 1e-6)));
	}
}
