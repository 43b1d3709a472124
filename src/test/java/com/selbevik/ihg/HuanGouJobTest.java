package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.AdWebViewFragment;
import com.selbevik.ihg.ui.fragment.HomeHuanGouFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Issue 13: the exchange-buy tab, goods for gold coins, and its ad banners. */
public class HuanGouJobTest extends AppTestCase {

	@Test
	public void exchangesATenCoinGoodsFromItsCategory() {
		signInWithCoins();
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity search = categoryFromHome(R.id.tenyuanBtn, "卡通钥匙扣");
		String shown = textOf(search);
		assertTrue(shown.contains("快充数据线"));
		assertFalse(shown.contains("品牌保温杯"));

		SingleFragmentActivity detail = itemFrom(search, "卡通钥匙扣");
		waitForHtml(detail, R.id.webView, "<p>可爱卡通造型</p>");
		click(detail, R.id.buyBtn);
		SingleFragmentActivity confirm = follow();
		waitForText(confirm, "收件人：张三");
		click(confirm, R.id.submitOrderBtn);
		SingleFragmentActivity pay = follow();
		click(pay, R.id.submitOrderBtn);
		click(waitForDialog("确认支付？"), R.id.cancle); // 确定
		Dialog done = waitForDialog("兑换成功");
		assertEquals("兑换成功", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());

		assertEquals(coins - 10, coinsOf(MOBILE));
		JsonObject deal = lastDeal(MOBILE);
		assertEquals("卡通钥匙扣", deal.get("name").getAsString());
		assertEquals("10", deal.get("payCoin").getAsString());
		assertEquals("2", deal.get("status").getAsString());
		assertEquals("张三", deal.get("receiverName").getAsString());
	}

	@Test
	public void tooFewCoinsOfferARechargeInsteadOfAnOrder() {
		signInWithCoins();
		int deals = server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size();
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity detail = itemFrom(categoryFromHome(R.id.richBtn, "平板电脑"), "平板电脑");
		click(detail, R.id.buyBtn);
		click(waitForDialog("充值金币"), R.id.confirm);
		SingleFragmentActivity recharge = follow();
		assertTrue(fragmentOf(recharge) instanceof WeDeRechargeCenterFragment);
		assertEquals(deals, server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size());
		assertEquals(coins, coinsOf(MOBILE));
	}

	@Test
	public void theBannersOpenTheAdPageAndAShopsGoodsToBuy() {
		signIn();
		SingleFragmentActivity home = open(HomeHuanGouFragment.class);
		final ViewGroup banners = (ViewGroup) home.findViewById(R.id.adItemList);
		waitUntil("the banners", new Callable<Boolean>() {
			public Boolean call() {
				return pages(banners) != null && pages(banners).getChildCount() > 0;
			}
		});
		pages(banners).getChildAt(0).performClick(); // the first banner: 金币怎么赚, a web ad
		SingleFragmentActivity ad = follow();
		assertTrue(fragmentOf(ad) instanceof AdWebViewFragment);
		waitForPage(ad, R.id.webview, "每消费1元返0.5金币");

		pages(banners).getChildAt(1).performClick(); // 双人火锅套餐, a goods ad (Detail_sh_sp)
		SingleFragmentActivity item = follow();
		waitForText(item, "双人火锅套餐");
		click(item, R.id.buyBtn);
		SingleFragmentActivity confirm = follow();
		waitForViewText(confirm, R.id.totalPayAmount, "168.00元");
		click(confirm, R.id.submitOrderBtn);
		waitForDialog("下单成功");
		assertEquals("双人火锅套餐", lastDeal(MOBILE).get("name").getAsString());
		assertEquals("168", lastDeal(MOBILE).get("payMoney").getAsString());
	}

	// ---- helpers

	/** The seed user, signed in, with the coin balance the start stores (StartActivity.initCoinData). */
	private static void signInWithCoins() {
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
		clickRow(search, R.id.listView, goods);
		SingleFragmentActivity detail = follow();
		waitForText(detail, "换购价格");
		return detail;
	}

	private static ViewGroup pages(ViewGroup banners) {
		View pager = banners.findViewById(R.id.view_pager);
		return (ViewGroup) pager;
	}
}
