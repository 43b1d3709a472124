/*
 * Covers buying from a shop end to end under Robolectric: the shop screen, a goods item, the order
 * confirm screen, the pay screen and the order detail. Each outcome is checked against the test
 * server's stored deals and users. A deal's status is read as a string: "1" while unpaid, "2" once
 * paid by cash and "5" after the user cancels. The helpers at the end open a screen by first
 * handing its fragment an object through a static setter, as the app's lists do. confirmScreenFor,
 * placeOrder, payByCash and the wait helpers come from AppTestCase.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.server.OrderEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.LoginFragment;
import com.selbevik.ihg.ui.fragment.OrderConfirmFragment;
import com.selbevik.ihg.ui.fragment.OrderDetailFrament;
import com.selbevik.ihg.ui.fragment.PayConfirmFragment;
import com.selbevik.ihg.ui.fragment.ShopDetailFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommentFragment;
import com.selbevik.ihg.ui.fragment.YunGouComingPublishFragment;
import com.selbevik.ihg.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Issue 12: a shop, its goods, the consumption order and its payment. */
public class ShopOrderJobTest extends AppTestCase {
	/** Seed user 李四 (cash 200, an address of his own). */
	private static final String RICH = "13900139000";

	/**
	 * Two 单人午餐 at 48 each make 96. The deal is stored unpaid, and paying from 200 cash leaves 104,
	 * marks the deal paid and adds the 48 promised coins.
	 */
	@Test
	public void buysTwoFromTheShopAndPaysByCashBalance() {
		signInAs(RICH, "654321");
		int coins = coinsOf(RICH);
		SingleFragmentActivity confirm = confirmScreenFor("1", "单人午餐");
		type(confirm, R.id.buyNumber, "2");
		assertEquals("48个", textOf(confirm, R.id.obtainGold)); // 2 x 48 x the shop's share rate 10 x 10 x 0.5%
		SingleFragmentActivity pay = placeOrder(confirm);
		assertTrue(textOf(pay).contains("支付金额：96元"));
		// lastDeal reads the user's newest deal from the server, so the order exists before any
		// payment.
		JsonObject deal = lastDeal(RICH);
		assertEquals("96", deal.get("payMoney").getAsString());
		assertEquals("1", deal.get("status").getAsString());

		payByCash(pay, "余额200.0元");
		waitForToast("恭喜，现金余额支付成功！");
		SingleFragmentActivity detail = follow();
		waitForText(detail, "订单状态：已支付");
		// Equal indexOf and lastIndexOf mean that 订单状态 appears exactly once on the detail screen.
		assertEquals(textOf(detail).indexOf("订单状态"), textOf(detail).lastIndexOf("订单状态"));
		assertTrue(textOf(detail).contains("实际付款：96.00元"));
		assertEquals("2", lastDeal(RICH).get("status").getAsString());
		// 200 - 96 = 104.
		assertEquals(104.0, server.user(RICH).get("cashBalance").getAsDouble(), 0.001);
		// Coins are compared with the count read before ordering, so the seed's own coin count
		// need not be known.
		assertEquals(coins + 48, coinsOf(RICH));
	}

	/**
	 * With 50 cash, two lunches at 96 cannot be paid, so the deal stays at status 1 and the
	 * balance stays at 50.
	 */
	@Test
	public void tooLittleCashIsRefusedAndTheOrderStaysUnpaid() {
		signIn(); // cash 50
		SingleFragmentActivity pay = payScreenFor("单人午餐", "2");
		payByCash(pay, "余额50.0元");
		waitForToast("现金余额不够");
		assertEquals("1", lastDeal(MOBILE).get("status").getAsString());
		assertEquals(50.0, server.user(MOBILE).get("cashBalance").getAsDouble(), 0.001);
	}

	/**
	 * An empty count is caught on the confirm screen, and the user's number of deals on the server
	 * stays the same.
	 */
	@Test
	public void anEmptyCountIsRefusedBeforeAnyOrder() {
		signIn();
		int deals = server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size();
		SingleFragmentActivity confirm = confirmScreenFor("1", "单人午餐");
		type(confirm, R.id.buyNumber, "");
		click(confirm, R.id.submitOrderBtn);
		waitForToast("请输入购买数量。");
		assertEquals(deals, server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size());
	}

	/**
	 * Without a goods object the screen has no price, so submitting shows 请输入支付价格。 and no deal is
	 * created.
	 */
	@Test
	public void theConfirmScreenOpenedWithoutItsGoodsPlacesNoOrder() {
		signIn();
		int deals = server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size();
		OrderConfirmFragment.setShopItemDetailObject(null); // as in a process started again on this screen
		SingleFragmentActivity confirm = open(OrderConfirmFragment.class);
		click(confirm, R.id.submitOrderBtn);
		waitForToast("请输入支付价格。");
		assertEquals(deals, server.area(OrderEndpoints.class).rowsOf("deals", userIdOf(MOBILE)).size());
	}

	/**
	 * Rating and saving a comment from the awaiting list removes that deal once the list comes
	 * back through stop, restart and resume.
	 */
	@Test
	public void aCommentedDealLeavesTheDealsAwaitingAComment() {
		signInAs("13700137000", "111111");
		ActivityController<SingleFragmentActivity> list = openController(YunGouComingPublishFragment.class);
		clickRow(list.get(), R.id.listView, "双人电影票");
		SingleFragmentActivity comment = follow();
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
		click(comment, R.id.btnRight); // 保存
		waitForToast("评论成功");
		list.pause().stop().restart().start().resume(); // back from the comment
		waitForTextGone(list.get(), "双人电影票");
	}

	/** A user with no deal awaiting a comment is told so once, however often the list comes back. */
	@Test
	public void noDealAwaitingACommentIsSaidOnce() {
		signIn();
		ActivityController<SingleFragmentActivity> list = openController(YunGouComingPublishFragment.class);
		waitForText(list.get(), "暂无待评价订单");
		list.pause().stop().restart().start().resume();
		letRequestsEnd();
		// Split with limit -1 keeps empty ends, so text holding the phrase once gives exactly 2
		// pieces. A second copy added as the list reloads would give 3.
		assertEquals(2, textOf(list.get()).split("暂无待评价订单", -1).length);
	}

	/**
	 * Cancelling through Alipay and then WeChat both end in 支付取消 and leave the deal at status 1.
	 * The order screen can then cancel the deal, which sets status 5 and closes the screen.
	 */
	@Test
	public void alipayCancelledLeavesTheOrderUnpaidAndItCanBeCancelled() {
		signIn();
		SingleFragmentActivity pay = payScreenFor("双人火锅套餐", "1");
		click(pay, R.id.aliyPay);
		click(pay, R.id.submitPayBtn);
		waitForToast("支付取消");
		JsonObject deal = lastDeal(MOBILE);
		assertEquals("1", deal.get("status").getAsString());

		// continued from the order's screen after a fresh start (no pay type handed on yet): WeChat
		PayConfirmFragment.setPayType(null);
		// The earlier 支付取消 toast is cleared so the wait below can match only a new one.
		ShadowToast.reset();
		click(orderScreen(deal), R.id.continuePayBtn);
		SingleFragmentActivity again = follow();
		click(again, R.id.weixingPay);
		click(again, R.id.submitPayBtn);
		// WeChat payment must start WXPayEntryActivity as the next activity.
		assertTrue(followWhenStarted() instanceof WXPayEntryActivity);
		waitForToast("支付取消");
		assertEquals("1", lastDeal(MOBILE).get("status").getAsString());

		SingleFragmentActivity detail = orderScreen(deal);
		click(detail, R.id.cancelOrderBtn);
		// The dialog's confirm is the view with the id cancle.
		click(waitForDialog("确认取消订单？"), R.id.cancle); // 确定
		// The status is read only after the order screen is finishing.
		waitUntil("the order screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals("5", lastDeal(MOBILE).get("status").getAsString());
	}

	/**
	 * Buying while signed out asks whether to log in, and confirming opens the login fragment.
	 */
	@Test
	public void buyingSignedOutOffersTheLogin() {
		SingleFragmentActivity item = goodsScreen("1", "单人午餐");
		click(item, R.id.buyBtn);
		click(waitForDialog("您还未登录，是否登录"), R.id.cancle); // 登录
		SingleFragmentActivity login = follow();
		assertTrue(fragmentOf(login) instanceof LoginFragment);
	}

	/**
	 * The direct payment shows as a line on the shop, not among its goods. A bill of 100 at 95折
	 * becomes 95.00 on both the confirm and pay screens and is stored as payMoney 95.
	 */
	@Test
	public void theShopsDirectPaymentChargesTheBillAtItsDiscount() {
		signIn();
		SingleFragmentActivity shop = shopScreen();
		assertTrue(textOf(shop).contains("APP买单，尊享95折上折"));
		assertFalse(textOf(shop).contains("到店消费用APP买单")); // not among the goods
		click(shop, R.id.directBuyBtn);
		SingleFragmentActivity confirm = follow();
		type(confirm, R.id.price, "100");
		assertTrue(textOf(confirm).contains("95.00元"));
		SingleFragmentActivity pay = placeOrder(confirm);
		assertTrue(textOf(pay).contains("支付金额：95.00元"));
		assertEquals("95", lastDeal(MOBILE).get("payMoney").getAsString());
	}

	/**
	 * The phone row asks first. Its positive button starts an ACTION_CALL intent for the shop's
	 * tel: number.
	 */
	@Test
	public void theShopsPhoneIsCalledOnceConfirmed() {
		SingleFragmentActivity shop = shopScreen();
		click(shop, R.id.shopDistance);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's click runs through the main looper, which is idled before the started
		// activity is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-81230001", call.getDataString());
	}

	/**
	 * The goods screen shows its HTML detail in a web view. Its comment list holds this goods'
	 * comment and not 锅底很香.
	 */
	@Test
	public void theGoodsShowsItsDetailPageAndOnlyItsOwnComments() {
		SingleFragmentActivity item = goodsScreen("1", "单人午餐");
		waitForPage(item, R.id.webView, "<p>工作日午市套餐</p>");
		click(item, R.id.commentLayoutBtn);
		SingleFragmentActivity comments = follow();
		assertTrue(fragmentOf(comments) instanceof WeDeCommentFragment);
		waitForText(comments, "午餐实惠，上菜快");
		assertFalse(textOf(comments).contains("锅底很香"));
	}

	// ---- the way through the app: shop -> goods -> order -> payment

	private static SingleFragmentActivity shopScreen() {
		ShopDetailFragment.setShop(new Shop("1")); // 老城火锅, as the home list hands it on
		SingleFragmentActivity shop = open(ShopDetailFragment.class);
		// Waiting for a goods row ensures the shop's data has loaded before the screen is
		// returned.
		waitForText(shop, "双人火锅套餐");
		return shop;
	}

	/**
	 * Opens the confirm screen for shop 1's goods, types the count and places the order, returning
	 * the pay screen.
	 */
	private static SingleFragmentActivity payScreenFor(String goods, String count) {
		SingleFragmentActivity confirm = confirmScreenFor("1", goods);
		type(confirm, R.id.buyNumber, count);
		return placeOrder(confirm);
	}

	/** The order's screen as the unpaid order list opens it. */
	private static SingleFragmentActivity orderScreen(JsonObject deal) {
		// Only the deal's id is handed on. Waiting for 待支付 shows that the screen has loaded and
		// that the deal is still unpaid.
		OrderDetailFrament.setXiaoFeiOrderConfirmObject(new XiaoFeiOrderConfirmObject(deal.get("id").getAsString()));
		SingleFragmentActivity detail = open(OrderDetailFrament.class);
		waitForText(detail, "订单状态：待支付");
		return detail;
	}
}
