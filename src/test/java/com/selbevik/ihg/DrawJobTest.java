/*
 * Robolectric tests that drive the cloud-purchase screens against the in-process server held in
 * the inherited server field, then compare what the screens show with the server's rows and the
 * user's coin balance. Each test opens a tab or a detail screen, waits for its answers to arrive,
 * acts through clicks or typed counts, and follows the activity each action starts. Purchases made
 * here stay on the server, so later reads such as attendance counts depend on what earlier steps
 * bought. The one test that edits drawItems rows removes its added field again in a finally block.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.server.DrawEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeYunGuoFragment;
import com.selbevik.ihg.ui.fragment.YunGuoItemDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The cloud-purchase tab: buying shares of a draw item with coins, and the draw of a full period. */
public class DrawJobTest extends AppTestCase {

	@Test
	public void buyingThreeSharesRaisesTheAttendanceListsThePurchaseAndTakesTheCoins() {
		signIn();
		// The balance is read before anything is bought so that the drop can be checked after the
		// purchase.
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity home = open(HomeYunGuoFragment.class);
		waitForText(home, "空气净化器");
		ListView list = (ListView) home.findViewById(R.id.listView);
		// Rows are matched by item id rather than by position because the list can hold rows that
		// are not YunItemListObject, such as a header.
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof YunItemListObject && "4".equals(((YunItemListObject) row).getItemId())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		SingleFragmentActivity detail = followWhenStarted();
		waitForText(detail, "第1期空气净化器");

		buy(detail, 3);
		SingleFragmentActivity result = followWhenStarted();
		waitForText(result, "恭喜！参与0购成功！");
		// Three shares at 10 coins each: the result screen names 30 coins, and the balance falls
		// by exactly 30.
		assertTrue(textOf(result).contains("30个"));
		assertEquals(coins - 30, coinsOf(MOBILE));

		click(result, R.id.checkYunguoRecordBtn);
		SingleFragmentActivity records = followWhenStarted();
		waitForText(records, "138****8000");
		assertTrue(textOf(records).contains("参与3人次"));

		SingleFragmentActivity again = open(YunGuoItemDetailFragment.class);
		waitForText(again, "第1期空气净化器");
		// Attendance plus remaining shares is the period's total: 13 + 67 = 80, so the three
		// bought here raised a seed attendance of 10 to 13.
		assertEquals("13", textOf(again, R.id.attendanceNo));
		assertEquals("67", textOf(again, R.id.balenceNo));
	}

	@Test
	public void aRefreshKeepsTheFourNearestInTheGridAndTheCentresItemsOut() {
		SingleFragmentActivity home = open(HomeYunGuoFragment.class);
		ListView list = (ListView) home.findViewById(R.id.listView);
		GridView grid = (GridView) home.findViewById(R.id.zeroGuoLastFourGrid);
		waitForText(home, "空气净化器");
		List<String> listed = itemIds(list);
		List<String> nearest = itemIds(grid);
		assertEquals(3, listed.size());
		assertEquals(4, nearest.size());

		((PullToRefreshLayout) home.findViewById(R.id.msgListLayout)).autoRefresh();
		// Waiting for the refresh's answers before comparing shows that a refresh replaces the
		// rows instead of appending a second copy.
		letRequestsEnd();
		assertEquals(listed, itemIds(list));
		assertEquals(nearest, itemIds(grid));

		// Tapping position 0 must start no activity.
		list.performItemClick(list.getChildAt(0), 0, 0); // the header
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
	}

	@Test
	public void fewerThanFourItemsAllShowInTheGrid() {
		List<JsonObject> arealess = new ArrayList<JsonObject>();
		// Every item without an areaCode, other than items 1 and 2, gets one, which moves it off
		// the tab's list and leaves only those two for the grid. The touched rows are remembered
		// so the field can be removed afterwards.
		for (JsonObject item : server.table("drawItems")) {
			if (!item.has("areaCode") && !"1".equals(item.get("itemId").getAsString())
					&& !"2".equals(item.get("itemId").getAsString())) {
				arealess.add(item);
				item.addProperty("areaCode", "44010601"); // a centre's item: not on the tab's list
			}
		}
		try {
			SingleFragmentActivity home = open(HomeYunGuoFragment.class);
			final GridView grid = (GridView) home.findViewById(R.id.zeroGuoLastFourGrid);
			// The grid fills from an answer that comes later, so the test waits for both names
			// instead of asserting at once.
			waitUntil("the two items in the grid", new Callable<Boolean>() {
				public Boolean call() {
					return textOf(grid).contains("智能手机 64G") && textOf(grid).contains("蓝牙音箱");
				}
			});
			// With only two items the grid still shows both rather than needing four, and the list
			// is empty because every other item now has an area.
			assertEquals(2, itemIds(grid).size());
			assertEquals(0, itemIds((ListView) home.findViewById(R.id.listView)).size());
		} finally {
			for (JsonObject item : arealess) {
				item.remove("areaCode");
			}
		}
	}

	@Test
	public void buyingMoreSharesThanRemainIsRefusedAndTakesNoCoins() {
		signIn();
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity detail = openDetail("3");
		waitForText(detail, "第2期电饭煲");

		// Period 2 has 8 attended and 22 left, so 23 shares exceed the remainder by one and must
		// be refused before any coins move.
		buy(detail, 23);
		waitForToast("本期只剩22人次，参与的次数不能超过剩余人次");
		// The progress dialog shown while submitting has to be dismissed once the refusal arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在提交中
		assertEquals(coins, coinsOf(MOBILE));
		SingleFragmentActivity again = openDetail("3");
		waitForText(again, "第2期电饭煲");
		// Attendance stays at 8, so the refused purchase wrote nothing.
		assertEquals("8", textOf(again, R.id.attendanceNo));
	}

	@Test
	public void noCountOrACountCostingMoreCoinsThanHeldIsNotSubmitted() {
		signIn();
		int coins = coinsOf(MOBILE);
		SingleFragmentActivity detail = openDetail("4");
		waitForText(detail, "期空气净化器");
		click(detail, R.id.submitYunguoBtn);
		SingleFragmentActivity confirm = followWhenStarted();
		waitForText(confirm, coins + "金币");
		// An empty count is refused on the client with a toast.
		type(confirm, R.id.buyNumber, "");
		click(confirm, R.id.submitYunguoBtn);
		waitForToast("请输入参与人次");

		// The integer division makes this one share more than the balance covers. With 95 coins,
		// 95 / 10 + 1 = 10 shares cost 100. With 100 coins, 11 shares cost 110.
		type(confirm, R.id.buyNumber, String.valueOf(coins / 10 + 1)); // a share costs 10 coins
		click(confirm, R.id.submitYunguoBtn);
		waitForDialog("您的金币余额不足");
		assertEquals(coins, coinsOf(MOBILE));
	}

	@Test
	public void buyingTheLastSharesDrawsThePeriodShowsItsCalculationAndOpensTheNext() {
		signIn();
		SingleFragmentActivity detail = openDetail("6");
		waitForText(detail, "第4期进口零食大礼包");
		buy(detail, 9);
		waitForText(followWhenStarted(), "恭喜！参与0购成功！");

		// The server has a draw record for item 6, period 4 only if the nine shares filled the
		// period.
		JsonObject drawn = server.area(DrawEndpoints.class).drawn("6", "4");
		assertNotNull("period 4 drawn", drawn);
		String luckNo = drawn.get("luckNo").getAsString();
		// Share 10000000 is the seed's ticket of user 4, 10000001-10000009 are the nine just bought.
		assertEquals("10000000".equals(luckNo) ? "4" : "1", drawn.get("luckUserId").getAsString());

		// Reopening the item shows the next period, 5, with no attendance yet.
		SingleFragmentActivity next = openDetail("6");
		waitForText(next, "第5期进口零食大礼包");
		assertEquals("0", textOf(next, R.id.attendanceNo));
		final LinearLayout periods = (LinearLayout) next.findViewById(R.id.periodLayout);
		// Tapping the second entry of the period row must bring up the drawn period's lucky
		// number.
		periods.getChildAt(1).performClick();
		waitForText(next, luckNo);

		click(next, R.id.checkResultBtn);
		SingleFragmentActivity calculation = followWhenStarted();
		waitForText(calculation, "转换数据：");
		waitForViewText(calculation, R.id.lastBuyTime, "最后购买时间 " + drawn.get("revealTime").getAsString());
		ListView records = (ListView) calculation.findViewById(R.id.listView);
		// Selecting the last record scrolls the list to its end before the result text is waited
		// for.
		records.setSelection(records.getCount() - 1);
		waitForText(calculation, "计算结果：");
		String text = textOf(calculation);
		assertTrue(text, text.contains("%10（本商品总参与人次）"));
		// The sum shown ends with the base 10000000 and equals the lucky number the server drew.
		assertTrue(text, text.contains(" + 10000000 = " + luckNo));
		assertTrue(text, text.contains("138****8000"));
	}

	/** The ids of the draw items a list or grid of the tab holds (its header left out). */
	private static List<String> itemIds(android.widget.AdapterView<?> view) {
		// Only YunItemListObject rows are collected, so headers and other row types are skipped.
		// getCount also covers rows not yet drawn.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			Object row = view.getItemAtPosition(i);
			if (row instanceof YunItemListObject) {
				ids.add(((YunItemListObject) row).getItemId());
			}
		}
		return ids;
	}
}
