/*
 * Shows either the login form or the registration form, chosen by static flags that onCreate
 * copies into instance fields and then clears. A login sends the number and password. On result
 * code 0 it saves the user's details in App.sPreferences, then either just closes the host or
 * rebuilds MainTabActivity on tab 4. Registration chains three requests: request a code, check the
 * code, and submit the password. When that succeeds, it logs in with the same number and password.
 * Each request shows a progress dialog on start and closes it on cancel, success or failure.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 登录 / 注册界面。
 * 打开前由调用者设置：setIsRegister(true) 打开注册；setIsLoginForbusiness(true) 表示某个业务需要登录，
 * 登录后回到那个界面；setIsLogin(true) 表示刚退出登录，离开本页时重建主界面，“我的”页随登录状态变化。
 * 这些标志只对下一次打开有效。
 */
public class LoginFragment extends BaseFragment {

	/**
	 * These are static, so a setter call made before opening reaches the next instance created.
	 * onCreate then resets them to false.
	 */
	private static boolean isRegister = false;
	private static boolean isLogin = false;
	private static boolean isLoginForbusiness = false;

	public static void setIsRegister(boolean isRegister) {
		LoginFragment.isRegister = isRegister;
	}

	public static void setIsLogin(boolean isLogin) {
		LoginFragment.isLogin = isLogin;
	}

	public static void setIsLoginForbusiness(boolean isLoginForbusiness) {
		LoginFragment.isLoginForbusiness = isLoginForbusiness;
	}

	/** 本次打开的方式 */
	private boolean registerMode;
	/**
	 * These are this instance's copies of the static flags, so a setter call made later does not
	 * change a screen that is already open.
	 */
	private boolean afterLogout;
	private boolean forBusiness;

	@ViewInject(R.id.loginLayout)
	private LinearLayout loginLayout;
	@ViewInject(R.id.registerLayout)
	private LinearLayout registerLayout;
	/** 登录：手机号码 */
	@ViewInject(R.id.userName)
	private EditText userName;
	/** 登录：密码 */
	@ViewInject(R.id.password)
	private EditText password;
	/** 注册：手机号码 */
	@ViewInject(R.id.mobileNo)
	private EditText mobileNo;
	/** 注册：验证码 */
	@ViewInject(R.id.validateCode)
	private EditText validateCode;
	/** 注册：密码 */
	@ViewInject(R.id.regPassword)
	private EditText regPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copying and then clearing makes each flag apply to one opening only. For example, after
		// setIsRegister(true) and two openings, the first shows registration and the second shows
		// login.
		registerMode = isRegister;
		afterLogout = isLogin;
		forBusiness = isLoginForbusiness;
		isRegister = false;
		isLogin = false;
		isLoginForbusiness = false;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		ViewUtils.inject(this, rootView);
		initView();
		return rootView;
	}

	private void initView() {
		// registerMode chooses both the title string and which of the two layouts is visible.
		mBaseActivity.setTitle(getResources().getString(registerMode ? R.string.register : R.string.login));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		if (registerMode) {
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and only after a logout. Returning false in every other
		// case leaves normal back handling to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && afterLogout) {
			// 刚退出登录：主界面还显示着登录时的“我的”，重建它
			openMyTab();
			return true;
		}
		return false;
	}

	@OnClick(R.id.loginBtn)
	public void onLoginBtnClick(View view) {
		String username = userName.getText().toString();
		String pwd = password.getText().toString();
		// The checks run in order, so only the first empty field is reported and no request is
		// sent.
		if (TextUtils.isEmpty(username)) {
			ToastUtils.toast(mBaseActivity, "请输入手机号码。");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.toast(mBaseActivity, "请输入密码。");
		} else {
			login(username, pwd);
		}
	}

	@OnClick(R.id.forgetPasswordBtn)
	public void onForgetPasswordBtnClick(View view) {
		CommUtil.openSingleFragmentActivity(mBaseActivity, ForgetPsswrodFragment.class);
	}

	/**
	 * 登录，参数和保存的登录信息同 ServiceHelper.reLogin
	 */
	private void login(final String username, final String password) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("pwd", password);

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/login.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mBaseActivity.showDialog("登录中...");
					}

					@Override
					public void onCancelled() {
						mBaseActivity.closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mBaseActivity.closeDialog();
						String responseString = responseInfo.result;
						Log.i("", responseString);
						UserObjectResponse userInfo = JsonUtils.parseJsonStrToObject(
								responseString, UserObjectResponse.class);

						// Result code 0 counts as success. Any other code shows the message from
						// the response and stores nothing.
						if (userInfo.getResultCode() == 0) {
							// The number the user typed, not a value from the response, is saved
							// as the user name. It is saved together with the password and with
							// the name and id from the response body. setLoginIn(true) is called
							// last.
							App.sPreferences.setUserName(username);
							App.sPreferences.setName(userInfo.getBody().getName());
							App.sPreferences.setPsw(password);
							App.sPreferences.setUserId(userInfo.getBody().getId());
							App.sPreferences.setLoginIn(true);
							ToastUtils.toast(mBaseActivity, "登录成功。");

							// For a business login, finishing the host returns to the screen that
							// asked for the login. Otherwise the main screen is rebuilt.
							if (forBusiness) {
								mBaseActivity.finish();
							} else {
								openMyTab();
							}
						} else {
							ToastUtils.toast(mBaseActivity, userInfo.getResultMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBaseActivity.closeDialog();
						// msg is the failure text passed in by the HTTP library.
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}

	/** 重开主界面并停在“我的”，第 5 页按登录状态重建 */
	private void openMyTab() {
		MainTabActivity.setTabs(4);
		// The running main instance is finished first, so a new instance is built instead of the
		// old one being brought back.
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().finish();
		}
		Intent intent = new Intent(mBaseActivity, MainTabActivity.class);
		// CLEAR_TOP also removes any activities that sit above a MainTabActivity still in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Closes this screen's host, so back from the main screen does not return to the login.
		mBaseActivity.finish();
	}

	/**
	 * 注册：获取验证码
	 */
	@OnClick(R.id.getValidateCode)
	public void onGetValidateCode(View view) {
		String mobile = mobileNo.getText().toString();
		// Only emptiness is checked here, and the number's format is left to the server.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.toast(mBaseActivity, "请输入手机号码。");
		} else {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobileNo", mobile);
			paramMap.put("typeId", "1");

			ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getVerifyCode.html",
					paramMap, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							mBaseActivity.showDialog("请求中...");
						}

						@Override
						public void onCancelled() {
							mBaseActivity.closeDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mBaseActivity.closeDialog();
							// Any successful HTTP response counts as the code being sent, and the
							// body is not read.
							ToastUtils.toast(mBaseActivity, "验证码已发送，请留意手机短信。");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mBaseActivity.closeDialog();
							ToastUtils.toast(mBaseActivity, msg);
						}
					});
		}
	}

	/**
	 * 注册：校验验证码，通过后提交密码
	 */
	@OnClick(R.id.registerBtn)
	public void onRegisterBtnClick(View view) {
		final String valCode = validateCode.getText().toString();
		final String mobile = mobileNo.getText().toString();
		final String pwd = regPassword.getText().toString();
		// Checks the number, then the code, then the password, and stops at the first empty one.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.toast(mBaseActivity, "请输入手机号码。");
		} else if (TextUtils.isEmpty(valCode)) {
			ToastUtils.toast(mBaseActivity, "请输入验证码。");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.toast(mBaseActivity, "请输入密码。");
		} else {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobileNo", mobile);
			// Only the number and the code go to the check. The password is held by the callback
			// until the check succeeds.
			paramMap.put("verifyCode", valCode);

			ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/checkVerifyCode.html",
					paramMap, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							mBaseActivity.showDialog("请求中...");
						}

						@Override
						public void onCancelled() {
							mBaseActivity.closeDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							mBaseActivity.closeDialog();
							// The dialog is closed before sendPassword opens its own in onStart,
							// so the two dialogs never overlap.
							sendPassword(mobile, pwd);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mBaseActivity.closeDialog();
							ToastUtils.toast(mBaseActivity, msg);
						}
					});
		}
	}

	/**
	 * 注册：提交密码，成功后用它登录
	 */
	private void sendPassword(final String mobile, final String pwd) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobileNo", mobile);
		paramMap.put("password", pwd);

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitPassword.html",
				paramMap, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mBaseActivity.showDialog("请求中...");
					}

					@Override
					public void onCancelled() {
						mBaseActivity.closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success is judged from the HTTP result alone. The login that follows
						// decides, through its own result code, whether the user ends up signed
						// in.
						mBaseActivity.closeDialog();
						ToastUtils.toast(mBaseActivity, "注册成功！");
						login(mobile, pwd);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBaseActivity.closeDialog();
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}
}
