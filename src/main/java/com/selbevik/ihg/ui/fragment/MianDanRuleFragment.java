/*
 * Shows a rules page. When its view is created it configures the host activity's title bar, then
 * sends a request with no parameters through ServiceHelper and renders the returned rule text in a
 * WebView. The response is JSON whose body object holds a summaryRule string. The callback
 * extracts that string in two steps and hands it to CommUtil for display. Like the sibling
 * fragments, it keeps the most recently created instance in a static field.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class MianDanRuleFragment extends BaseFragment {
	
	@ViewInject(R.id.webView)
	private WebView  webView;
	
	private static MianDanRuleFragment instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_miandan_rule, container, false);
		// Injection must come before initView, because the request started there eventually writes
		// into webView.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.mian_dan_rule));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		// The request is asynchronous, so the WebView stays blank until onSuccess delivers the
		// rule text.
		getRuleData();
	}

	/**
	 * 请求详细数据信息
	 */
	private void getRuleData() {
		// The endpoint takes no parameters, but ServiceHelper.send is still given an empty map.
		HashMap<String,String> paramMap=new HashMap<String,String>();
		ServiceHelper.send(mBaseActivity,"http://203.0.113.67/rest/getLingQianRule.html",paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
	        }
	        @Override
	        public void onCancelled() {
	        }
	        
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This is a two-level lookup: first the "body" JSON is taken as a string, then
				// "summaryRule" is read from inside it.
				String body = JsonUtils.getJsonSubStringByKey(responseInfo.result,"body");
				String summaryRule = JsonUtils.getJsonSubStringByKey(body,"summaryRule");
				// This runs in the callback after the view exists, and the extracted string is
				// passed straight to the WebView loader.
				CommUtil.loadWebviewData(webView, summaryRule);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	public static MianDanRuleFragment getInstance() {
		return instance;
	}

}
