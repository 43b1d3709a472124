/*
 * Hosts the five-tab home screen, where each tab runs SingleFragmentActivity with a different
 * fragment class passed in its intent, and a RadioGroup of five buttons picks which tab is shown.
 * onCreate builds the tabs and asks the server for version data, handing the reply to an update
 * dialog. It then registers the push service with a custom notification layout. Static fields let
 * other code choose the starting tab (setTabs, consumed by initTab) and flag a pending push
 * message, which onNewIntent turns into a launch of SingleFragmentActivity.
 */
package com.selbevik.ihg.ui.activity;

import android.app.Notification;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AppVersion;
import com.selbevik.ihg.entity.AppVersionObject;
import com.selbevik.ihg.entity.AppVersionObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.fragment.HomeFragment;
import com.selbevik.ihg.ui.fragment.HomeHuanGouFragment;
import com.selbevik.ihg.ui.fragment.HomeMianDanFragment;
import com.selbevik.ihg.ui.fragment.HomeWedeFragment;
import com.selbevik.ihg.ui.fragment.HomeWedeNotLoginFragment;
import com.selbevik.ihg.ui.fragment.HomeYunGuoFragment;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.UnitUtils;
import com.selbevik.ihg.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private TabHost tabHost;
	private Intent intent;
	private RadioGroup radioGroup;

	/**
	 * Radio button ids in tab order, so index i matches the i-th tab added in initTab;
	 * setCurrentTab and initTab both depend on this order.
	 */
	private final int[] buttonIdArray = { R.id.radio_button1,
			R.id.radio_button2, R.id.radio_button3, R.id.radio_button4,
			R.id.radio_button5 };

	private static final String TAB1 = "TAB1";
	private static final String TAB2 = "TAB2";
	private static final String TAB3 = "TAB3";
	private static final String TAB4 = "TAB4";
	private static final String TAB5 = "TAB5";

	/**
	 * Set in onCreate and returned by getInstance; it is null until the first onCreate.
	 */
	private static MainTabActivity instance;

	/**
	 * Static so it can be set before this activity exists; cleared by showMessage after it
	 * launches the message screen.
	 */
	private static boolean showingPushMessage = false;
	public static MainTabActivity getInstance() {
		return instance;
	}

	public MainTabActivity() {
		super();
	}

	/**
	 * Tab to select the next time initTab runs, set through setTabs; a nonzero value is used once
	 * and then reset to 0.
	 */
	private static int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initTab();
		checkApkVersion();
		updateAnylizeConfig();
		// Must stay before initMsgPush, which calls instance.getApplicationContext() and would
		// throw a NullPointerException on first creation if instance were still null.
		instance = this;
		initMsgPush();
	}

	/**
	 * Sends the stored check-version string with type "1"; on success the JSON reply is parsed
	 * into AppVersionObjectResponse and its body is passed to CommUtil.showUpdateApkVersionDialog,
	 * while a failure is only logged.
	 */
	private void checkApkVersion() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("version", App.sPreferences.getCheckVersion());
		Log.d("version", App.sPreferences.getCheckVersion());
		paramMap.put("type", "1");
		ServiceHelper.send(this, "http://203.0.113.10/rest/checkVersion.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("responseInfo", responseInfo.result);
						AppVersionObjectResponse appVersionObjectResponse = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										AppVersionObjectResponse.class);
						AppVersionObject appVersionObject = appVersionObjectResponse
								.getBody();
						CommUtil.showUpdateApkVersionDialog(appVersionObject,
								MainTabActivity.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("responseInfomsg", msg);
					}
				});
	}

	private void initTab() {

		tabHost = getTabHost();
		tabHost.setup();

		// A new Intent is built for each tab so extras never carry over; "TAG" holds the tab index
		// 0 to 4, "fragment" the class to show, and "finish_activity" false.
		intent = new Intent(this, SingleFragmentActivity.class);
		intent.putExtra("TAG", 0);
		intent.putExtra("fragment", HomeFragment.class);
		intent.putExtra("finish_activity", false);
		tabHost.addTab(tabHost.newTabSpec(TAB1).setIndicator(TAB1)
				.setContent(intent));

		intent = new Intent(this, SingleFragmentActivity.class);
		intent.putExtra("TAG", 1);
		intent.putExtra("fragment", HomeHuanGouFragment.class);
		intent.putExtra("finish_activity", false);
		tabHost.addTab(tabHost.newTabSpec(TAB2).setIndicator(TAB2)
				.setContent(intent));

		intent = new Intent(this, SingleFragmentActivity.class);
		intent.putExtra("TAG", 2);
		intent.putExtra("fragment", HomeYunGuoFragment.class);
		intent.putExtra("finish_activity", false);
		tabHost.addTab(tabHost.newTabSpec(TAB3).setIndicator(TAB3)
				.setContent(intent));

		intent = new Intent(this, SingleFragmentActivity.class);
		intent.putExtra("TAG", 3);
		intent.putExtra("fragment", HomeMianDanFragment.class);
		intent.putExtra("finish_activity", false);
		tabHost.addTab(tabHost.newTabSpec(TAB4).setIndicator(TAB4)
				.setContent(intent));

		intent = new Intent(this, SingleFragmentActivity.class);
		intent.putExtra("TAG", 4);
		// The fifth tab's fragment depends on the login state at the moment initTab runs, so
		// logging in later does not change it here.
		if (App.sPreferences.isLoginIn()) {
			intent.putExtra("fragment", HomeWedeFragment.class);
		} else {
			intent.putExtra("fragment", HomeWedeNotLoginFragment.class);
		}
		intent.putExtra("finish_activity", false);

		tabHost.addTab(tabHost.newTabSpec(TAB5).setIndicator(TAB5)
				.setContent(intent));

		// 25 dp is converted to pixels; setBounds is required below because setCompoundDrawables
		// draws each drawable at its own bounds rather than its intrinsic size.
		final int iconSize = UnitUtils.dip2px(this.getApplicationContext(),
				25.0F);
		RadioButton button;
		Drawable drawable;

		button = (RadioButton) findViewById(R.id.radio_button1);
		drawable = getResources().getDrawable(R.drawable.icon_tab_nav_buy);
		drawable.setBounds(0, 0, iconSize, iconSize);
		button.setCompoundDrawables(null, drawable, null, null);

		button = (RadioButton) findViewById(R.id.radio_button2);
		drawable = getResources().getDrawable(R.drawable.icon_tab_nav_traded);
		drawable.setBounds(0, 0, iconSize, iconSize);
		button.setCompoundDrawables(null, drawable, null, null);

		button = (RadioButton) findViewById(R.id.radio_button3);
		drawable = getResources().getDrawable(R.drawable.icon_tab_nav_raffle);
		drawable.setBounds(0, 0, iconSize, iconSize);
		button.setCompoundDrawables(null, drawable, null, null);

		button = (RadioButton) findViewById(R.id.radio_button4);
		drawable = getResources().getDrawable(R.drawable.icon_tab_nav_money);
		drawable.setBounds(0, 0, iconSize, iconSize);
		button.setCompoundDrawables(null, drawable, null, null);

		button = (RadioButton) findViewById(R.id.radio_button5);
		drawable = getResources().getDrawable(R.drawable.icon_tab_nav_my);
		drawable.setBounds(0, 0, iconSize, iconSize);
		button.setCompoundDrawables(null, drawable, null, null);

		radioGroup = (RadioGroup) findViewById(R.id.main_tab);
		radioGroup.setOnCheckedChangeListener(this);
		// The listener is already attached, so setChecked also fires onCheckedChanged. For
		// example, setTabs(4) before creation checks radio_button5, shows tab 4 and resets
		// curIndex so the next creation starts on the first tab.
		if (curIndex == 0) {
			((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
			tabHost.setCurrentTabByTag(TAB1);
		} else {
			((RadioButton) findViewById(buttonIdArray[curIndex]))
					.setChecked(true);
			tabHost.setCurrentTab(curIndex);
			curIndex = 0;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each button id to its tab tag; any other id leaves the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button1:
			tabHost.setCurrentTabByTag(TAB1);
			break;
		case R.id.radio_button2:
			tabHost.setCurrentTabByTag(TAB2);
			break;
		case R.id.radio_button3:
			tabHost.setCurrentTabByTag(TAB3);
			break;
		case R.id.radio_button4:
			tabHost.setCurrentTabByTag(TAB4);
			break;
		case R.id.radio_button5:
			tabHost.setCurrentTabByTag(TAB5);
			break;
		}
	}

	/**
	 * index must be 0 to 4 or the array lookup throws. Checking the button switches the tab
	 * through onCheckedChanged, and the line after it sets the same tab by index.
	 */
	public void setCurrentTab(int index) {
		((RadioButton) findViewById(buttonIdArray[index])).setChecked(true);
		tabHost.setCurrentTab(index);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only stores the index; an existing instance keeps its visible tab until initTab runs again.
	 */
	public static void setTabs(int curIndex) {
		MainTabActivity.curIndex = curIndex;
	}

	/**
	 * Starts push work with the API key read from the "api_key" meta-data. It then registers
	 * builder id 1, whose notifications clear when tapped, use the default sound and vibration,
	 * and show the app icon in the status bar.
	 */
	private void initMsgPush() {
		PushManager.startWork(instance.getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(
						MainTabActivity.this, "api_key"));
		// 设置自定义通知样式：
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);

		cBuilder.setStatusbarIcon(getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.simple_notification_icon);
		PushManager.setNotificationBuilder(MainTabActivity.this, 1, cBuilder);
	}

	public void toggleSlidingMenu() {
		if (!isMenuOpen()) {
			openSlidingMenu();
		} else {
			closeSlidingMenu();
		}
	}

	/**
	 * false stops touches on the content from opening the menu; true lets a swipe from the margin
	 * open it.
	 */
	public void enableSlidingMenuTouch(boolean isOpen) {
		if (!isOpen) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean isMenuOpen() {
		return mSlidingMenu.isMenuShowing();
	}

	public void closeSlidingMenu() {
		mSlidingMenu.showContent(true);
	}

	private SlidingMenu mSlidingMenu;

	public void openSlidingMenu() {
		mSlidingMenu.showMenu(true);
	}

	/**
	 * Set only after a successful reply, so a failed request leaves it false and a later call
	 * tries again.
	 */
	private boolean isCheckUpdte = false;

	/**
	 * Sends a fixed appId and shows the update dialog only when the remote version string sorts
	 * after App.sAPKVersionName under String.compareTo, e.g. "1.3" against "1.2" gives a positive
	 * result.
	 */
	private void checkApkUpdate() {
		if (isCheckUpdte)
			return;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("appId", "EduBossTeach");
		ServiceHelper.send(this, "http://203.0.113.10/rest/getAppLastVersion.do", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isCheckUpdte = true;
						String responseString = responseInfo.result;
						AppVersion response = JsonUtils.parseJsonStrToObject(
								responseString, AppVersion.class);
						String remoteVer = response.getVersion();
						if (remoteVer.compareTo(App.sAPKVersionName) > 0) {
							CommUtil.showUpdateApkDialog(response,
									MainTabActivity.this);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	public void hideBadgeSetting() {

	}

	/**
	 * Runs showMessage off the main thread; it returns null because no result is used.
	 */
	class ShowMessageTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... param) {
			showMessage();
			return null;
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra reads as false, so showMessage then does nothing.
		showingPushMessage = intent.getBooleanExtra("showingPushMessage", false);
		Log.i(getClass().getSimpleName(), "onNewIntent(), showingPushMessage=" + showingPushMessage);
		new ShowMessageTask().execute();
	}

	/**
	 * Opens SingleFragmentActivity with finish_activity true and no fragment extra, then clears
	 * the flag so a repeated call does nothing until the flag is set again.
	 */
	public void showMessage() {
		Log.i(getClass().getSimpleName(), "showMessage(), showingPushMessage=" + showingPushMessage);
		if (showingPushMessage) {
			Intent intent = new Intent(this, SingleFragmentActivity.class);
			intent.putExtra("finish_activity", true);
			startActivity(intent);
			showingPushMessage = false;
		}
	}

	/**
	 * Sets the flag that the next showMessage call checks and clears.
	 */
	public static void setShowingPushMessage(boolean showingPushMessage) {
		MainTabActivity.showingPushMessage = showingPushMessage;
	}

	private void updateAnylizeConfig() {
	}

	public View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
	/**
	 * Clicking radio_button2 while isMiddleNavChangeing is true only clears the flag; otherwise
	 * each registered listener gets onMiddleNavBtnDbClick. radio_button3 calls hideBadgeSetting,
	 * whose body is empty here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button2:
			if (isMiddleNavChangeing) {
				isMiddleNavChangeing = false;
			} else {
				Log.i("", "isMiddleNavChangeing " + isMiddleNavChangeing);
				for (MiddleNavBtnClickLisener listener : middleNavBtnClickLisenerList) {
					listener.onMiddleNavBtnDbClick();
				}
			}
			break;
		case R.id.radio_button3:
			hideBadgeSetting();
			break;
		default:
			break;
		}
	}

	/**
	 * While true, the next radio_button2 click is absorbed and resets it to false.
	 */
	private boolean isMiddleNavChangeing = false;
	private List<MiddleNavBtnClickLisener> middleNavBtnClickLisenerList = new ArrayList<MiddleNavBtnClickLisener>();

	public interface MiddleNavBtnClickLisener {
		public void onMiddleNavBtnDbClick();
	}

	/**
	 * Clears the list before adding, so only the newest listener is kept; a null argument is
	 * ignored and the current listener stays.
	 */
	public void addMiddleNavBtnClickLisener(MiddleNavBtnClickLisener lisener) {
		if (lisener != null) {
			middleNavBtnClickLisenerList.clear();
			middleNavBtnClickLisenerList.add(lisener);
		}
	}
}
