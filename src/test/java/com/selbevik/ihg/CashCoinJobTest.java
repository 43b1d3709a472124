package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.server.AccountEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.WeDeCanCashBalanceFinishFragment;
import com.selbevik.ihg.ui.fragment.WeDeCanCashBalanceFragment;
import com.selbevik.ihg.ui.fragment.WeDeCashWithdrawFragment;
import com.selbevik.ihg.ui.fragment.WeDeCashWithdrawRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordsFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;
import com.selbevik.ihg.ui.fragment.WeDeShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
		String userId = server.user(MOBILE).get("id").getAsString();
		ActivityController<SingleFragmentActivity> screen = controller(WeDeCanCashBalanceFragment.class);
		SingleFragmentActivity balance = screen.get();
		waitForView(balance, R.id.cashBalance, "50.0");
		type(balance, R.id.amount, "10");
		type(balance, R.id.aliyPayAccount, "zhangsan@example.com");
		type(balance, R.id.aliyPayUserName, "张三");
		click(balance, R.id.withdrewCashBtn);

		assertTrue(fragmentOf(followWhenStarted()) instanceof WeDeCanCashBalanceFinishFragment);
		assertEquals(40.0, server.user(MOBILE).get("cashBalance").getAsDouble(), 0);
		List<JsonObject> withdrawals = rows("cashWithdrawals", userId);
		assertEquals(1, withdrawals.size());
		assertEquals("10", withdrawals.get(0).get("delta").getAsString());
		assertEquals("审核中", withdrawals.get(0).get("statusName").getAsString());

		screen.pause().resume();
		waitForView(balance, R.id.cashBalance, "40.0");
		final ListView list = (ListView) balance.findViewById(R.id.listView);
		waitUntil("the withdrawal listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		click(balance, R.id.cashRecordLayout);
		waitForText(balance, "10元");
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
		String userId = server.user("13600136000").get("id").getAsString();
		SingleFragmentActivity balance = open(WeDeCanCashBalanceFragment.class);
		waitForView(balance, R.id.cashBalance, "100.0");
		click(balance, R.id.withdrewCashBtn);
		waitForToast("请输入提现金额");
		type(balance, R.id.amount, "150");
		type(balance, R.id.aliyPayAccount, "zhaoliu@example.com");
		type(balance, R.id.aliyPayUserName, "赵六");
		click(balance, R.id.withdrewCashBtn);
		waitForToast("剩余金额不足");

		// with a balance stored from before, the request goes out and the server refuses it
		App.sPreferences.setCashBalance("500");
		SingleFragmentActivity withdraw = open(WeDeCashWithdrawFragment.class);
		type(withdraw, R.id.amount, "300");
		type(withdraw, R.id.aliyPayAccount, "zhaoliu@example.com");
		type(withdraw, R.id.aliyPayUserName, "赵六");
		final int toasts = ShadowToast.shownToastCount();
		click(withdraw, R.id.withdrawButton);
		waitUntil("the server's refusal", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("剩余金额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(100.0, server.user("13600136000").get("cashBalance").getAsDouble(), 0);
		assertEquals(0, rows("cashWithdrawals", userId).size());
	}

	@Test
	public void coinRecordsListTheEarlierMovementsWithTheBalance() {
		signIn();
		SingleFragmentActivity records = open(WeDeCoinRecordsFragment.class);
		waitForView(records, R.id.coinBalance, "500");
		waitForText(records, "排队免单\n2025-10-20 12:00:00\n-100\n注册赠送\n2025-10-01 09:00:00\n600");

		ListView list = (ListView) records.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		SingleFragmentActivity detail = followWhenStarted();
		assertTrue(fragmentOf(detail) instanceof WeDeCoinRecordDetailFragment);
		waitForView(detail, R.id.changeCoinAmount, "-100");
		assertEquals("排队免单", ((TextView) detail.findViewById(R.id.itemType)).getText().toString());
	}

	@Test
	public void aRechargeByAlipayIsLeftUnpaidAndTheCoinsUnchanged() {
		signInAs("13700137000", "111111");
		String userId = server.user("13700137000").get("id").getAsString();
		int coins = server.user("13700137000").get("coinBalance").getAsInt();
		SingleFragmentActivity centre = open(WeDeRechargeCenterFragment.class);
		((ViewGroup) centre.findViewById(R.id.rgLayout1)).getChildAt(0).performClick();
		click(centre, R.id.aliyPay);
		click(centre, R.id.submitPayBtn);
		pressConfirmOf("下单成功，即将跳到支付界面");

		waitForToast("支付取消");
		assertEquals(coins, server.user("13700137000").get("coinBalance").getAsInt());
		List<JsonObject> recharges = rows("recharges", userId);
		assertEquals(1, recharges.size());
		assertEquals("unpaid", recharges.get(0).get("status").getAsString());
		assertEquals(100, recharges.get(0).get("coins").getAsInt());
		assertEquals("10", recharges.get(0).get("payMoney").getAsString());
	}

	@Test
	public void aRechargeFromTheCashBalanceAddsTheCoinsAndOffersToShare() {
		signInAs("13900139000", "654321");
		int coins = server.user("13900139000").get("coinBalance").getAsInt();
		double cash = server.user("13900139000").get("cashBalance").getAsDouble();
		SingleFragmentActivity centre = open(WeDeRechargeCenterFragment.class);
		((ViewGroup) centre.findViewById(R.id.rgLayout1)).getChildAt(1).performClick();
		click(centre, R.id.cashBalancePay);
		click(centre, R.id.submitPayBtn);
		pressConfirmOf("下单成功，即将跳到支付界面");

		Dialog finish = ShadowDialog.getLatestDialog();
		assertTrue(textOf(finish.getWindow().getDecorView()).contains("支付成功"));
		assertEquals(coins + 200, server.user("13900139000").get("coinBalance").getAsInt());
		assertEquals(cash - 20, server.user("13900139000").get("cashBalance").getAsDouble(), 0.001);
		finish.findViewById(R.id.confirm).performClick();
		assertTrue(fragmentOf(follow()) instanceof WeDeShareFragment);
	}

	/** Stores another seed user's sign-in as a login does; the server forgets the device's earlier one. */
	private static void signInAs(String mobile, String password) {
		server.expireSessions();
		App.sPreferences.setUserName(mobile);
		App.sPreferences.setPsw(password);
		App.sPreferences.setUserId(server.user(mobile).get("id").getAsString());
		App.sPreferences.setName(server.user(mobile).get("name").getAsString());
		App.sPreferences.setLoginIn(true);
	}

	private static List<JsonObject> rows(String table, String userId) {
		return server.area(AccountEndpoints.class).rowsOf(table, userId);
	}

	/** Opens a screen as open() does, keeping its controller (to leave and come back). */
	private static ActivityController<SingleFragmentActivity> controller(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("finish_activity", true);
		return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
	}

	/** Waits for the alert with the message and presses its button. */
	private static void pressConfirmOf(final String message) {
		waitUntil("the alert \"" + message + "\"", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && textOf(d.getWindow().getDecorView()).contains(message);
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SingleFragmentActivity followWhenStarted() {
		waitUntil("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	private static void waitForView(final Activity activity, final int id, final String text) {
		waitUntil("\"" + text + "\" in view " + id, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		});
	}

	private static Object fragmentOf(SingleFragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
