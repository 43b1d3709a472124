package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.AdWebViewFragment;
import com.selbevik.ihg.ui.fragment.HomeHuanGouFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** Issue 13: the exchange-buy tab, goods for gold coins, and its ad banners. */
public class HuanGouJobTest extends AppTestCase {

	@Test
	public void exchangesATenCoinGoodsFromItsCategory() {
		signInWithCoins();
		int coins = server.user(MOBILE).get("coinBalance").getAsInt();
		SingleFragmentActivity search = categoryFromHome(R.id.tenyuanBtn, "卡通钥匙扣");
		String shown = textOf(search);
		assertTrue(shown.contains("快充数据线"));
		assertFalse(shown.contains("品牌保温杯"));

		SingleFragmentActivity detail = itemFrom(search, "卡通钥匙扣");
		click(detail, R.id.buyBtn);
		SingleFragmentActivity confirm = follow();
		waitForText(confirm, "收件人：张三");
		click(confirm, R.id.submitOrderBtn);
		SingleFragmentActivity pay = follow();
		click(pay, R.id.submitOrderBtn);
		clickDialogButton(R.id.cancle); // 确定
		waitForDialog("兑换成功");

		assertEquals(coins - 10, server.user(MOBILE).get("coinBalance").getAsInt());
		List<JsonObject> deals = server.area(OrderEndpoints.class).deals(userId());
		JsonObject deal = deals.get(deals.size() - 1);
		assertEquals("卡通钥匙扣", deal.get("name").getAsString());
		assertEquals("10", deal.get("payCoin").getAsString());
		assertEquals("2", deal.get("status").getAsString());
		assertEquals("张三", deal.get("receiverName").getAsString());
	}

	@Test
	public void tooFewCoinsOfferARechargeInsteadOfAnOrder() {
		signInWithCoins();
		int deals = server.area(OrderEndpoints.class).deals(userId()).size();
		int coins = server.user(MOBILE).get("coinBalance").getAsInt();
		SingleFragmentActivity detail = itemFrom(categoryFromHome(R.id.richBtn, "平板电脑"), "平板电脑");
		click(detail, R.id.buyBtn);
		clickDialogButton(R.id.confirm); // 充值金币
		SingleFragmentActivity recharge = follow();
		assertTrue(recharge.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
				instanceof WeDeRechargeCenterFragment);
		assertEquals(deals, server.area(OrderEndpoints.class).deals(userId()).size());
		assertEquals(coins, server.user(MOBILE).get("coinBalance").getAsInt());
	}

	@Test
	public void aWebBannerOpensTheAdPage() {
		SingleFragmentActivity home = open(HomeHuanGouFragment.class);
		final ViewGroup banners = (ViewGroup) home.findViewById(R.id.adItemList);
		waitUntil("the banners", new Callable<Boolean>() {
			public Boolean call() {
				return pages(banners) != null && pages(banners).getChildCount() > 0;
			}
		});
		pages(banners).getChildAt(0).performClick(); // the first banner: 金币怎么赚, a web ad
		SingleFragmentActivity ad = follow();
		assertTrue(ad.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AdWebViewFragment);
		final WebView page = (WebView) ad.findViewById(R.id.webview);
		waitUntil("the ad page", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadData() != null
						&& shadowOf(page).getLastLoadData().data.contains("每消费1元返0.5金币");
			}
		});
	}

	// ---- helpers

	/** The seed user, signed in, with the coin balance the start stores (StartActivity.initCoinData). */
	private static void signInWithCoins() {
		server.expireSessions();
		signIn();
		App.sPreferences.setCoinBalance(server.user(MOBILE).get("coinBalance").getAsString());
	}

	/** Opens the tab and taps a category (it does nothing until the categories have come); answers its goods. */
	private static SingleFragmentActivity categoryFromHome(final int categoryButton, String goods) {
		final SingleFragmentActivity home = open(HomeHuanGouFragment.class);
		waitUntil("the categories", new Callable<Boolean>() {
			public Boolean call() {
				click(home, categoryButton);
				return shadowOf(home.getApplication()).peekNextStartedActivity() != null;
			}
		});
		SingleFragmentActivity search = follow();
		waitForText(search, goods);
		return search;
	}

	private static SingleFragmentActivity itemFrom(SingleFragmentActivity search, String goods) {
		ListView list = (ListView) search.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (goods.equals(((TextView) row.findViewById(R.id.listTitle)).getText().toString())) {
				list.performItemClick(row, list.getPositionForView(row), 0);
			}
		}
		SingleFragmentActivity detail = follow();
		waitForText(detail, "换购价格");
		return detail;
	}

	private static ViewGroup pages(ViewGroup banners) {
		View pager = banners.findViewById(R.id.view_pager);
		return (ViewGroup) pager;
	}

	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForDialog(final String title) {
		waitUntil("a dialog \"" + title + "\"", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_title);
				return d != null && d.isShowing() && t != null && title.equals(t.getText().toString());
			}
		});
	}

	private static String userId() {
		return server.user(MOBILE).get("id").getAsString();
	}
}
