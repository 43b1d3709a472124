package com.selbevik.ihg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.HomeWedeFragment;
import com.selbevik.ihg.ui.fragment.WeDeAboutFragment;
import com.selbevik.ihg.ui.fragment.WeDeCommonQuestionsFragment;
import com.selbevik.ihg.ui.fragment.WeDeSettingFragment;
import com.selbevik.ihg.ui.fragment.WeDeShareFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 19: about, common questions, settings and share. */
public class InfoSettingsJobTest extends AppTestCase {

	@Test
	public void theSeedQuestionsAreListedAndOneOpensToItsAnswer() {
		SingleFragmentActivity list = open(WeDeCommonQuestionsFragment.class);
		waitForText(list, "现金余额怎样提现？");
		assertTrue(textOf(list).contains("金币有什么用？\n怎样获得金币？\n"));

		ListView rows = (ListView) list.findViewById(R.id.listView);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		SingleFragmentActivity detail = follow();
		waitForText(detail, "怎样获得金币？");
		waitForPageWithBase(detail, R.id.detail, "到店消费用APP买单即可获得金币");
	}

	@Test
	public void theAboutScreenShowsTheSeedText() {
		SingleFragmentActivity about = open(WeDeAboutFragment.class);
		waitForPageWithBase(about, R.id.webview, "惠购是一款本地生活优惠应用");
	}

	@Test
	public void anExistingInviterIsStoredOnTheUser() {
		signIn();
		SingleFragmentActivity share = open(WeDeShareFragment.class);
		type(share, R.id.shareMobileInviteYouEdt, "13900139000");
		click(share, R.id.submitShareInviteYouBtn);
		waitForToast("提交成功");
		assertEquals("2", server.user(MOBILE).get("invitorId").getAsString());
	}

	@Test
	public void anUnknownOrEmptyInviterIsRefused() {
		signIn();
		JsonElement invitor = server.user(MOBILE).get("invitorId");
		SingleFragmentActivity share = open(WeDeShareFragment.class);
		click(share, R.id.submitShareInviteYouBtn);
		waitForToast("请填写邀请人的手机号码");

		type(share, R.id.shareMobileInviteYouEdt, "13512345678");
		click(share, R.id.submitShareInviteYouBtn);
		waitForToast("邀请人手机号码未注册");
		assertEquals(invitor, server.user(MOBILE).get("invitorId"));
	}

	@Test
	public void settingsClearTheImageCachesAndFindNoMarket() {
		SingleFragmentActivity settings = open(WeDeSettingFragment.class);
		click(settings, R.id.cleadCacheLayout);
		waitForToast("已清除图片缓存");

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(settings, R.id.commentLayout);
		waitForToast("没有找到应用市场");
	}

	@Test
	public void shareAsksForWeChatAndMoments() {
		signIn();
		List<List<SHARE_MEDIA>> asked = App.umSocialService.getOpenedShares();
		int before = asked.size();
		SingleFragmentActivity share = open(WeDeShareFragment.class);
		click(share, R.id.shareWeixinBtn);
		click(share, R.id.shareCircleBtn);
		click(open(HomeWedeFragment.class), R.id.recommendLayout);
		assertEquals(Arrays.asList(Arrays.asList(SHARE_MEDIA.WEIXIN), Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE),
				Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)), asked.subList(before, asked.size()));
	}

	/**
	 * Waits until a WebView of the screen was given a page holding the text, as HTML with a base
	 * URL: that way a '%' or '#' in the text is not read as an escape or the page's end.
	 */
	private static void waitForPageWithBase(Activity activity, int id, final String text) {
		final ShadowWebView page = shadowOf((WebView) activity.findViewById(id));
		waitUntil("a page with \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return page.getLastLoadDataWithBaseURL() != null && page.getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
		assertEquals("text/html", page.getLastLoadDataWithBaseURL().mimeType);
	}
}
