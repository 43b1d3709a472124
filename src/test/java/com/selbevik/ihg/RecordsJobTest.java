package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.server.RecordEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeWedeFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommentDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommentFragment;
import com.selbevik.ihg.ui.fragment.WeDeConsumeOrdersFragment;
import com.selbevik.ihg.ui.fragment.WeDeOrdersFragment;
import com.selbevik.ihg.ui.fragment.WeDePeddingCommentFragment;
import com.selbevik.ihg.ui.fragment.WeDeResponceCommentFragment;
import com.selbevik.ihg.ui.fragment.WeDeYunGouRecordsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

/** Issue 18: my orders, my draw records, order comments and feedback. */
public class RecordsJobTest extends AppTestCase {
	/** Seed user 王五, whose 双人电影票 is the seed's completed deal, not yet commented. */
	private static final String WANG = "13700137000";
	/** Seed user 李四, who has no deals or feedback of his own. */
	private static final String LI = "13900139000";
	@Test
	public void myOrdersAndDrawRecordsListWhatWasBought() {
		signIn();
		String dealId = paidDeal();
		buyShares("4", 2); // 空气净化器, period 1: the seed holds shares 10000000-10000009

		SingleFragmentActivity orders = open(WeDeOrdersFragment.class);
		waitForText(orders, "单人午餐");
		assertTrue(textOf(orders).contains("已支付"));
		assertTrue(textOf(orders).contains("现金48.00元"));
		ListView list = (ListView) orders.findViewById(R.id.listView);
		// The first row must be the paid deal, whose detail is checked next.
		list.performItemClick(list.getChildAt(0), 0, 0);
		SingleFragmentActivity detail = follow();
		waitForText(detail, "订单状态：已支付");
		click(orders, R.id.radio_button3); // 云购记录
		waitForText(orders, "[第1期] 空气净化器");

		// 待付款 (payType "2"): the unpaid tab leaves the paid deal out, the paid tab holds it
		WeDeConsumeOrdersFragment.setPayType("2");
		SingleFragmentActivity consume = open(WeDeConsumeOrdersFragment.class);
		final ListView consumed = (ListView) consume.findViewById(R.id.listView);
		// Waits for the adapter itself, because an empty list shows no text to wait for.
		waitUntil("the unpaid tab loaded", new Callable<Boolean>() {
			public Boolean call() {
				return consumed.getAdapter() != null;
			}
		});
		assertEquals(0, consumed.getAdapter().getCount());
		click(consume, R.id.radio_button2);
		waitForText(consume, "单人午餐");
		// Status "2" is what the cash payment left on the deal.
		assertEquals("2", deal(dealId).get("status").getAsString());

		SingleFragmentActivity records = open(WeDeYunGouRecordsFragment.class);
		waitForText(records, "[第1期] 空气净化器");
		((ListView) records.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		SingleFragmentActivity numbers = follow();
		// The seed holds 10000000-10000009, so the two shares bought here are 10000010 and
		// 10000011. No number on either side may show.
		waitForText(numbers, "10000011");
		String text = textOf(numbers);
		assertTrue(text, text.contains("10000010") && !text.contains("10000009") && !text.contains("10000012"));
		// 80 shares, 10 held by the seed plus 2 bought here makes 12 sold, leaving 68.
		assertEquals("68", textOf(numbers, R.id.balenceNo)); // of 80, 12 sold

		final ListView recordList = (ListView) records.findViewById(R.id.listView);
		((RadioGroup) records.findViewById(R.id.selectTypeGroup)).getChildAt(1).performClick(); // 中奖记录
		// The adapter already exists from the first tab, so the wait is for its count to drop to
		// 0.
		waitUntil("no lucky records", new Callable<Boolean>() {
			public Boolean call() {
				return recordList.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void aCompletedDealIsCommentedFromItsTabNeedingStarsAndShowsInTheGoodsComments() {
		signInAs(WANG, "111111");
		final String dealId = "1"; // the seed's completed 双人电影票 of 王五
		ActivityController<SingleFragmentActivity> pending = openController(WeDePeddingCommentFragment.class);
		waitForText(pending.get(), "双人电影票");
		click(open(HomeWedeFragment.class), R.id.obligationLayout); // 消费订单
		SingleFragmentActivity orders = follow();
		letRequestsEnd(); // the 待支付 tab's loads, which would otherwise answer over the next tab
		click(orders, R.id.radio_button3); // 待评价
		clickRow(orders, R.id.listView, "双人电影票");
		SingleFragmentActivity comment = follow();
		assertTrue(fragmentOf(comment) instanceof WeDeCommentDetailFragment);
		click(comment, R.id.btnRight); // 保存
		waitForToast("请点选星级评价。");
		// With no star picked, nothing reaches the server.
		assertNull(server.area(RecordEndpoints.class).comment(dealId));

		LinearLayout stars = (LinearLayout) comment.findViewById(R.id.ratingLayout);
		// Star 5 and then star 4 must leave exactly the first four checked, so a lower pick clears
		// the higher stars.
		stars.getChildAt(4).performClick(); // 5星
		stars.getChildAt(3).performClick(); // back to 4星
		for (int i = 0; i < stars.getChildCount(); i++) {
			assertEquals("star " + (i + 1), i < 4, ((CheckBox) stars.getChildAt(i)).isChecked());
		}
		type(comment, R.id.commentText, "四星，分量足");
		click(comment, R.id.btnRight);
		waitUntil("the comment stored", new Callable<Boolean>() {
			public Boolean call() {
				return server.area(RecordEndpoints.class).comment(dealId) != null;
			}
		});
		JsonObject stored = server.area(RecordEndpoints.class).comment(dealId);
		assertEquals("4", stored.get("fraction").getAsString());
		// Goods 204 is the goods of deal 1, and its comment list is opened below.
		assertEquals("204", stored.get("goodsId").getAsString());
		// Resuming reloads the pending list, where the commented deal must now be gone.
		pending.pause().resume(); // back on the list of deals waiting for their comment
		waitForTextGone(pending.get(), "双人电影票");

		WeDeCommentFragment.setItemId("204"); // as the goods screen opens its comments
		SingleFragmentActivity comments = open(WeDeCommentFragment.class);
		waitForText(comments, "四星，分量足");
		View first = ((ListView) comments.findViewById(R.id.listView)).getChildAt(0);
		assertEquals("4", ((TextView) first.findViewById(R.id.itemRate)).getText().toString());

		SingleFragmentActivity again = openComment(dealId);
		((LinearLayout) again.findViewById(R.id.ratingLayout)).getChildAt(0).performClick();
		click(again, R.id.btnRight);
		waitForToast("该订单已评价");
	}

	@Test
	public void feedbackAddedShowsInTheListAndItsDetail() {
		signIn();
		SingleFragmentActivity list = open(WeDeResponceCommentFragment.class);
		click(list, R.id.btnRight); // +
		SingleFragmentActivity add = follow();
		click(add, R.id.btnRight); // 保存
		waitForToast("请选择反馈类型");
		((RadioGroup) add.findViewById(R.id.radioButtonGroup)).getChildAt(1).performClick(); // 使用问题
		click(add, R.id.btnRight);
		waitForToast("请输入反馈意见");
		type(add, R.id.commentText, "订单列表加载太慢");
		click(add, R.id.btnRight);
		waitForToast("提交成功");
		// Read straight from the test server's feedback rows for this user.
		List<JsonObject> stored = server.area(RecordEndpoints.class).rowsOf("feedback", userIdOf(MOBILE));
		assertEquals(1, stored.size());
		// The second radio button, 使用问题, is stored as type "2".
		assertEquals("2", stored.get(0).get("type").getAsString());

		SingleFragmentActivity again = open(WeDeResponceCommentFragment.class);
		waitForText(again, "订单列表加载太慢");
		assertTrue(textOf(again).contains("使用问题"));
		((ListView) again.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		SingleFragmentActivity detail = follow();
		waitForText(detail, "订单列表加载太慢");
		String text = textOf(detail);
		assertTrue(text, text.contains("使用问题") && text.contains("待处理") && text.contains("等待处理"));
	}

	@Test
	public void orderListsPulledDownAfterASecondPageShowTheFirstPageAgain() {
		signInAs(LI, "654321");
		// 21 deals is one more than a page of 20, so the second page holds exactly one row.
		sendTimes(21, "submitDeal.html", "goodsId", "202", "requestNumber", "1"); // 单人午餐, left unpaid
		assertSecondPageThenFirstAgain(open(WeDeOrdersFragment.class));
		WeDeConsumeOrdersFragment.setPayType("2");
		assertSecondPageThenFirstAgain(open(WeDeConsumeOrdersFragment.class)); // its 待支付 tab
	}

	@Test
	public void feedbackPagesAddUpAFailedPageIsAskedAgainAndAPullDownOrAReturnShowsTheFirstPageAgain() {
		signInAs(LI, "654321");
		sendTimes(21, "addCommentList.html", "type", "1", "contents", "希望增加夜间模式");
		ActivityController<SingleFragmentActivity> screen = openController(WeDeResponceCommentFragment.class);
		ListView list = (ListView) screen.get().findViewById(R.id.listView);
		waitForRows(list, 20);
		letRequestsEnd(); // the first page is asked for twice as the screen opens
		// A path that does not exist makes the next request fail; finally restores the root so
		// that later pulls reach the server.
		System.setProperty("ihg.server", server.rootUrl() + "gone/"); // the second page's request fails
		try {
			pullUp(screen.get(), R.id.msgListLayout);
			letRequestsEnd();
		} finally {
			System.setProperty("ihg.server", server.rootUrl());
		}
		// The failed page was not counted, so this pull asks for page two again, not page three.
		pullUp(screen.get(), R.id.msgListLayout); // asks for the second page again
		waitForRows(list, 21);
		screen.pause().resume(); // back from a feedback's detail
		// A return reloads from the first page: 20 rows, not 21.
		waitForRows(list, 20);
		assertSecondPageThenFirstAgain(screen.get());
	}

	/** A list of 21 rows: 20, 21 once pulled up, and the first 20 again once pulled down. */
	private void assertSecondPageThenFirstAgain(SingleFragmentActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		waitForRows(list, 20);
		// Lets the requests sent on opening end, so a late first-page answer cannot land over the
		// second page.
		letRequestsEnd();
		pullUp(screen, R.id.msgListLayout);
		waitForRows(list, 21);
		((PullToRefreshLayout) screen.findViewById(R.id.msgListLayout)).autoRefresh();
		waitForRows(list, 20);
	}

	// ---- the purchases, the short way through the app's screens (ShopOrderJobTest and DrawJobTest cover them)

	/** The id of the seed user's deal of 单人午餐, bought and paid by cash (the cash pays for one only). */
	private static String paidDeal() {
		payByCash(placeOrder(confirmScreenFor("1", "单人午餐")), "余额50.0元");
		waitForToast("恭喜，现金余额支付成功！");
		// Clears the started activities so the caller's next follow() finds its own screen and not
		// this deal's detail.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return lastDeal(MOBILE).get("id").getAsString();
	}

	/** Buys shares of a draw item's open period from its detail screen. */
	private static void buyShares(String itemId, int shares) {
		final SingleFragmentActivity detail = openDetail(itemId);
		waitUntil("the item loaded", new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty name shows the item has loaded before buying.
				return textOf(detail, R.id.itemName).length() > 0;
			}
		});
		buy(detail, shares);
		waitUntil("the shares bought", new Callable<Boolean>() {
			public Boolean call() {
				// The first started activity marks the purchase done; it is cleared right after.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Opens the comment screen for a deal as the 待评价 tab of the order list does. */
	private static SingleFragmentActivity openComment(String dealId) {
		WeDeCommentDetailFragment.setXiaoFeiOrderConfirmObject(new XiaoFeiOrderConfirmObject(dealId));
		return open(WeDeCommentDetailFragment.class);
	}

	private static JsonObject deal(String id) {
		for (JsonObject d : server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE))) {
			if (id.equals(d.get("id").getAsString())) {
				return d;
			}
		}
		// Fails the test instead of returning null.
		throw new AssertionError("no deal " + id);
	}
}
