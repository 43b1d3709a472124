/*
 * Robolectric tests of the free-order screens: queueing spends 100 coins and adds a waiting row to
 * the user's lingQianQueue entries on the server, and the records screens list those rows. Each
 * test reads the balance and the queue before acting and checks both afterwards. A refusal,
 * whether from the client for too few coins or from the server for the daily limit, must leave
 * them unchanged. Tests that change the server's rows or the ihg.server property restore them in
 * finally blocks, which later tests rely on.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.server.FreeOrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeMianDanFragment;
import com.selbevik.ihg.ui.fragment.LoginFragment;
import com.selbevik.ihg.ui.fragment.MianDanResultFragment;
import com.selbevik.ihg.ui.fragment.WeDeCanCashCoinFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanQueueCashFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanQueueRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeMianDanRecordsFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The free-order tab: spending coins to queue for cash back (issue 15). */
public class FreeOrderJobTest extends AppTestCase {

	@Test
	public void signedInUserJoinsTheQueueAndFindsTheEntryInTheRecords() {
		signIn();
		String userId = userIdOf(MOBILE);
		int coins = coinsOf(MOBILE);
		int entries = queue(userId).size();

		SingleFragmentActivity home = open(HomeMianDanFragment.class);
		// Waiting for the balance means the profile answer has arrived; queueing before that only
		// gives the no-data toast, as a later test checks.
		waitForViewText(home, R.id.goinBalance, String.valueOf(coins));
		click(home, R.id.checkYunguoRecordBtn);
		confirm("您将花费100金币参与排队免单100元");

		SingleFragmentActivity result = followWhenStarted();
		assertTrue(fragmentOf(result) instanceof MianDanResultFragment);
		// The result screen shows the balance less 100 coins, and the server's balance matches it.
		waitForText(result, "您的金币余额：" + (coins - 100));
		assertEquals(coins - 100, coinsOf(MOBILE));
		List<JsonObject> mine = queue(userId);
		assertEquals(entries + 1, mine.size());
		// The newest entry is the last row, and its position must be the one the result screen
		// shows.
		JsonObject entry = mine.get(mine.size() - 1);
		assertEquals("waiting", entry.get("status").getAsString());
		String position = entry.get("position").getAsString();
		assertEquals(position, textOf(result, R.id.currentProfile));

		// The click goes to the home tab, which stays open beneath the result screen.
		click(home, R.id.queueRecordBtn);
		SingleFragmentActivity records = followWhenStarted();
		assertTrue(fragmentOf(records) instanceof WeDeMianDanQueueRecordsFragment);
		waitForText(records, "参与排队，位置" + position + "等待兑现中");
	}

	@Test
	public void tooFewCoinsAreRefusedWithTheToast() {
		// This user holds no coins, so the refusal comes before any dialog.
		signInAs("13600136000", "222222");
		String userId = userIdOf("13600136000");
		int entries = queue(userId).size();

		SingleFragmentActivity home = open(HomeMianDanFragment.class);
		waitForViewText(home, R.id.goinBalance, "0");
		click(home, R.id.checkYunguoRecordBtn);
		waitForToast("金币不够，消费支付可增加金币喔～～");
		// No confirm dialog was ever shown, and the queue is unchanged.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(entries, queue(userId).size());
	}

	@Test
	public void theServerRefusesMoreEntriesThanTheDailyLimit() {
		signInAs("13700137000", "111111");
		String userId = userIdOf("13700137000");
		int coins = coinsOf("13700137000");
		int entries = queue(userId).size();

		SingleFragmentActivity centre = open(WeDeCanCashCoinFragment.class);
		waitForViewText(centre, R.id.goinBalance, String.valueOf(coins));
		// Three entries succeed. The fourth is confirmed like the others and only the server
		// refuses it, so 300 coins are taken, not 400.
		for (int i = 1; i <= 3; i++) {
			click(centre, R.id.withdrewCashBtn);
			confirm("您将花费100金币参与排队免单100元");
			assertTrue(fragmentOf(followWhenStarted()) instanceof MianDanResultFragment);
		}
		click(centre, R.id.withdrewCashBtn);
		confirm("您将花费100金币参与排队免单100元");
		waitForToast("今天的排队次数已用完，明天再来吧");
		assertEquals(entries + 3, queue(userId).size());
		assertEquals(coins - 300, coinsOf("13700137000"));
	}

	@Test
	public void paidEntriesShowInTheCashOutRecordsAndTheLatestPaidList() {
		signInAs("13900139000", "654321");
		SingleFragmentActivity home = open(HomeMianDanFragment.class);
		// 200 is the sum of the user's two paid entries of 100 each.
		waitForViewText(home, R.id.totalCash, "200");

		click(home, R.id.totalCashBtn);
		SingleFragmentActivity cashOut = followWhenStarted();
		assertTrue(fragmentOf(cashOut) instanceof WeDeMianDanRecordsFragment);
		waitForText(cashOut, "我总共已兑现到：200元");
		// Paid entries are listed newest first, one per line, and the still-waiting entry is
		// listed too.
		assertTrue(textOf(cashOut).contains("2025-10-18 10:00:00兑现100元\n2025-10-05 10:00:00兑现100元"));
		assertTrue(textOf(cashOut).contains("参与排队，位置7等待兑现中"));

		click(home, R.id.queueCountBtn);
		SingleFragmentActivity latest = followWhenStarted();
		assertTrue(fragmentOf(latest) instanceof WeDeMianDanQueueCashFragment);
		// The latest-paid list gives each entry a name or a masked mobile, then the time and the
		// amount, newest first.
		waitForText(latest, "李四\n2025-10-18 10:00:00\n已经兑现100元\n136****6000\n2025-10-12 10:00:00\n已经兑现100元");
	}

	@Test
	public void signedOutUserHasNoDataAndIsSentToLogin() {
		SingleFragmentActivity home = open(HomeMianDanFragment.class);
		// The right button opens the rules page in a web view.
		home.findViewById(R.id.btnRight).performClick();
		waitForPage(follow(), R.id.webView, "每人每天最多排队3次");

		click(home, R.id.totalCashBtn);
		// The toast is read straight after the click, so a signed-out user gets it without any
		// answer from the server.
		assertEquals("您还未登录，暂无数据", ShadowToast.getTextOfLatestToast());

		click(home, R.id.checkYunguoRecordBtn);
		// Confirming the login question opens the login screen and finishes the tab.
		click(waitForDialog("您还未登录，是否登录"), R.id.cancle);
		SingleFragmentActivity login = follow();
		assertTrue(fragmentOf(login) instanceof LoginFragment);
		assertTrue(home.isFinishing());
	}

	@Test
	public void queueingBeforeTheProfileCameSaysThereIsNoData() {
		signIn();
		// Nothing listens on port 1 of the loopback address, so the profile request fails. The
		// property is set back to the server's root afterwards so later tests reach it again.
		System.setProperty("ihg.server", "http://127.0.0.1:1/rest/"); // no server answers
		try {
			SingleFragmentActivity home = open(HomeMianDanFragment.class);
			// The failed request must end before the click, so the tab really has no profile.
			letRequestsEnd();
			click(home, R.id.checkYunguoRecordBtn);
			assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("ihg.server", server.rootUrl());
		}
	}

	@Test
	public void theCashedCountShowsOnceEntriesArePaidAfterNoneWere() {
		signIn();
		List<JsonObject> paid = new ArrayList<JsonObject>();
		// Every paid entry is set back to waiting so the tab first shows none cashed. The list
		// keeps them so they can be paid again mid-test and restored even if the test fails.
		for (JsonObject entry : server.table("lingQianQueue")) {
			if ("received".equals(entry.get("status").getAsString())) {
				paid.add(entry);
				entry.addProperty("status", "waiting");
			}
		}
		try {
			final ActivityController<SingleFragmentActivity> screen = openController(HomeMianDanFragment.class);
			waitForText(screen.get(), "亲，暂无兑现号码");
			letRequestsEnd(); // a tab opened before asks twice: no answer from before the payment comes late
			for (JsonObject entry : paid) {
				entry.addProperty("status", "received");
			}
			screen.pause().resume(); // back on the tab: it asks again
			// The expected count is the number of entries just paid again.
			final String count = String.valueOf(paid.size());
			waitUntil("the cashed count on screen", new Callable<Boolean>() {
				public Boolean call() {
					TextView cashed = (TextView) screen.get().findViewById(R.id.cashInNo);
					// The view may be absent or hidden while nothing is cashed, so both are
					// checked before its text.
					return cashed != null && cashed.isShown() && count.equals(cashed.getText().toString());
				}
			});
			assertFalse(textOf(screen.get()).contains("亲，暂无兑现号码"));
		} finally {
			for (JsonObject entry : paid) {
				entry.addProperty("status", "received");
			}
		}
	}

	private static List<JsonObject> queue(String userId) {
		// The server's lingQianQueue rows that belong to the user.
		return server.area(FreeOrderEndpoints.class).rowsOf("lingQianQueue", userId);
	}

	/** Clicks 确定 (the left button) of the confirm dialog showing the message. */
	private static void confirm(String message) {
		click(waitForDialog(message), R.id.cancle);
	}
}
