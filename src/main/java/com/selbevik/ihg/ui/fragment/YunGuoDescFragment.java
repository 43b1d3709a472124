/*
 * Shows an item's rich-text description in a WebView. Callers set the static item, HTML string or
 * title through the static setters before opening the screen. initView then picks the source, and
 * the item wins over the string. With an item, it is fetched by id from the detail service and its
 * url field is loaded; otherwise the stored string is loaded directly. Both paths end in
 * initWebViewData, which renders its argument as HTML markup rather than opening it as an address.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class YunGuoDescFragment extends BaseFragment {
	/**
	 * Holds the most recently created fragment, set in onCreate; getInstance returns null until
	 * one has been created.
	 */
	private static YunGuoDescFragment instance;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	@ViewInject(R.id.webview)
	private WebView webview;

	/**
	 * These fields are static, so values set before navigation survive until they are overwritten;
	 * closing the screen does not reset them.
	 */
	private static String webUrl = null;
	private static String shopName = null;
	private static YunItemListObject yunItemListObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yunguo_desc,
				container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	/**
	 * View初期化操作
	 *
	 */
	private void initView(View rootView) {
		// 初期化topTitle
		if (shopName == null)
			mBaseActivity.setTitle(getResources().getString(
					R.string.yun_guo_image_detail));
		else
			mBaseActivity.setTitle(shopName);
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		// When neither the item nor the string is set, nothing is loaded and the WebView stays
		// empty.
		if (yunItemListObject != null)
			getWebViewData();
		else if(webUrl != null)
			initWebViewData(webUrl);
	}

	/**
	 * 获取云购的商品详细
	 *
	 */
	private void getWebViewData() {
		if (yunItemListObject != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("itemId", yunItemListObject.getItemId());
			ServiceHelper.send(mBaseActivity,
					"http://203.0.113.10/rest/getChouJiangItemDetail.html", paramMap,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onCancelled() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							// The parsed body replaces the shared item, so a later open of this
							// screen reuses the fetched detail.
							yunItemListObject = JsonUtils.parseJsonStrToObject(
									JsonUtils.getJsonSubStringByKey(
											result.result, "body"),
									YunItemListObject.class);
							initWebViewData(yunItemListObject.getUrl());
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	/**
	 * 云购的商品详细
	 *
	 */
	private void initWebViewData(String webUrl) {
		// The argument is page markup, not a location. The viewport meta tag is appended after it,
		// and every "<img " gets a full-width attribute so that images scale to the screen width.
		StringBuffer htmlStr = new StringBuffer(webUrl);
		htmlStr.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, "
				+ "minimum-scale=1, maximum-scale=1, user-scalable=no\"> ");
		webUrl = htmlStr.toString();
		webUrl = webUrl.replaceAll("<img ", "<img width='100%'");
		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// A null base URL with the text/html type makes the WebView render the string itself
		// instead of navigating to it.
		webview.loadDataWithBaseURL(null, webUrl, "text/html", "utf-8", null);
	}

	/************************ 以下是定义的Setter & Getter ***********************/

	public static void setYunItemListObject(YunItemListObject yunItemListObject_) {
		yunItemListObject = yunItemListObject_;
	}

	public static void setWebUrl(String webUrl_) {
		webUrl = webUrl_;
	}

	public static void setShopName(String shopName_) {
		shopName = shopName_;
	}


	public static YunGuoDescFragment getInstance() {
		return instance;
	}
}
