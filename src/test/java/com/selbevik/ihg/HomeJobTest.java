package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.ShopDetailFragment;
import com.selbevik.ihg.ui.fragment.XiaoFeiSearchFragment;
import com.selbevik.ihg.ui.fragment.XiaoFeiSearchResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 10: the home tab, the city choice and the shop search. */
public class HomeJobTest extends AppTestCase {

	@Before
	public void cityFromThePreferences() {
		App.sPreferences.setCityName("广州市");
		App.sPreferences.setCityCode("440100");
		// the search result's filters are static: start from a fresh process's values
		XiaoFeiSearchResultFragment.setSearch(null);
		XiaoFeiSearchResultFragment.setDistanceCode(null);
		XiaoFeiSearchResultFragment.setSelectedBusinessTypeCode(null);
		XiaoFeiSearchResultFragment.setSelectedBusinessTypeName("类别");
	}

	@Test
	public void homeShowsTheCitysShopsADistrictAndAnotherCityOnceChosen() {
		Activity home = openHome();
		// the business types, the top centres and the draw items come in answers of their own
		waitForText(home, "美食");
		waitForText(home, "天河星汇广场");
		final ViewGroup drawItems = (ViewGroup) home.findViewById(R.id.zeroGuoLastThree);
		waitUntil("the draw items", new Callable<Boolean>() {
			public Boolean call() {
				return drawItems.getChildCount() > 0;
			}
		});
		assertEquals(6, drawItems.getChildCount());
		assertFalse(shopsListed(home).contains("海鲜酒家"));

		clickRow((AbsListView) ((ViewGroup) home.findViewById(R.id.viewpagerCategory)).getChildAt(0), "丽人");
		SingleFragmentActivity beauty = follow();
		waitForText(beauty, "美丽工坊");
		assertFalse(textOf(beauty).contains("老城火锅"));

		click(home, R.id.cityCurLayout);
		clickRow(home, R.id.distictLayout, "越秀区");
		letRequestsEnd(); // the list's answer
		assertEquals(3, shopsListed(home).size());
		assertTrue(textOf(home).contains("老城火锅"));

		click(home, R.id.cityCurLayout);
		click(home, R.id.changeCityBtn);
		SingleFragmentActivity cities = follow();
		clickRow(cities, R.id.listView, "深圳市");
		assertTrue(cities.isFinishing());
		waitForText(home, "海鲜酒家");
		waitForText(home, "福田中心汇");
		letRequestsEnd();
		assertFalse(shopsListed(home).contains("老城火锅"));
		assertEquals("440300", App.sPreferences.getCityCode());

		clickInFragment(home, R.id.jumpLingQiang);
		assertEquals(3, MainTabActivity.getInstance().getTabHost().getCurrentTab());
	}

	@Test
	public void aChangedCityIsAskedAboutAndCancellingKeepsTheLastOne() {
		App.sPreferences.setCityName("深圳市");
		App.sPreferences.setCityCode("440300");
		App.sPreferences.setLastCityName("广州市");
		App.sPreferences.setLastCityCode("440100");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Dialog question = waitForDialog("检测到您当前所在城市已改变");
		clickButton(question.getWindow().getDecorView(), "取消");

		waitForText(tabs.getLocalActivityManager().getCurrentActivity(), "老城火锅");
		assertEquals("广州市", App.sPreferences.getCityName());
		assertEquals("440100", App.sPreferences.getCityCode());
	}

	@Test
	public void searchFindsMatchingShopsFiltersByDistrictAndKeepsTheKeyword() {
		Activity home = openHome();
		clickInFragment(home, R.id.mSearchBtn);
		ActivityController<SingleFragmentActivity> searchScreen = followController();
		SingleFragmentActivity search = searchScreen.get();
		waitForText(search, "火锅");
		type(search, R.id.mSearchText, "酒");
		click(search, R.id.searchBtn);

		SingleFragmentActivity result = follow();
		waitForText(result, "江畔酒店");
		assertTrue(textOf(result).contains("海鲜酒家"));
		assertFalse(textOf(result).contains("老城火锅"));

		click(result, R.id.locationBtn);
		clickRow(result, R.id.distictListView, "越秀区");
		clickRow(result, R.id.busEreaListView, "全部");
		waitForText(result, "老城火锅");
		assertFalse(textOf(result).contains("江畔酒店"));

		clickRow(result, R.id.listView, "老城火锅");
		SingleFragmentActivity detail = follow();
		assertTrue(fragmentOf(detail) instanceof ShopDetailFragment);
		waitForText(detail, "越秀区北京路88号");

		searchScreen.pause().stop().restart().start().resume();
		assertEquals("酒", rowText(search, R.id.listView, 0));
		clickInFragment(home, R.id.mSearchBtn);
		assertEquals("酒", rowText(follow(), R.id.listView, 0));
	}

	@Test
	public void aKeywordNoShopHoldsShowsTheEmptyResult() {
		SingleFragmentActivity search = open(XiaoFeiSearchFragment.class);
		type(search, R.id.mSearchText, "理发");
		click(search, R.id.searchBtn);
		final SingleFragmentActivity result = follow();
		waitUntil("the empty result", new Callable<Boolean>() {
			public Boolean call() {
				return result.findViewById(R.id.searchfailLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(textOf(result).contains(result.getString(R.string.search_fail)));
	}

	@Test
	public void aFilterAfterPullingUpShowsItsOwnShopsOrNone() {
		Activity home = openHome();
		clickRow((AbsListView) ((ViewGroup) home.findViewById(R.id.viewpagerCategory)).getChildAt(0), "丽人");
		SingleFragmentActivity result = follow();
		waitForText(result, "美丽工坊");
		pullUp(result.findViewById(R.id.msgListLayout)); // the next page: none
		letRequestsEnd();

		click(result, R.id.categoryBtn);
		clickRow(result, R.id.categoryListView, "酒店");
		waitForText(result, "江畔酒店");
		assertFalse(textOf(result).contains("美丽工坊"));

		click(result, R.id.locationBtn);
		clickRow(result, R.id.distictListView, "越秀区");
		clickRow(result, R.id.busEreaListView, "全部"); // no hotel there
		waitForText(result, result.getString(R.string.search_fail));
		assertFalse(textOf(result).contains("江畔酒店"));
	}

	@Test
	public void pullingUpPastTheLastShopSaysThereIsNoMore() {
		Activity home = openHome();
		final ListView list = (ListView) home.findViewById(R.id.listView);
		list.setSelection(list.getCount() - 1);
		waitUntil("the list's end", new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		});
		pullUp(home.findViewById(R.id.msgListLayout));
		waitForToast("没有更多数据");
	}

	/** The home tab, opened as the app's tabs open it; returns the tab's own activity. */
	private static Activity openHome() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity home = tabs.getLocalActivityManager().getCurrentActivity();
		waitForText(home, "老城火锅");
		return home;
	}

	private static String rowText(final Activity activity, int listId, final int index) {
		final ListView list = (ListView) activity.findViewById(listId);
		waitUntil("row " + index, new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > index;
			}
		});
		return textOf(list.getChildAt(index)).trim();
	}

	/** A finger drag upwards over the view, far enough to ask the pull-to-refresh for more. */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the shops the home list holds, drawn or not (only the rows that fit are drawn). */
	private static List<String> shopsListed(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((Shop) list.getAdapter().getItem(i)).getBusinessName());
		}
		return names;
	}
}
