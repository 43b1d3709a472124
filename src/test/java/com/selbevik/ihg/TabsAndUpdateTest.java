package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AppVersionObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.server.AppEndpoints;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.WeDeSettingFragment;
import com.selbevik.ihg.ui.view.TwoButtonDialog;
import com.selbevik.ihg.utils.FileUtils;
import com.selbevik.ihg.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** The five tabs filled from the server (issue 7); the version update and its check in the settings (issue 8). */
public class TabsAndUpdateTest extends AppTestCase {

	@After
	public void sameVersionAgain() throws Exception {
		server.area(AppEndpoints.class).setVersion("1.0");
	}

	@Test
	public void eachTabFillsFromTheServer() {
		// The my tab shows the user's balances only when signed in.
		signIn();
		final MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitForText(tabs, "老城火锅");
		waitForText(tabs, "天河星汇广场"); // the top centres come in an answer of their own

		click(tabs, R.id.radio_button2);
		waitUntil("the exchange goods", () -> goodsListed(tabs).contains("移动电源"));
		// Ensures the list holds the exchange goods rather than goods from another list.
		assertFalse(goodsListed(tabs).contains("双人火锅套餐"));

		click(tabs, R.id.radio_button3);
		waitForText(tabs, "恭喜王五获得了(第6期)口红礼盒");
		waitForText(tabs, "智能手机 64G"); // the draw items come in an answer of their own

		click(tabs, R.id.radio_button4);
		// The queue values come from the server's seed data, so both are fixed numbers.
		waitUntil("the queue summary", () -> "8".equals(shown(tabs, R.id.currenSequence)));
		assertEquals("4", shown(tabs, R.id.cashInNo));

		click(tabs, R.id.radio_button5);
		JsonObject user = server.user(MOBILE);
		// The server user object is read again on each poll and compared as text with the shown
		// coin balance.
		waitUntil("the coin balance", () -> user.get("coinBalance").getAsString().equals(shown(tabs, R.id.coinBalance)));
		assertEquals(user.get("name").getAsString(), shown(tabs, R.id.userName));
		// Compared as numbers, so "12.5" in the preference matches 12.50 on the server.
		assertEquals(user.get("cashBalance").getAsDouble(), Double.parseDouble(App.sPreferences.getCashBalance()), 0);
		// radio_button5 selects tab index 4.
		assertEquals(4, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void signedOutTheMyTabOffersToSignIn() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		click(tabs, R.id.radio_button5);
		waitForText(tabs, "登录后查看金币、订单和免单记录");
		assertTrue(textOf(tabs).contains("注册"));
	}

	@Test
	public void acceptingANewerVersionDownloadsItAndStartsTheInstall() throws Exception {
		// 1.1 is newer than the app's version, so checkVersion answers with an update instead of
		// refusing.
		server.area(AppEndpoints.class).setVersion("1.1");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		acceptUpdate("1.1");
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.background_donwn_apk_tips));
		File apk = installed();
		// The download is saved at this fixed path.
		assertEquals(new File(FileUtils.getAbsPath("eduboss", "update.apk")), apk);
		// The file's one entry reads versionName=1.1.
		assertEquals("versionName=1.1", versionIn(apk));
	}

	@Test
	public void theSameVersionOffersNoUpdate() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// An up-to-date check produces no toast or dialog here, so the test waits for the refusal
		// message in the log.
		waitUntil("the version answer", () -> !ShadowLog.getLogsForTag("responseInfomsg").isEmpty());
		assertEquals("当前版本已是最新版本。", ShadowLog.getLogsForTag("responseInfomsg").get(0).msg);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedDownloadIsRestartedFromItsNotification() throws Exception {
		server.area(AppEndpoints.class).setVersion("1.2");
		File apk = new File(FileUtils.getAbsPath("eduboss", "update.apk"));
		// The path must be empty so mkdirs returns true and puts a folder there.
		apk.delete();
		assertTrue(apk.mkdirs()); // a folder in the file's place: the download can't be written
		Robolectric.buildActivity(MainTabActivity.class).setup();
		acceptUpdate("1.2");

		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the notification's status text until it reads the download-failure string.
		waitUntil("the failure notice", () -> app.getString(R.string.apk_download_fail).equals(notice(notifications)));
		// The failure leaves nothing at the path, so the retry started from the notification can
		// write the file there.
		assertFalse(apk.exists());
		shadowOf(notifications).getNotification(CommUtil.sNotificationId).contentIntent.send();
		assertEquals("versionName=1.2", versionIn(installed()));
	}

	/** An update address handed out on the server's https root is fetched through the server setting. */
	@Test
	public void anUpdateOnTheHttpsRootComesThroughTheServerSetting() throws Exception {
		server.area(AppEndpoints.class).setVersion("1.3");
		// The server only listens on http, so this https address can succeed only by going through
		// the server setting.
		String address = server.rootUrl().replaceFirst("^http:", "https:") + "files/update.apk";
		// The update object is built here rather than fetched, so the dialog can be shown from the
		// settings screen.
		AppVersionObject update = JsonUtils.parseJsonStrToObject(
				"{\"newVersion\":\"1.3\",\"downloadAddress\":\"" + address + "\"}", AppVersionObject.class);
		CommUtil.showUpdateApkVersionDialog(update, open(WeDeSettingFragment.class));
		acceptUpdate("1.3");
		assertEquals("versionName=1.3", versionIn(installed()));
	}

	@Test
	public void settingsCheckUpdateSaysThereIsNone() {
		SingleFragmentActivity settings = open(WeDeSettingFragment.class);
		click(settings, R.id.checkUpdateLayout);
		// The toast carries checkVersion's refusal text.
		waitForToast("当前版本已是最新版本。");
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static List<String> goodsListed(MainTabActivity tabs) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) tabs.getCurrentActivity().findViewById(R.id.listView);
		// The adapter is checked on every pass because this runs inside waitUntil before the list
		// is filled; a null adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items of any other type are skipped.
			if (item instanceof ShopItemListObject) {
				names.add(((ShopItemListObject) item).getItemName());
			}
		}
		return names;
	}

	private static String shown(MainTabActivity tabs, int id) {
		// Each tab's views live in its own activity, so lookups go through getCurrentActivity.
		return textOf(tabs.getCurrentActivity(), id);
	}

	/** Waits for the update dialog offering the version and taps its update button. */
	private static void acceptUpdate(String version) {
		// Other dialogs may be latest first; only a TwoButtonDialog counts.
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("有新版本:" + version, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// Tapping confirm starts the download.
		click(dialog, R.id.confirm);
	}

	/** Waits for the install intent and returns the file it installs. */
	private static File installed() {
		// Peek leaves the intent in place; the get below removes it, so a later call waits for the
		// next install.
		waitUntil("the install intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return new File(install.getData().getPath());
	}

	/** The status line of the update notification. */
	private static String notice(NotificationManager notifications) {
		// The notification is absent until the download posts it; null then keeps waitUntil
		// polling.
		Notification n = shadowOf(notifications).getNotification(CommUtil.sNotificationId);
		if (n == null) {
			return null;
		}
		Context app = RuntimeEnvironment.getApplication();
		// The RemoteViews are inflated into a throwaway FrameLayout just to read the status
		// TextView.
		return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.down_apk_status)).getText().toString();
	}

	private static String versionIn(File apk) throws Exception {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(apk));
		try {
			zip.getNextEntry();
			// trim drops the trailing newline the server writes after the version line.
			return new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			zip.close();
		}
	}
}
