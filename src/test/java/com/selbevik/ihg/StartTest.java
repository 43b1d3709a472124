/*
 * Walks the app's start through Robolectric from StartActivity, reaching each next screen with
 * follow(). On a first run the guide appears as a GuideFragment; the guide flag turns true only
 * after enter is tapped on the last page, and the tabs then show the server's home data. With the
 * flag preset, StartActivity opens the tabs directly on tab 0.
 */
package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.activity.StartActivity;
import com.selbevik.ihg.ui.fragment.GuideFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the guide on a first run, then the tabs; later runs go straight to the tabs. */
public class StartTest extends AppTestCase {

	@Test
	public void firstRunShowsTheGuideThenTheTabsWithTheHomeTabFilled() {
		Robolectric.buildActivity(StartActivity.class).setup();
		SingleFragmentActivity guide = follow();
		assertTrue(fragmentOf(guide) instanceof GuideFragment);
		// Showing the guide alone must not set the flag; only the enter tap does.
		assertFalse(App.sPreferences.isShowGuidPage());

		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		click(guide, R.id.enterBtn);
		assertTrue(App.sPreferences.isShowGuidPage());

		MainTabActivity tabs = follow();
		waitForText(tabs, "老城火锅");
		assertTrue(textOf(tabs).contains("首页"));
	}

	@Test
	public void laterRunsGoStraightToTheTabs() {
		// Marks the guide as already seen before starting.
		App.sPreferences.setShowGuidPage(true);
		Robolectric.buildActivity(StartActivity.class).setup();
		MainTabActivity tabs = follow();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}
}
