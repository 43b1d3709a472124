package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.server.DrawEndpoints;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeYunGuoFragment;
import com.selbevik.ihg.ui.fragment.YunGuoItemDetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The cloud-purchase tab: buying shares of a draw item with coins, and the draw of a full period. */
public class DrawJobTest extends AppTestCase {

	@Test
	public void buyingThreeSharesRaisesTheAttendanceListsThePurchaseAndTakesTheCoins() {
		signIn();
		int coins = coins();
		SingleFragmentActivity home = open(HomeYunGuoFragment.class);
		waitForText(home, "空气净化器");
		ListView list = (ListView) home.findViewById(R.id.listView);
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof YunItemListObject && "4".equals(((YunItemListObject) row).getItemId())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		SingleFragmentActivity detail = followWhenStarted();
		waitForText(detail, "第1期空气净化器");

		SingleFragmentActivity result = buy(detail, 3);
		waitForText(result, "恭喜！参与0购成功！");
		assertTrue(textOf(result).contains("30个"));
		assertEquals(coins - 30, coins());

		click(result, R.id.checkYunguoRecordBtn);
		SingleFragmentActivity records = followWhenStarted();
		waitForText(records, "138****8000");
		assertTrue(textOf(records).contains("参与3人次"));

		SingleFragmentActivity again = open(YunGuoItemDetailFragment.class);
		waitForText(again, "第1期空气净化器");
		assertEquals("13", textOfView(again, R.id.attendanceNo));
		assertEquals("67", textOfView(again, R.id.balenceNo));
	}

	@Test
	public void buyingMoreSharesThanRemainIsRefusedAndTakesNoCoins() {
		signIn();
		int coins = coins();
		SingleFragmentActivity detail = openDetail("3");
		waitForText(detail, "第2期电饭煲");

		buy(detail, 23);
		waitForToast("本期只剩22人次，参与的次数不能超过剩余人次");
		assertEquals(coins, coins());
		SingleFragmentActivity again = openDetail("3");
		waitForText(again, "第2期电饭煲");
		assertEquals("8", textOfView(again, R.id.attendanceNo));
	}

	@Test
	public void buyingTheLastSharesDrawsThePeriodShowsItsCalculationAndOpensTheNext() {
		signIn();
		SingleFragmentActivity detail = openDetail("6");
		waitForText(detail, "第4期进口零食大礼包");
		waitForText(buy(detail, 9), "恭喜！参与0购成功！");

		JsonObject drawn = server.area(DrawEndpoints.class).drawn("6", "4");
		assertNotNull("period 4 drawn", drawn);
		String luckNo = drawn.get("luckNo").getAsString();
		// Share 10000000 is the seed's ticket of user 4, 10000001-10000009 are the nine just bought.
		assertEquals("10000000".equals(luckNo) ? "4" : "1", drawn.get("luckUserId").getAsString());

		SingleFragmentActivity next = openDetail("6");
		waitForText(next, "第5期进口零食大礼包");
		assertEquals("0", textOfView(next, R.id.attendanceNo));
		final LinearLayout periods = (LinearLayout) next.findViewById(R.id.periodLayout);
		periods.getChildAt(1).performClick();
		waitForText(next, luckNo);

		click(next, R.id.checkResultBtn);
		SingleFragmentActivity calculation = followWhenStarted();
		waitForText(calculation, "转换数据：");
		ListView records = (ListView) calculation.findViewById(R.id.listView);
		records.setSelection(records.getCount() - 1);
		waitForText(calculation, "计算结果：");
		String text = textOf(calculation);
		assertTrue(text, text.contains("%10（本商品总参与人次）"));
		assertTrue(text, text.contains(" + 10000000 = " + luckNo));
		assertTrue(text, text.contains("138****8000"));
	}

	/** Opens an item's detail as the lucky-user row does: an item of that id only. */
	private static SingleFragmentActivity openDetail(String itemId) {
		YunGuoItemDetailFragment.setYunItemListObject(new YunItemListObject(itemId));
		return open(YunGuoItemDetailFragment.class);
	}

	/** From the detail screen: joins, asks for the shares on the confirm screen and confirms. */
	private static SingleFragmentActivity buy(SingleFragmentActivity detail, int shares) {
		click(detail, R.id.submitYunguoBtn);
		final SingleFragmentActivity confirm = followWhenStarted();
		waitForText(confirm, coins() + "金币");
		type(confirm, R.id.buyNumber, String.valueOf(shares));
		click(confirm, R.id.submitYunguoBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		clickButton(dialog.getWindow().getDecorView(), "确定");
		waitUntil("the deal answered", new Callable<Boolean>() {
			public Boolean call() {
				return confirm.findViewById(R.id.submitYunguoBtn).isEnabled();
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? confirm
				: (SingleFragmentActivity) followWhenStarted();
	}

	private static <T extends Activity> T followWhenStarted() {
		waitUntil("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return follow();
	}

	private static boolean clickButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			view.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String textOfView(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	private static int coins() {
		return server.user(MOBILE).get("coinBalance").getAsInt();
	}
}
