/*
 * Drives the shop-centre screens of one city end to end under Robolectric, using AppTestCase's
 * helpers (follow, clickRow, waitForText, openDetail and others). Before each test the city is set
 * in the app's preferences. openCentres then starts the main tab activity, waits for the home tab
 * to load and taps through to the centre list, and each test follows the started screens from
 * there. The tests cover district, area and category filters, a centre's own shops, draw items and
 * map, its HTML activity page and the image viewer. The last test earns coins at one of a centre's
 * shops and spends them on that centre's draw item.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.WeDeCoinRecordsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

/** Issue 11: shop centres, their shops and draw items, the map and the image viewer. */
public class ShopCenterJobTest extends AppTestCase {

	/**
	 * Runs before every test, so the screens read 广州市 (440100) from the preferences before any of
	 * them is opened.
	 */
	@Before
	public void cityFromThePreferences() {
		App.sPreferences.setCityName("广州市");
		App.sPreferences.setCityCode("440100");
	}

	/**
	 * A district and then an area narrow the list, and 全部类别 keeps the whole district. A category
	 * narrows the same result further and is kept when the district changes. A district without a
	 * centre of that category shows the search_fail text and none of the earlier rows.
	 */
	@Test
	public void centresFilterByDistrictAndByCategory() {
		SingleFragmentActivity centres = openCentres();
		assertTrue(textOf(centres).contains("北京路联合商城"));

		clickInFragment(centres, R.id.locationBtn);
		clickRow(centres, R.id.distictListView, "天河区");
		clickRow(centres, R.id.busEreaListView, "全部类别");
		// Waiting for a row to vanish shows that the filtered list has arrived; checking the other
		// rows earlier could pass on the old list.
		waitForTextGone(centres, "北京路联合商城");
		assertTrue(textOf(centres).contains("天河星汇广场"));
		assertTrue(textOf(centres).contains("珠江新城时尚天地"));

		clickInFragment(centres, R.id.categoryBtn);
		clickRow(centres, R.id.categoryListView, "商业街区");
		waitForTextGone(centres, "天河星汇广场");
		assertTrue(textOf(centres).contains("珠江新城时尚天地"));

		clickInFragment(centres, R.id.locationBtn);
		clickRow(centres, R.id.distictListView, "越秀区");
		clickRow(centres, R.id.busEreaListView, "全部类别"); // no street block there
		// The text is read from resources, so the check follows that string wherever it is
		// defined.
		waitForText(centres, centres.getString(R.string.search_fail));
		assertFalse(textOf(centres).contains("珠江新城时尚天地"));
	}

	/**
	 * Choosing 附近 in the district list drops the area filter chosen before, so centres of other
	 * districts come back.
	 */
	@Test
	public void nearbyAfterAnAreaShowsEveryCentreAgain() {
		SingleFragmentActivity centres = openCentres();
		clickInFragment(centres, R.id.locationBtn);
		clickRow(centres, R.id.distictListView, "天河区");
		clickRow(centres, R.id.busEreaListView, "珠江新城");
		waitForTextGone(centres, "天河星汇广场");

		clickInFragment(centres, R.id.locationBtn);
		clickRow(centres, R.id.distictListView, "附近");
		waitForText(centres, "北京路联合商城");
		assertTrue(textOf(centres).contains("天河星汇广场"));
	}

	/**
	 * A centre's screen lists only the shops and draw items that belong to it. Rows of other
	 * places, such as 潮流服饰 and 智能手机 64G, must be missing from the centre screen and from the full
	 * lists opened from it. Its map is centred on the centre's coordinates.
	 */
	@Test
	public void aCentreShowsItsOwnShopsAndDrawItemsAndItsMap() {
		SingleFragmentActivity centres = openCentres();
		clickRow(centres, R.id.listView, "天河星汇广场");
		SingleFragmentActivity centre = follow();
		waitForText(centre, "天河星汇广场");
		waitForText(centre, "星光影城");
		waitForText(centre, "星汇广场购物卡100元");
		String shown = textOf(centre);
		assertTrue(shown, shown.contains("茶点小馆") && shown.contains("星光影城观影年卡"));
		assertFalse(shown.contains("潮流服饰"));
		assertFalse(shown.contains("智能手机 64G"));
		// two kinds of shops are too few for the centre's category row
		assertEquals(View.GONE, centre.findViewById(R.id.categoryLayout).getVisibility());

		// The same centre activity is clicked again after each follow, as it stays open under the
		// screen each click starts.
		clickInFragment(centre, R.id.shopListLayout);
		SingleFragmentActivity shops = follow();
		waitForText(shops, "茶点小馆");
		assertTrue(textOf(shops).contains("星光影城"));
		assertFalse(textOf(shops).contains("潮流服饰"));

		clickInFragment(centre, R.id.shopZeroGouLayout);
		SingleFragmentActivity drawItems = follow();
		waitForText(drawItems, "星光影城观影年卡");
		assertTrue(textOf(drawItems).contains("星汇广场购物卡100元"));
		assertFalse(textOf(drawItems).contains("智能手机 64G"));

		clickInFragment(centre, R.id.shopAddressLayout);
		SingleFragmentActivity map = follow();
		assertEquals("天河星汇广场", textOf(map, R.id.txtTitle));
		assertEquals("天河星汇广场", textOf(map, R.id.name));
		// The map view is the first child of mapLayout, and its centre must match to within 1e-6
		// degrees.
		MapGLSurfaceView mapView = (MapGLSurfaceView) ((FrameLayout) map.findViewById(R.id.mapLayout)).getChildAt(0);
		assertEquals(23.1325, mapView.getCenter().getLatitude(), 1e-6);
		assertEquals(113.3271, mapView.getCenter().getLongitude(), 1e-6);
	}

	/**
	 * No wait comes after follow, so the category tap lands before the centre's data and gives the
	 * toast instead of a list.
	 */
	@Test
	public void aCategoryTappedBeforeTheCentreHasComeIsNotOfferedYet() {
		SingleFragmentActivity centres = openCentres();
		clickRow(centres, R.id.listView, "天河星汇广场");
		SingleFragmentActivity centre = follow();
		clickInFragment(centre, R.id.shopcenter_catetBtn);
		waitForToast("您好，正在努力完善中");
	}

	/**
	 * Opens the item's description page, then the centre's activity page, then the item's page
	 * again. Both show in a web view, and the title must switch back to yun_guo_image_detail, so
	 * the centre's page leaves nothing behind for the item's.
	 */
	@Test
	public void aCentresActivityPageIsItsOwnHtmlAfterAnItemsDescription() {
		click(openDetail("8"), R.id.ricText);
		waitForPage(follow(), R.id.webview, "星汇广场购物卡100元：每期凑满份数即开奖。");

		SingleFragmentActivity centres = openCentres();
		clickRow(centres, R.id.listView, "天河星汇广场");
		SingleFragmentActivity centre = follow();
		waitForText(centre, "星光影城");
		clickInFragment(centre, R.id.shopDescShopCenterSalseLayout);
		SingleFragmentActivity page = follow();
		// The centre's HTML comes through as given, followed by an image at full width.
		waitForPage(page, R.id.webview, "<p>天河星汇广场本月活动：购物满300元送停车券。</p><img width='100%'");

		click(openDetail("8"), R.id.ricText);
		// Opening the item again must bring back the item page's own title, not the centre's.
		assertEquals(page.getString(R.string.yun_guo_image_detail), textOf(follow(), R.id.txtTitle));
	}

	/**
	 * The centre's icon opens a viewer over one picture, titled 1/1. An item's banner opens one
	 * over its two pictures, titled 1/2, and paging to the second picture must change the title to
	 * 2/2.
	 */
	@Test
	public void anImageOpensInTheViewerAndPagesToTheNext() {
		SingleFragmentActivity centres = openCentres();
		clickRow(centres, R.id.listView, "天河星汇广场");
		SingleFragmentActivity centre = follow();
		waitForText(centre, "星汇广场购物卡100元");

		clickInFragment(centre, R.id.shopCenterIcon);
		SingleFragmentActivity icon = follow();
		assertEquals("1/1", textOf(icon, R.id.txtTitle));

		clickRow(centre, R.id.shopCenterZeroGouListView, "星汇广场购物卡100元");
		final SingleFragmentActivity item = follow();
		// The banner's pages appear only after the item's pictures load, so a first child is
		// waited for before it is clicked.
		waitUntil("the item's pictures", new Callable<Boolean>() {
			public Boolean call() {
				ViewPager banner = (ViewPager) item.findViewById(R.id.view_pager);
				return banner != null && banner.getChildCount() > 0;
			}
		});
		ViewPager banner = (ViewPager) item.findViewById(R.id.view_pager);
		banner.getChildAt(0).performClick();
		SingleFragmentActivity viewer = follow();
		TextView title = (TextView) viewer.findViewById(R.id.txtTitle);
		assertEquals("1/2", title.getText().toString());
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.vp_myImg);
		// Each viewer page holds a PhotoView, the photoview library's zoomable image view.
		assertTrue(pages.getChildAt(0).findViewById(R.id.photo) instanceof PhotoView);
		pages.setCurrentItem(1);
		// The page change runs through the main looper, so the looper is idled before the title is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", title.getText().toString());
	}

	/**
	 * A user with cash 100 and no coins pays for 早茶四件套 at one of the centre's shops and earns 44
	 * coins. One 10-coin share of the centre's draw item then leaves 34. The share screen must
	 * show 34 both when the user returns to it from the result and when it is opened again from
	 * the item.
	 */
	@Test
	public void aDealPaidAtACentresShopEarnsCoinsThatBuyAShareOfTheCentresDrawItem() {
		signInAs("13600136000", "222222"); // no coins, cash 100
		SingleFragmentActivity confirm = confirmScreenFor("2", "早茶四件套"); // 茶点小馆, in 天河星汇广场
		// The confirm screen promises 44 coins before ordering, and the same 44 must reach the
		// account after payment.
		assertEquals("44个", textOf(confirm, R.id.obtainGold));
		payByCash(placeOrder(confirm), "余额100.0元");
		waitForToast("恭喜，现金余额支付成功！");
		waitForText(follow(), "订单状态：已支付"); // the paid deal's detail, started with the toast
		assertEquals(44, coinsOf("13600136000"));
		waitForText(open(WeDeCoinRecordsFragment.class), "消费获得金币");

		SingleFragmentActivity centres = openCentres();
		clickRow(centres, R.id.listView, "天河星汇广场");
		SingleFragmentActivity centre = follow();
		clickRow(centre, R.id.shopCenterZeroGouListView, "星汇广场购物卡100元");
		// followController keeps the controller, so the item screen can later be stopped and
		// brought back as on a real return.
		ActivityController<SingleFragmentActivity> drawItemScreen = followController();
		SingleFragmentActivity drawItem = drawItemScreen.get();
		waitForText(drawItem, "第2期星汇广场购物卡100元");
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a finger opens it
		click(drawItem, R.id.submitYunguoBtn);
		ActivityController<SingleFragmentActivity> shareScreen = followController();
		// The item screen is paused and stopped as the share screen covers it, so its later
		// restart is a real return.
		drawItemScreen.pause().stop();
		SingleFragmentActivity share = shareScreen.get();
		// The balance arrives from the server and is waited for. The count starts at 1 and one
		// share costs 10 coins.
		waitForViewText(share, R.id.specialCoinBalance, "44金币");
		assertEquals("1", textOf(share, R.id.buyNumber)); // untouched
		assertEquals("10", textOf(share, R.id.priceCoin));
		click(share, R.id.submitYunguoBtn);
		// The dialog is found by its message, and its 確定 button is clicked among the window's
		// views; the result screen starts only after that.
		clickButton(waitForDialog("是否参加0购").getWindow().getDecorView(), "确定");
		SingleFragmentActivity result = followWhenStarted();
		waitForText(result, "恭喜！参与0购成功！");
		// 44 - 10 = 34, one share at 10 coins.
		assertEquals(34, coinsOf("13600136000"));

		// 继续0购 back to the share screen, then back to the item and to a share screen again: the centre's coins count
		shareScreen.pause().stop();
		// 继续0购 returns to the stopped share screen, brought back through restart, start and
		// resume. It must now show 34, not the 44 it first showed.
		click(result, R.id.continueYunguoBtn);
		shareScreen.restart().start().resume();
		waitForViewText(share, R.id.specialCoinBalance, "34金币");
		shareScreen.pause().stop().destroy();
		// Back on the item, a new share screen must also read 34.
		drawItemScreen.restart().start().resume();
		click(drawItem, R.id.submitYunguoBtn);
		waitForViewText(follow(), R.id.specialCoinBalance, "34金币");
	}

	/** The centres of the city, opened from the home tab's "shop centres" row. */
	private static SingleFragmentActivity openCentres() {
		// The home tab is an activity hosted by MainTabActivity's local activity manager, so it is
		// taken from there rather than followed. Its count and a centre's name are waited for
		// before the centres row is tapped.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity home = tabs.getLocalActivityManager().getCurrentActivity();
		waitForText(home, "全部3家");
		waitForText(home, "北京路联合商城");
		clickInFragment(home, R.id.shoppingCenterLayout);
		SingleFragmentActivity centres = follow();
		waitForText(centres, "天河星汇广场");
		return centres;
	}
}
