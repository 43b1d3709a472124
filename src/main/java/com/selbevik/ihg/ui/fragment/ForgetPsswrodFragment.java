/*
 * Resets a forgotten password through three chained requests and then signs the user in. A tap on
 * the get-code button asks the server to text a verification code to the entered mobile number. A
 * tap on the check button requires mobile, code and new password, verifies the code, and only on
 * success submits the new password; that success in turn calls login with the mobile number as the
 * username. Login stores the user in App.sPreferences, opens MainTabActivity and finishes both
 * this activity and StartActivity. Each request shows a progress dialog from onStart and closes it
 * on cancel, success or failure.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.StartActivity;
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
 * 忘记密码界面
 */
public class ForgetPsswrodFragment extends BaseFragment {
	/** 用户名 */
	@ViewInject(R.id.userName)
	private EditText userName;
	/** 验证码 */
	@ViewInject(R.id.validateCode)
	private EditText validateCode;
	/** 手机号码 */
	@ViewInject(R.id.mobileNo)
	private EditText mobileNo;
	/** 注册密码 */
	@ViewInject(R.id.regPassword)
	private EditText regPassword;
	/** 密码 */
	@ViewInject(R.id.password)
	private EditText password;
	/** 是否显示明文密码 */
	@ViewInject(R.id.displayBtn)
	private CheckBox displayBtn;
	private boolean isDisplay;

	public ForgetPsswrodFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forget_password,
				container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {

		mBaseActivity.setTitle(mBaseActivity.getResources().getString(
				R.string.login_forgetpassword));
		/*
		 * 是否显示明文密码
		 */
		displayBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When checked the new-password field shows plain text. When unchecked it goes
				// back to masked text input. No other field is switched.
				if (isChecked) {
					regPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					regPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 */
	private void login(final String username, final String password) {

		// The username sent here is the mobile number passed down from sendPassword, and the
		// password is the one that was just submitted.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("pwd", password);

		ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/login.html", paramMap,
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
						ToastUtils.toast(mBaseActivity, "登录成功。");
						String responseString = responseInfo.result;
						Log.i("", responseString);

						// The parsed body supplies the display name and the user id. Username,
						// name, password, id and the logged-in flag are all saved before
						// navigation starts.
						UserObjectResponse userInfo = JsonUtils.parseJsonStrToObject(
								responseString, UserObjectResponse.class);
						App.sPreferences.setUserName(username);
						App.sPreferences.setName(userInfo.getBody().getName());
						App.sPreferences.setPsw(password);
						App.sPreferences.setUserId(userInfo.getBody().getId());
						App.sPreferences.setLoginIn(true);

						// After MainTabActivity is started, both the current activity and the one
						// returned by StartActivity.getInstance() are closed.
						ForgetPsswrodFragment.this
								.startActivity(new Intent(mBaseActivity,
										MainTabActivity.class));
						mBaseActivity.finish();
						StartActivity.getInstance().finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBaseActivity.closeDialog();

						// A message that contains the connection package name is shown as a
						// cannot-reach-server alert. Any other failure is reported as a wrong
						// username or password, whatever the server actually said.
						if (msg.contains("apache.http.conn")) {
							CommUtil.showAlert(
									mBaseActivity,
									"登录失败",
									"连接不上服务器",
									null);
						} else {
							CommUtil.showAlert(
									mBaseActivity,
									"登录失败",
									"用户名或密码不对",
									null);
						}
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	@OnClick(R.id.getValidateCode)
	public void onGetValidateCode(View view) {
		String mobile = mobileNo.getText().toString();
		// Only emptiness is checked; the number's format is left to the server.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.toast(mBaseActivity, "请输入手机号码。");
		} else {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobileNo", mobile);
			paramMap.put("typeId", "2");

			ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/getVerifyCode.html",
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
							ToastUtils.toast(mBaseActivity, "验证码已发送，请留意手机短信。");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mBaseActivity.closeDialog();

							// Unlike in login, failures that are not connection errors show the
							// library's own message here.
							if (msg.contains("apache.http.conn")) {
								CommUtil.showAlert(
										mBaseActivity,
										"登录失败",
										"连接不上服务器",
										null);
							} else {
								CommUtil.showAlert(mBaseActivity,
										"登录失败", msg,
										null);
							}
						}
					});
		}
	}

	/**
	 * 校验验证码
	 * 
	 * @param view
	 */
	@OnClick(R.id.ghekcValidaCodeBtn)
	public void onGheckValidaCodeBtn(View view) {
		// The inputs are read once, at tap time, into finals so the callbacks use exactly what was
		// entered then.
		final String valCode = validateCode.getText().toString();
		final String mobile = mobileNo.getText().toString();
		final String password = regPassword.getText().toString();
		// Fields are checked in the order mobile, code, password, and only the first empty one is
		// reported. The password is not sent in this request; it is held for sendPassword.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.toast(mBaseActivity, "请输入手机号码。");
		} else if (TextUtils.isEmpty(valCode)) {
			ToastUtils.toast(mBaseActivity, "请输入验证码。");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.toast(mBaseActivity, "请输入密码。");
		} else {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mobileNo", mobile);
			paramMap.put("verifyCode", valCode);

			ServiceHelper.send(mBaseActivity,
					"http://203.0.113.67/rest/checkVerifyCode.html", paramMap,
					new RequestCallBack<String>() {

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
							// The new password is submitted only after the server accepts the
							// code, and it goes with the same mobile number that was verified.
							sendPassword(mobile, password);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mBaseActivity.closeDialog();

							if (msg.contains("apache.http.conn")) {
								CommUtil.showAlert(
										mBaseActivity,
										"登录失败",
										"连接不上服务器",
										null);
							} else {
								CommUtil.showAlert(mBaseActivity,
										"登录失败", msg,
										null);
							}
						}
					});
		}
	}

	/**
	 * 提交新密码
	 * 
	 * @param mobile
	 * @param password
	 */
	private void sendPassword(final String mobile, final String password) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mobileNo", mobile);
		paramMap.put("password", password);

		ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/submitPassword.html",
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
						ToastUtils.toast(mBaseActivity, "恭喜！密码修改成功！请用新密码登录！");
						// On success the flow goes straight into login with the mobile number and
						// the new password.
						login(mobile, password);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBaseActivity.closeDialog();

						// Uses the same split as the other handlers, but under a request-failed
						// title.
						if (msg.contains("apache.http.conn")) {
							CommUtil.showAlert(mBaseActivity, "请求失败",
									"连接不上服务器",
									null);
						} else {
							CommUtil.showAlert(mBaseActivity, "请求失败", msg, null);
						}
					}
				});
	}
}
