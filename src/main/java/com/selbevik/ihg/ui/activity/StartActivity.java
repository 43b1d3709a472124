/*
 * Launch screen that, on create, either opens MainTabActivity directly or, when isShowGuidPage()
 * returns false, opens GuideFragment in SingleFragmentActivity, finishing itself in both cases. It
 * also holds a login flow: it posts credentials and stores the returned user data in preferences,
 * then fetches coin and cash balances and opens the tab screen. A progress dialog covers the login
 * request, and resume/pause are forwarded to the analytics and push libraries.
 */
package com.selbevik.ihg.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ViewPagerAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserObjectResponse;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.fragment.GuideFragment;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class StartActivity extends Activity {

	private static StartActivity instance;
	private StartTask startTask;
	@ViewInject(R.id.viewpager)
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	private ImageView[] dots;

	private static final int[] pics = { R.drawable.guid_01, R.drawable.guid_1,
			R.drawable.guid_2 };
	private int currentIndex;

	protected ProgressDialog mDialog;

	@ViewInject(R.id.rootView)
	private RelativeLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// Must follow setContentView so the @ViewInject fields find their views in the inflated
		// layout; it also binds the @OnClick handler for loginBtn.
		ViewUtils.inject(this);

		instance = this;
		String apiurl = "http://203.0.113.10/rest/";
		if (apiurl.contains(":8081")) {			
		}
		
		startTask = new StartTask();

		MobclickAgent.updateOnlineConfig(this);//在线管理

		// onLoginClick ignores its view argument, so passing null here is enough to jump straight
		// to MainTabActivity.
		if (App.sPreferences.isShowGuidPage()) {
			this.onLoginClick(null);
		} else {
			Intent intent = new Intent(this, SingleFragmentActivity.class);
			intent.putExtra("fragment", GuideFragment.class);
			intent.putExtra("finish_activity", true);
			startActivity(intent);

			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with the calls in onPause so the analytics and push libraries see each visible
		// session.
		MobclickAgent.onResume(this);

		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		JPushInterface.onPause(this);
	}

	private boolean isShowingLoginBtn = true;
	@ViewInject(R.id.versionName)
	private TextView versionName;

	@ViewInject(R.id.loginBtn)
	private Button loginBtn;

	/**
	 * Finishes after starting MainTabActivity so Back does not return to this screen; it is
	 * reached both from the button binding and directly from onCreate.
	 */
	@OnClick(R.id.loginBtn)
	private void onLoginClick(View view) {
		Intent intent = new Intent(StartActivity.this,
				MainTabActivity.class);
		startActivity(intent);
		StartActivity.this.finish();
	}

	/**
	 * Sends "username" and "pwd". The progress dialog opens in onStart and is closed on cancel,
	 * success and failure. setUserId must run before initCoinData, which reads the user id back
	 * from preferences.
	 */
	private void login(final String username, final String password) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("pwd", password);
		ServiceHelper.send(this, "http://203.0.113.10/rest/login.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showDialog("登录中...");
					}

					@Override
					public void onCancelled() {
						closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDialog();
						ToastUtils.toast(StartActivity.this, "登录成功。");

						String responseString = responseInfo.result;
						Log.i("", responseString);
						UserObjectResponse userInfo = JsonUtils
								.parseJsonStrToObject(responseString,
										UserObjectResponse.class);
						App.sPreferences.setUserName(username);
						App.sPreferences.setName(userInfo.getBody().getName());
						App.sPreferences.setPsw(password);
						App.sPreferences.setUserId(userInfo.getBody().getId());
						App.sPreferences.setLoginIn(true);

						initCoinData();

						startActivity(new Intent(StartActivity.this,
								MainTabActivity.class));
						StartActivity.this.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						closeDialog();

						// A message containing "apache.http.conn" is reported as the server being
						// unreachable; any other failure is reported as a wrong username or
						// password.
						if (msg.contains("apache.http.conn")) {
							CommUtil.showAlert(StartActivity.this, "登录失败",
									"连接不上服务器", null);
						} else {
							CommUtil.showAlert(StartActivity.this, "登录失败",
									"用户名或密码不对", null);
						}

					}
				});
	}

	/**
	 * Pulls the "body" object out of the reply before parsing it into UserProfile, and stores both
	 * balances as strings. A failure is ignored, leaving the previously stored balances in place.
	 */
	private void initCoinData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", App.sPreferences.getUserId());
		ServiceHelper.send(this, "http://203.0.113.10/rest/getMyProfile.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String bodyString = JsonUtils.getJsonSubStringByKey(
								responseInfo.result, "body");

						UserProfile userProfile = JsonUtils
								.parseJsonStrToObject(bodyString,
										UserProfile.class);
						App.sPreferences.setCoinBalance(String
								.valueOf(userProfile.getCoinBalance()));
						App.sPreferences.setCashBalance(String
								.valueOf(userProfile.getCashBalance()));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Waits two seconds, then initialises App.sContext and reads the package info; any exception
	 * is printed and swallowed, and the result is always null.
	 */
	private class StartTask extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {

				Thread.sleep(2000);
				App.sContext.init();
				PackageManager packageManager = StartActivity.this
						.getPackageManager();
				packageManager.getPackageInfo(
						StartActivity.this.getPackageName(), 0);
				App.sPreferences.isLoginIn();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Each call replaces mDialog; Back can cancel the dialog but a touch outside it cannot.
	 */
	public void showDialog(String text) {
		mDialog = ProgressDialog.show(this, null, text);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setIndeterminate(true); // 设置进度条是否为不明确
		mDialog.setCancelable(true); // 设置进度条是否可以按退回键取消
	}

	/**
	 * The null check covers a call made before any showDialog, and exceptions from dismiss are
	 * caught and printed.
	 */
	public void closeDialog() {
		try {
			if (mDialog != null)
				mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static StartActivity getInstance() {
		return instance;
	}
}
