/*
 * Robolectric tests of the exchange-buy tab. Tapping a category button opens a search of its
 * goods, and a goods detail leads through confirm and pay screens to an order. Banners open either
 * a web ad or a goods to buy. Results are checked on the server through the user's coin balance
 * and the last row of deals. Some buttons do nothing until the tab's data arrives, so helpers
 * repeat the click inside waitUntil. Tests that reshape the goods or goodsTypes tables restore
 * them in place in a finally block.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.AdWebViewFragment;
import com.selbevik.ihg.ui.fragment.HomeHuanGouFragment;
import com.selbevik.ihg.ui.fragment.WeDeRechargeCenterFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 13: the exchange-buy tab, goods for gold coins, and its ad banners. */
public class HuanGouJobTest extends AppTestCase {

	@Test
	public void exchangesATenCoinGoodsFromItsCategory() {
		// Sets the stored balance from the server before buying with coins.
		signInWithCoins();
		int coins = coinsOf(MOBILE);
		// The ten-coin category lists its goods, but not a goods of another category.
		SingleFragmentActivity search = categoryFromHome(R.id.tenyuanBtn, "卡通钥匙扣");
		String shown = textOf(search);
		assertTrue(shown.contains("快充数据线"));
		assertFalse(shown.contains("品牌保温杯"));

		SingleFragmentActivity detail = itemFrom(search, "卡通钥匙扣");
		waitForPage(detail, R.id.webView, "<p>可爱卡通造型</p>");
		click(detail, R.id.buyBtn);
		SingleFragmentActivity confirm = follow();
		waitForText(confirm, "收件人：张三");
		click(confirm, R.id.submitOrderBtn);
		SingleFragmentActivity pay = follow();
		click(pay, R.id.submitOrderBtn);
		click(waitForDialog("确认支付？"), R.id.cancle); // 确定
		Dialog done = waitForDialog("兑换成功");
		// The success dialog's title names the exchange.
		assertEquals("兑换成功", ((TextView) done.findViewById(R.id.dialog_title)).getText().toString());

		// The 10-coin price is taken from the balance. The new deal records the goods, that price,
		// status 2 and the receiver shown on the confirm screen.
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
		// Deals are counted first, so the later check proves no order was made.
		int deals = server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size();
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity detail = itemFrom(categoryFromHome(R.id.richBtn, "平板电脑"), "平板电脑");
		click(detail, R.id.buyBtn);
		// The balance is short for this goods, so buying offers a recharge; confirming opens the
		// recharge centre.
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
				// The pager is built after the banners' answer, so a missing pager and an empty
				// one both mean not yet.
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
		// This goods is paid in money, so the deal records payMoney 168, matching the confirm
		// total.
		assertEquals("168", lastDeal(MOBILE).get("payMoney").getAsString());
	}

	@Test
	public void pullingUpAfterAFullFirstPageLoadsTheNext() {
		List<JsonObject> goods = server.table("goods");
		List<JsonObject> seed = new ArrayList<JsonObject>(goods);
		// Twelve copies of the row at index 10 make the zone long enough for a second page.
		for (int i = 1; i <= 12; i++) {
			JsonObject more = seed.get(10).deepCopy(); // 香薰蜡烛, of 精品专区
			more.addProperty("itemId", String.valueOf(500 + i));
			more.addProperty("itemName", "香薰蜡烛" + i);
			goods.add(more);
		}
		try {
			SingleFragmentActivity home = open(HomeHuanGouFragment.class);
			final ListView list = (ListView) home.findViewById(R.id.listView);
			waitUntil("the first page less the brand and top slots' goods", new Callable<Boolean>() {
				public Boolean call() {
					// 16 rows once the first page is in, with the brand and top slots' goods taken
					// out.
					return goodsListed(list) == 16;
				}
			});
			list.performItemClick(list.getChildAt(0), 0, 0); // the header
			assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

			pullUp(home, R.id.msgListLayout);
			waitUntil("the second page", new Callable<Boolean>() {
				public Boolean call() {
					// The second page adds three, making 19.
					return goodsListed(list) == 19;
				}
			});
		} finally {
			goods.clear();
			goods.addAll(seed);
		}
	}

	@Test
	public void oneGoodsBesideTheBrandsFillsTheFirstTopSlotOnly() {
		List<JsonObject> goods = server.table("goods");
		List<JsonObject> seed = new ArrayList<JsonObject>(goods);
		goods.clear();
		for (JsonObject g : seed) { // of the goods for coins, the two brands' and 卡通钥匙扣 only
			String id = g.get("itemId").getAsString();
			if (!"1".equals(g.get("payType").getAsString()) || id.equals("101") || id.equals("102") || id.equals("104")) {
				goods.add(g);
			}
		}
		try {
			final SingleFragmentActivity home = open(HomeHuanGouFragment.class);
			waitUntil("the first top slot", new Callable<Boolean>() {
				public Boolean call() {
					// Clicked on every check because the slot starts nothing until the goods
					// arrive; peek leaves the started activity for follow to take.
					click(home, R.id.list01Btn);
					return shadowOf(home.getApplication()).peekNextStartedActivity() != null;
				}
			});
			waitForText(follow(), "卡通钥匙扣");
			// With only one goods, the second slot stays empty and its tap starts nothing.
			click(home, R.id.list02Btn);
			assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
		} finally {
			goods.clear();
			goods.addAll(seed);
		}
	}

	/** A zone that the server's categories lack opens the search on all goods. */
	@Test
	public void aZoneTheServerLacksShowsAllGoods() {
		List<JsonObject> types = server.table("goodsTypes");
		// Index 4 is removed and later put back at the same index, so the table's order survives.
		JsonObject rich = types.remove(4); // 土豪专区
		try {
			SingleFragmentActivity search = categoryFromHome(R.id.richBtn, "卡通钥匙扣");
			waitForText(search, "平板电脑");
			// The category button then reads the label for all goods.
			assertEquals("全部", ((TextView) search.findViewById(R.id.categoryBtn)).getText().toString());
		} finally {
			types.add(4, rich);
		}
	}

	// ---- helpers

	/** The goods the tab's list holds, drawn or not (its header left out). */
	private static int goodsListed(ListView list) {
		// Before the first answer there is no adapter, which counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The seed user, signed in, with the coin balance the start stores (StartActivity.initCoinData). */
	private static void signInWithCoins() {
		signIn();
		// The server's balance is read as a string to match what the preferences store.
		App.sPreferences.setCoinBalance(server.user(MOBILE).get("coinBalance").getAsString());
	}

	/** Opens the tab and taps a category (it does nothing until the categories have come); answers its goods. */
	private static SingleFragmentActivity categoryFromHome(final int categoryButton, String goods) {
		final SingleFragmentActivity home = open(HomeHuanGouFragment.class);
		waitUntil("the categories", new Callable<Boolean>() {
			public Boolean call() {
				// The click is repeated until the category starts a screen; peek keeps that screen
				// queued so follow can take it.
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
		// The price label shows once the detail's answer has arrived.
		waitForText(detail, "换购价格");
		return detail;
	}

	private static ViewGroup pages(ViewGroup banners) {
		// The pager may be missing until the banners are built, in which case null is returned.
		View pager = banners.findViewById(R.id.view_pager);
		return (ViewGroup) pager;
	}
}
