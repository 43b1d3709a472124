/*
 * Robolectric tests of the home tab as the tab activity hosts it: the shop list for the chosen
 * city and district, the business-type pages, the city chooser and the shop search with its
 * filters. The city lives in App.sPreferences and the search result's filters live in static
 * fields of XiaoFeiSearchResultFragment, so the method run before each test resets both to known
 * values. Tests that add server rows copy the table first and put its contents back in a finally
 * block, so later tests see the seed. The shop list is read through its adapter, so rows not yet
 * drawn count too.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbevik.ihg.adapter.ShopsAdapter;
import com.selbevik.ihg.entity.CityObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.CityChooseFragment;
import com.selbevik.ihg.ui.fragment.ShopDetailFragment;
import com.selbevik.ihg.ui.fragment.XiaoFeiSearchFragment;
import com.selbevik.ihg.ui.fragment.XiaoFeiSearchResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 10: the home tab, the city choice and the shop search. */
public class HomeJobTest extends AppTestCase {

	@Before
	public void cityFromThePreferences() {
		// The home tab loads the shops of this city, and several tests expect its seed shops on
		// the first screen.
		App.sPreferences.setCityName("广州市");
		App.sPreferences.setCityCode("440100");
		// the search result's filters are static: start from a fresh process's values
		XiaoFeiSearchResultFragment.setSearch(null);
		XiaoFeiSearchResultFragment.setDistrictCode(null);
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
		// Six children appear once the draw items' answer has filled the view.
		assertEquals(6, drawItems.getChildCount());
		// A shop of the other city must not be listed yet.
		assertFalse(shopsListed(home).contains("海鲜酒家"));

		// The first page of the type pager is itself a list. A tapped type opens a result screen
		// with that type's shops only.
		clickRow((AbsListView) ((ViewGroup) home.findViewById(R.id.viewpagerCategory)).getChildAt(0), "丽人");
		SingleFragmentActivity beauty = follow();
		waitForText(beauty, "美丽工坊");
		assertFalse(textOf(beauty).contains("老城火锅"));

		click(home, R.id.cityCurLayout);
		// Picking a district reloads the list with that district's three shops.
		clickRow(home, R.id.distictLayout, "越秀区");
		letRequestsEnd(); // the list's answer
		assertEquals(3, shopsListed(home).size());
		assertTrue(textOf(home).contains("老城火锅"));

		click(home, R.id.cityCurLayout);
		click(home, R.id.changeCityBtn);
		SingleFragmentActivity cities = follow();
		clickRow(cities, R.id.listView, "深圳市");
		// Choosing a city closes the chooser, and home reloads with the new city's shops and
		// centres.
		assertTrue(cities.isFinishing());
		waitForText(home, "海鲜酒家");
		waitForText(home, "福田中心汇");
		letRequestsEnd();
		assertFalse(shopsListed(home).contains("老城火锅"));
		// The choice is stored as the new city code.
		assertEquals("440300", App.sPreferences.getCityCode());

		clickInFragment(home, R.id.jumpLingQiang);
		// This button switches the tab host to tab index 3.
		assertEquals(3, MainTabActivity.getInstance().getTabHost().getCurrentTab());
	}

	@Test
	public void aChangedCityIsAskedAboutAndCancellingKeepsTheLastOne() {
		// The current city differs from the last one, which makes the start ask whether to switch.
		App.sPreferences.setCityName("深圳市");
		App.sPreferences.setCityCode("440300");
		App.sPreferences.setLastCityName("广州市");
		App.sPreferences.setLastCityCode("440100");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Dialog question = waitForDialog("检测到您当前所在城市已改变");
		clickButton(question.getWindow().getDecorView(), "取消");

		// Cancelling writes the last city back into the preferences, and home lists that city's
		// shops.
		waitForText(tabs.getLocalActivityManager().getCurrentActivity(), "老城火锅");
		assertEquals("广州市", App.sPreferences.getCityName());
		assertEquals("440100", App.sPreferences.getCityCode());
	}

	@Test
	public void searchFindsMatchingShopsFiltersByDistrictAndKeepsTheKeyword() {
		Activity home = openHome();
		clickInFragment(home, R.id.mSearchBtn);
		// The controller is kept so the search screen's lifecycle can be replayed later.
		ActivityController<SingleFragmentActivity> searchScreen = followController();
		SingleFragmentActivity search = searchScreen.get();
		waitForText(search, "火锅");
		// The keyword matches two shop names and not the hotpot shop.
		type(search, R.id.mSearchText, "酒");
		click(search, R.id.searchBtn);

		SingleFragmentActivity result = follow();
		waitForText(result, "江畔酒店");
		assertTrue(textOf(result).contains("海鲜酒家"));
		assertFalse(textOf(result).contains("老城火锅"));

		click(result, R.id.locationBtn);
		// A district, then all its business areas, narrows the result to that district's shops and
		// drops the earlier matches.
		clickRow(result, R.id.distictListView, "越秀区");
		clickRow(result, R.id.busEreaListView, "全部");
		waitForText(result, "老城火锅");
		assertFalse(textOf(result).contains("江畔酒店"));

		clickRow(result, R.id.listView, "老城火锅");
		SingleFragmentActivity detail = follow();
		assertTrue(fragmentOf(detail) instanceof ShopDetailFragment);
		waitForText(detail, "越秀区北京路88号");

		// Taking the search screen through stop and restart must keep the keyword as the first
		// history row. A freshly opened search shows it too, so the history outlives the screen.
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
		// The result arrives later, so the test waits for the empty layout to show.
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
		waitForText(home, "丽人"); // the business types' first page
		clickRow((AbsListView) ((ViewGroup) home.findViewById(R.id.viewpagerCategory)).getChildAt(0), "丽人");
		SingleFragmentActivity result = follow();
		waitForText(result, "美丽工坊");
		// The pull-up finds no next page; a filter chosen afterwards must still load its own first
		// page.
		pullUp(result, R.id.msgListLayout); // the next page: none
		letRequestsEnd();

		click(result, R.id.categoryBtn);
		clickRow(result, R.id.categoryListView, "酒店");
		waitForText(result, "江畔酒店");
		assertFalse(textOf(result).contains("美丽工坊"));

		click(result, R.id.locationBtn);
		clickRow(result, R.id.distictListView, "越秀区");
		clickRow(result, R.id.busEreaListView, "全部"); // no hotel there
		// The empty result replaces the earlier rows rather than leaving them on screen.
		waitForText(result, result.getString(R.string.search_fail));
		assertFalse(textOf(result).contains("江畔酒店"));
	}

	@Test
	public void pullingUpPastTheLastShopSaysThereIsNoMore() {
		pullUp(openHome(), R.id.msgListLayout);
		// The seed city's shops fit on one page, so pulling up finds nothing more.
		waitForToast("没有更多数据");
	}

	@Test
	public void twentyBusinessTypesMakePagesOfEightAndALastPageOfFour() {
		List<JsonObject> types = server.table("businessTypes");
		List<JsonObject> seed = new ArrayList<JsonObject>(types);
		// Codes 9 to 20 bring the 8 seed types to 20. Pages of eight make 8 + 8 + 4, so there are
		// three pages.
		for (int code = 9; code <= 20; code++) {
			JsonObject type = new JsonObject();
			type.addProperty("code", String.valueOf(code));
			type.addProperty("name", "类别" + code);
			types.add(type);
		}
		try {
			Activity home = openHome();
			final ViewPager pages = (ViewPager) home.findViewById(R.id.viewpagerCategory);
			waitUntil("three pages of types", new Callable<Boolean>() {
				public Boolean call() {
					return pages.getAdapter() != null && pages.getAdapter().getCount() == 3;
				}
			});
			pages.setCurrentItem(2);
			// Page index 2 holds types 17 to 20.
			waitForText(home, "类别20");
			assertTrue(textOf(home).contains("类别17"));
		} finally {
			// The list object is the server's own, so it is refilled in place rather than
			// replaced.
			types.clear();
			types.addAll(seed);
		}
	}

	@Test
	public void aDistrictPickedAfterTheSecondPageListsOnlyItsShops() {
		List<JsonObject> shops = server.table("shops");
		List<JsonObject> seed = new ArrayList<JsonObject>(shops);
		for (int i = 1; i <= 20; i++) { // farther than the seed's shops of 天河区, so listed after them
			JsonObject shop = seed.get(1).deepCopy();
			shop.addProperty("id", String.valueOf(900 + i));
			shop.addProperty("businessName", "分店" + i);
			shop.addProperty("latitude", "23.6");
			shops.add(shop);
		}
		try {
			final Activity home = openHome();
			pullUp(home, R.id.msgListLayout);
			waitUntil("the second page", new Callable<Boolean>() {
				public Boolean call() {
					// 29 rows means both pages are in, with the 20 copies after the city's seed
					// shops.
					return shopsListed(home).size() == 29;
				}
			});
			click(home, R.id.cityCurLayout);
			clickRow(home, R.id.distictLayout, "越秀区");
			letRequestsEnd(); // the list's answer
			// A district chosen after paging starts over from its own first page: three shops, not
			// the pages already loaded.
			assertEquals(3, shopsListed(home).size());
			assertTrue(shopsListed(home).contains("老城火锅"));
		} finally {
			shops.clear();
			shops.addAll(seed);
		}
	}

	@Test
	public void tappingTheListsHeaderOpensNoShop() {
		Activity home = openHome();
		// Drains the activities already started, so the check below sees only one that the tap
		// would start.
		while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
		}
		ListView list = (ListView) home.findViewById(R.id.listView);
		// Position 0 is the list's header.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aClosedCityChoiceForgetsItsListeners() {
		final List<CityObject> heard = new ArrayList<CityObject>();
		// The listener is registered statically, before any chooser exists.
		CityChooseFragment.addOnCitySelectedListener(new CityChooseFragment.onCitySelectedListener() {
			public void onCitySelected(CityObject city) {
				heard.add(city);
			}
		});
		ActivityController<SingleFragmentActivity> closed = openController(CityChooseFragment.class);
		closed.get().finish(); // the user goes back without choosing
		// Closing without a choice takes the chooser through destroy, which must drop the
		// listener.
		closed.pause().stop().destroy();

		clickRow(open(CityChooseFragment.class), R.id.listView, "深圳市");
		assertEquals("440300", App.sPreferences.getCityCode());
		// A later choice still updates the preferences but reaches no listener left from the
		// closed screen.
		assertTrue(heard.isEmpty());
	}

	/** A shop with raters but no rank yet shows no rating, nor that of the shop whose row it reuses. */
	@Test
	public void aShopWithoutARankShowsNoRating() {
		Shop rated = new Shop("1");
		rated.setRank("4.25");
		rated.setRankPeopleNumber("8");
		Shop unrated = new Shop("2");
		unrated.setRankPeopleNumber("3");
		ShopsAdapter adapter = new ShopsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(rated, unrated));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		// 4.25 must read 4.3, so the half rounds up at one decimal, followed by the rater count.
		assertEquals("4.3分(8人)", ((TextView) row.findViewById(R.id.point)).getText().toString());
		// Row 0's view is passed back as the reused view for the unrated shop, whose point text
		// must be cleared rather than left from the rated one.
		assertEquals("", ((TextView) adapter.getView(1, row, list).findViewById(R.id.point)).getText().toString());
	}

	/** The home tab, opened as the app's tabs open it; returns the tab's own activity. */
	private static Activity openHome() {
		// setup takes the tab activity through create, start and resume. The current child
		// activity is the home tab.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity home = tabs.getLocalActivityManager().getCurrentActivity();
		// A seed shop of the default city shows once the first list answer has arrived.
		waitForText(home, "老城火锅");
		return home;
	}

	private static String rowText(final Activity activity, int listId, final int index) {
		final ListView list = (ListView) activity.findViewById(listId);
		waitUntil("row " + index, new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list has drawn the row at this index.
				return list.getChildCount() > index;
			}
		});
		return textOf(list.getChildAt(index)).trim();
	}

	/** The names of the shops the home list holds, drawn or not (only the rows that fit are drawn). */
	private static List<String> shopsListed(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		// Counts from after the header views up to the adapter's count, so undrawn rows are
		// included; every item past the headers is cast to Shop.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((Shop) list.getAdapter().getItem(i)).getBusinessName());
		}
		return names;
	}
}
