/*
 * Robolectric tests that drive the cash-balance, withdrawal, coin-record and recharge screens
 * against the backend server started by AppTestCase. They check what each screen shows and also
 * the balances and table rows the server keeps. A test signs in a seed user, opens a screen
 * through the base helpers and waits on the main looper for answers that arrive from background
 * threads. It then reads the server's user record, or its AccountEndpoints tables through rows().
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.selbevik.ihg.server.AccountEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.wxapi.WXPayEntryActivity;
import com.selbevik.ihg.ui.fragment.WeDeCanCashBalanceFinishFragment;
import com.selbevik.ihg.ui.fragment.WeDeCanCashBalanceFragment;
import com.selbevik.ihg.ui.fragment.WeDeCashWithdrawFragment;
import com.selbevik.ihg.ui.fragment.WeDeCashWithdrawRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;
import com.selbevik.ihg.ui.fragment.WeDeShareFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Cash balance and withdrawal, coin records and coin recharge (issue 17). */
public class CashCoinJobTest extends AppTestCase {

	@Test
	public void signedInUserWithdrawsAndFindsTheRecordWithItsDetail() {
		signIn();
		String userId = userIdOf(MOBILE);
		// The controller is kept so the screen can be paused and resumed later, as when the user
		// comes back from the finish screen.
		ActivityController<SingleFragmentActivity> screen = openController(WeDeCanCashBalanceFragment.class);
		SingleFragmentActivity balance = screen.get();
		// Waiting for the server's balance of 50.0 before typing keeps the amount check from
		// running against an unloaded balance.
		waitForViewText(balance, R.id.cashBalance, "50.0");
		type(balance, R.id.amount, "10");
		type(balance, R.id.aliyPayAccount, "zhangsan@example.com");
		type(balance, R.id.aliyPayUserName, "张三");
		click(balance, R.id.withdrewCashBtn);

		assertTrue(fragmentOf(followWhenStarted()) instanceof WeDeCanCashBalanceFinishFragment);
		// 50.0 minus the 10 withdrawn: the server deducts at once, while the withdrawal's status
		// still reads 审核中.
		assertEquals(40.0, server.user(MOBILE).get("cashBalance").getAsDouble(), 0);
		List<JsonObject> withdrawals = rows("cashWithdrawals", userId);
		assertEquals(1, withdrawals.size());
		assertEquals("10", withdrawals.get(0).get("delta").getAsString());
		assertEquals("审核中", withdrawals.get(0).get("statusName").getAsString());

		// Pausing and resuming makes the screen load its balance and list again, and the waits
		// below depend on that reload.
		screen.pause().resume();
		waitForViewText(balance, R.id.cashBalance, "40.0");
		final ListView list = (ListView) balance.findViewById(R.id.listView);
		waitUntil("the withdrawal listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// Switches the list to the withdrawal records, where the row shows the amount as "10元".
		click(balance, R.id.cashRecordLayout);
		waitForText(balance, "10元");
		// Clicks the first row directly; its position and id are both 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		SingleFragmentActivity detail = followWhenStarted();
		assertTrue(fragmentOf(detail) instanceof WeDeCashWithdrawRecordDetailFragment);
		waitForText(detail, "zhangsan@example.com");
		assertTrue(textOf(detail).contains("张三"));
		assertTrue(textOf(detail).contains("审核中"));
	}

	@Test
	public void withdrawalsWithoutAnAmountOrAboveTheBalanceAreRefused() {
		signInAs("13600136000", "222222");
		String userId = userIdOf("13600136000");
		SingleFragmentActivity balance = open(WeDeCanCashBalanceFragment.class);
		waitForViewText(balance, R.id.cashBalance, "100.0");
		// With no amount typed, the screen refuses before any request goes out.
		click(balance, R.id.withdrewCashBtn);
		waitForToast("请输入提现金额");
		// "." is not a usable number, so the screen refuses it with a different toast.
		type(balance, R.id.amount, ".");
		type(balance, R.id.aliyPayAccount, "zhaoliu@example.com");
		type(balance, R.id.aliyPayUserName, "赵六");
		click(balance, R.id.withdrewCashBtn);
		waitForToast("请输入正确的提现金额");
		// 150 is above the 100.0 balance shown, so the screen's own check refuses it.
		type(balance, R.id.amount, "150");
		click(balance, R.id.withdrewCashBtn);
		waitForToast("剩余金额不足");

		// with a balance stored from before, the request goes out and the server refuses it
		App.sPreferences.setCashBalance("500");
		// This screen checks against the stored 500, so 300 passes locally and reaches the server,
		// which holds only 100.
		SingleFragmentActivity withdraw = open(WeDeCashWithdrawFragment.class);
		type(withdraw, R.id.amount, "300");
		type(withdraw, R.id.aliyPayAccount, "zhaoliu@example.com");
		type(withdraw, R.id.aliyPayUserName, "赵六");
		// Typing "." after the account fields are filled shows that the amount check still applies
		// with every other field present.
		type(withdraw, R.id.amount, ".");
		click(withdraw, R.id.withdrawButton);
		waitForToast("请输入正确的提现金额");
		type(withdraw, R.id.amount, "300");
		// Counting the toasts before the click lets the wait tell the server's refusal apart from
		// the identical local "剩余金额不足" toast shown earlier.
		final int toasts = ShadowToast.shownToastCount();
		click(withdraw, R.id.withdrawButton);
		waitUntil("the server's refusal", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("剩余金额不足", ShadowToast.getTextOfLatestToast());
		// The balance is still 100.0 and no withdrawal row exists, so the refused request wrote
		// nothing.
		assertEquals(100.0, server.user("13600136000").get("cashBalance").getAsDouble(), 0);
		assertEquals(0, rows("cashWithdrawals", userId).size());
	}

	@Test
	public void aWithdrawalToWeChatCarriesTheWeChatAccount() {
		signInAs("13700137000", "111111");
		SingleFragmentActivity balance = open(WeDeCanCashBalanceFragment.class);
		waitForViewText(balance, R.id.cashBalance, "100.0");
		type(balance, R.id.amount, "10");
		// Selects WeChat as the target; its account then goes in weiXinUserAccount instead of the
		// account and name fields.
		click(balance, R.id.weixinLayout);
		type(balance, R.id.weiXinUserAccount, "wangwu_wx");
		click(balance, R.id.withdrewCashBtn);
		assertTrue(fragmentOf(followWhenStarted()) instanceof WeDeCanCashBalanceFinishFragment);
		List<JsonObject> withdrawals = rows("cashWithdrawals", userIdOf("13700137000"));
		assertEquals(1, withdrawals.size());
		// The WeChat account is stored in the same zhiFuBaoAcc field that the other target uses.
		assertEquals("wangwu_wx", withdrawals.get(0).get("zhiFuBaoAcc").getAsString());
	}

	@Test
	public void aSecondPageOfWithdrawalsIsNotListedTwiceWhenTheScreenComesBack() {
		signInAs("13900139000", "654321");
		// 21 withdrawals of 1 are one more than the first page of 20 holds, so a second page
		// exists.
		sendTimes(21, "submitCashTiXi.html", "delta", "1", "zhiFuBaoAcc", "lisi@example.com", "zhiFuBaoName", "李四");
		ActivityController<SingleFragmentActivity> screen = openController(WeDeCanCashBalanceFragment.class);
		ListView list = (ListView) screen.get().findViewById(R.id.listView);
		waitForRows(list, 20);
		// Lets the first load's requests end before the pull asks for the next page.
		letRequestsEnd();
		pullUp(screen.get(), R.id.msgListLayout);
		// The first page's 20 rows plus 1 from the second page.
		waitForRows(list, 21);
		screen.pause().resume(); // back from a withdrawal's detail
		// Back to 20: the reload after resume replaces the list rather than adding both pages
		// again.
		waitForRows(list, 20);
	}

	/** The coin records of a shop centre's area (opened from its draw's confirm screen). */
	@Test
	public void anAreasCoinRecordsKeepTheAreaWhenTheScreenComesBackAndDropItWhenItGoes() {
		signIn();
		// The area code and its coin amount are handed on through statics, so they must be set
		// before the screen opens.
		WeDeCoinRecordsFragment.setAreaCode("44010601"); // as YunGuoOrderConfirmFragment hands it on
		WeDeCoinRecordsFragment.setCoinArea(30);
		ActivityController<SingleFragmentActivity> screen = openController(WeDeCoinRecordsFragment.class);
		SingleFragmentActivity records = screen.get();
		ListView list = (ListView) records.findViewById(R.id.listView);
		waitForViewText(records, R.id.coinBalance, "30");
		// A single item, the header the adapter counts, because the seed user has no coins of this
		// area.
		waitForRows(list, 1); // the header: the seed user has no coins of the area
		screen.pause().resume(); // back from a record's detail
		((PullToRefreshLayout) records.findViewById(R.id.msgListLayout)).autoRefresh();
		// After the refresh's requests end, the balance must still be the area's 30 and the list
		// still only the header, not the user's overall records.
		letRequestsEnd();
		assertEquals("30", textOf(records, R.id.coinBalance));
		assertEquals(1, list.getAdapter().getCount());

		// Destroying the screen drops the area statics, so a fresh open shows the user's overall
		// 500 coins.
		screen.pause().stop().destroy();
		waitForViewText(open(WeDeCoinRecordsFragment.class), R.id.coinBalance, "500");
	}

	@Test
	public void coinRecordsListTheEarlierMovementsWithTheBalance() {
		signIn();
		SingleFragmentActivity records = open(WeDeCoinRecordsFragment.class);
		waitForViewText(records, R.id.coinBalance, "500");
		// Each record shows its type, time and change on consecutive lines, newest first; 600 −
		// 100 matches the 500 balance.
		waitForText(records, "排队免单\n2025-10-20 12:00:00\n-100\n注册赠送\n2025-10-01 09:00:00\n600");

		ListView list = (ListView) records.findViewById(R.id.listView);
		// Child and position 1 is the first record after the header at 0: 排队免单 with −100.
		list.performItemClick(list.getChildAt(1), 1, 1);
		SingleFragmentActivity detail = followWhenStarted();
		assertTrue(fragmentOf(detail) instanceof WeDeCoinRecordDetailFragment);
		waitForViewText(detail, R.id.changeCoinAmount, "-100");
		assertEquals("排队免单", textOf(detail, R.id.itemType));
	}

	@Test
	public void aRechargeByAlipayIsLeftUnpaidAndTheCoinsUnchanged() {
		signInAs("13700137000", "111111");
		String userId = userIdOf("13700137000");
		int coins = coinsOf("13700137000");
		// Amount 0 is the first choice in the row; the asserts below show it as 100 coins for 10.
		orderRecharge(0, R.id.aliyPay);

		// No payment is made in the test, so the app reports a cancel, the coins stay as they were
		// and the recharge row stays unpaid.
		waitForToast("支付取消");
		assertEquals(coins, coinsOf("13700137000"));
		List<JsonObject> recharges = rows("recharges", userId);
		assertEquals(1, recharges.size());
		assertEquals("unpaid", recharges.get(0).get("status").getAsString());
		assertEquals(100, recharges.get(0).get("coins").getAsInt());
		assertEquals("10", recharges.get(0).get("payMoney").getAsString());
	}

	@Test
	public void aRechargeByWeChatGetsItsPrepaymentAndIsLeftUnpaidWhenCancelled() {
		signInAs("13700137000", "111111");
		int coins = coinsOf("13700137000");
		orderRecharge(0, R.id.weixingPay);

		// The WeChat route ends in WXPayEntryActivity; its onResp sees the cancel code, shows the
		// toast and finishes.
		WXPayEntryActivity answer = followWhenStarted();
		waitForToast("支付取消");
		assertTrue(answer.isFinishing());
		assertEquals(coins, coinsOf("13700137000"));
		// The recharge is ordered before the prepayment is asked for, so a row exists even though
		// nothing was paid.
		assertEquals("unpaid", rows("recharges", userIdOf("13700137000")).get(0).get("status").getAsString());
	}

	@Test
	public void aRechargeFromTheCashBalanceAddsTheCoinsAndOffersToShare() {
		signInAs("13900139000", "654321");
		int coins = coinsOf("13900139000");
		double cash = server.user("13900139000").get("cashBalance").getAsDouble();
		// Amount 1 is the second choice: 200 coins paid for with 20 from the cash balance.
		orderRecharge(1, R.id.cashBalancePay);

		Dialog finish = ShadowDialog.getLatestDialog();
		assertTrue(textOf(finish.getWindow().getDecorView()).contains("支付成功"));
		assertEquals(coins + 200, coinsOf("13900139000"));
		assertEquals(cash - 20, server.user("13900139000").get("cashBalance").getAsDouble(), 0.001);
		// The success dialog's confirm button leads on to the share screen.
		finish.findViewById(R.id.confirm).performClick();
		assertTrue(fragmentOf(follow()) instanceof WeDeShareFragment);
	}

	/**
	 * Rows of one of the server's account tables that belong to the given user.
	 */
	private static List<JsonObject> rows(String table, String userId) {
		return server.area(AccountEndpoints.class).rowsOf(table, userId);
	}

	/** On the recharge centre: picks the amount (its place in the row), the way to pay, and submits. */
	private static void orderRecharge(int amount, int payButton) {
		SingleFragmentActivity centre = open(WeDeRechargeCenterFragment.class);
		((ViewGroup) centre.findViewById(R.id.rgLayout1)).getChildAt(amount).performClick();
		click(centre, payButton);
		click(centre, R.id.submitPayBtn);
		// On this dialog, R.id.cancle is the button that goes on to payment by the route chosen
		// above.
		click(waitForDialog("下单成功，即将跳到支付界面"), R.id.cancle);
	}
}
