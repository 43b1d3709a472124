/*
 * Shows an advertisement's detail page in a WebView. A caller stores the ad with setAdObject, and
 * when the view is created the fragment sets the title bar, posts the ad id to the server and
 * loads the HTML found under the response's body key. The ad and the last created fragment are
 * both held in static fields, so setAdObject must run before the view is built. Otherwise no
 * request is sent and the WebView stays blank.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 显示广告页面
 */
public class AdWebViewFragment extends BaseFragment {

	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * fragment.
	 */
	private static AdWebViewFragment instance;
	/**
	 * Shared by every instance and read only while the view is being built, so calling setAdObject
	 * later does not reload a page that is already shown.
	 */
	private static AdObject adObject;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.webview)
	private WebView webview;

	public AdWebViewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ad_webview,
				container, false);
		ViewUtils.inject(this, rootView); // 注入view和事件
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.ad_wevbiew));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		getWebViewData();
	}

	/**
	 * 获取广告页面的详情
	 */
	private void getWebViewData() {
		// With no ad set the method does nothing, which leaves the page empty and shows no
		// message.
		if (adObject != null) {
			HashMap<String, String> paramMap = new HashMap<>();
			paramMap.put("id", adObject.getId());
			Log.d("adObject", adObject.getId() + "");

			ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/getAdsDetail.html",
					paramMap, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onCancelled() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							webview.getSettings().setDefaultTextEncodingName(
									"UTF-8");
							webview.getSettings()
									.setLayoutAlgorithm(
											WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							webview.getSettings().setUseWideViewPort(true);
							webview.getSettings().setLoadWithOverviewMode(true);

							// Only the value under "body" is rendered. The viewport tag is
							// appended after that content so the page lays out at device width,
							// with zoom fixed at scale 1 and user scaling turned off.
							String data = JsonUtils.getJsonSubStringByKey(
									responseInfo.result, "body");
							StringBuffer sb = new StringBuffer(data);
							sb.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"/> ");
							data = sb.toString();

							// The string is loaded directly as UTF-8 HTML with no base URL, so
							// relative links inside the ad content have no page address to resolve
							// against.
							webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only toasts the library's message and leaves the
							// WebView untouched.
							ToastUtils.toast(mBaseActivity, msg);
						}
					});
		}

	}

	/**
	 * 设置 要打开的页面
	 * 
	 * @param adObject
	 */
	public static void setAdObject(AdObject adObject) {
		AdWebViewFragment.adObject = adObject;
	}

	public static AdWebViewFragment getInstance() {
		return instance;
	}

}
