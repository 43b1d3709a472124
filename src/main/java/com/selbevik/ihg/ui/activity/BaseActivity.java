/*
 * Serves as the base for the app's screens, built on one shared layout with a title bar and a
 * fragment container. onCreate binds the header views first, then runs the subclass's init(), then
 * mounts the fragment returned by getFragment(), so init() may already use the title-bar setters.
 * Both the back key and the title's back button go through handleBack. That method lets the
 * current fragment consume the press before the activity finishes itself or runs the double-press
 * app exit. showDialog and closeDialog manage a single progress dialog used by network callbacks
 * such as those in PayUtil.
 */
package com.selbevik.ihg.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.ui.fragment.BaseFragment;
import com.selbevik.ihg.utils.UnitUtils;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public abstract class BaseActivity extends FragmentActivity {

	public abstract void init();

	protected abstract BaseFragment getFragment();

	/**
	 * This is the fragment that receives back presses in onBack; setCurrentFragment can replace it
	 * after startup.
	 */
	protected BaseFragment mCurrentFragment;
	private static final int VIBRATE_DURATION = 20;

	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Holds the requested swipe-back state while no SwipeBackLayout exists.
	 */
	private boolean isSwipeBackEnable = true;

	/**
	 * When true, an unconsumed back press finishes only this activity; when false, it runs the
	 * double-press exit.
	 */
	private boolean isFinishActivity = false;
	private boolean isHomeActivity = false; // 是主界面
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
	 * the first press always prompt.
	 */
	private long firstExitingTime = 0L; // 第一次按后退的时间

	private TextView mTitle;
	private Button mLeftButton;
	private ImageView mDropButton;
	private Button mHomeLeftButton;
	private Button mHomeLeftSettingButton;
	private Button mSearchButton;
	private Button mSlideMenuButton;
	private Button mEditBtn;

	private Button mHomeRightButton;
	private RelativeLayout mTitleLayout;

	/**
	 * Only one dialog is kept, and showDialog replaces it only when it is not showing.
	 */
	protected ProgressDialog mDialog;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.base_layout);

		initHeaderView();

		// init() runs after the header views are bound and before getFragment(), so a subclass can
		// set up its title and the state its fragment needs.
		init();
		CommUtil.addActivity(this);

		mCurrentFragment = getFragment();

		// A null fragment is allowed; the container then stays empty, and onBack treats the
		// activity as having no fragment.
		if (mCurrentFragment != null) {
			mCurrentFragment.startFragment(this, R.id.fragmentContainer);
		}

	}

	/**
	 * Must run after setContentView, because every lookup searches the inflated base_layout.
	 */
	private void initHeaderView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title);// 标题栏
		mTitle = (TextView) findViewById(R.id.txtTitle);// 标题内容

		mLeftButton = (Button) findViewById(R.id.btnBack);// 后退键
		mHomeLeftSettingButton = (Button) findViewById(R.id.btnSetting);
		mSearchButton = (Button) findViewById(R.id.mSearchBtn);
		mSlideMenuButton = (Button) findViewById(R.id.mSlideMenuButton);

		mHomeRightButton = (Button) findViewById(R.id.btnRight);// 右键
		initLeftButton();
		initSlideMenuButton();
	}

	/**
	 * The touch listener consumes every event and fires the click only on ACTION_UP, so one tap
	 * gives exactly one click on release.
	 */
	public void setHomeLeftButton(OnClickListener onClickListener) {
		mHomeLeftButton.setOnClickListener(onClickListener);
		mHomeLeftButton.setVisibility(View.VISIBLE);
		mHomeLeftButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					mHomeLeftButton.performClick();
				return true;
			}

		});
	}

	public void setHomeLeftButtonBackgroundsResource(int resid) {
		mHomeLeftButton.setBackgroundResource(resid);
	}

	public void setRightButton(String text, int width, OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setText(text);
		LayoutParams lp = mHomeRightButton.getLayoutParams();
		// The width is given in dp and converted to pixels, and the height keeps its layout value;
		// for example, width 60 becomes dip2px(60).
		lp.width = UnitUtils.dip2px(getApplicationContext(), width);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 宽为40 高为40
	 */
	public void setRightButton(String text, float textSize, OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		// setTextSize(float) interprets the value in sp.
		mHomeRightButton.setTextSize(textSize);
		mHomeRightButton.setText(text);
		LayoutParams lp = mHomeRightButton.getLayoutParams();
		lp.width = UnitUtils.dip2px(getApplicationContext(), 40.0F);
		lp.height = UnitUtils.dip2px(getApplicationContext(), 40.0F);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButton(int resId, OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setBackgroundResource(resId);
		LayoutParams lp = mHomeRightButton.getLayoutParams();
		// The icon variant forces a 30×30 dp square.
		lp.width = UnitUtils.dip2px(getApplicationContext(), 30.0F);
		lp.height = UnitUtils.dip2px(getApplicationContext(), 30.0F);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButton(int resId, OnClickListener onClickListener, int width) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setBackgroundResource(resId);
		LayoutParams lp = mHomeRightButton.getLayoutParams();
		lp.width = UnitUtils.dip2px(getApplicationContext(), width);
		// The height is fixed at 20 dp, while the 10 right padding is in raw pixels, not dp.
		lp.height = UnitUtils.dip2px(getApplicationContext(), 20.0F);
		mHomeRightButton.setPadding(0, 0, 10, 0);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);
	}

	public void setLeftSettingButton(int resId, OnClickListener onClickListener) {
		mHomeLeftSettingButton.setOnClickListener(onClickListener);
		mHomeLeftSettingButton.setBackgroundResource(resId);
		LayoutParams lp = mHomeLeftSettingButton.getLayoutParams();
		lp.width = UnitUtils.dip2px(getApplicationContext(), 25.0F);
		lp.height = UnitUtils.dip2px(getApplicationContext(), 25.0F);
		mHomeLeftSettingButton.setLayoutParams(lp);
		mHomeLeftSettingButton.setVisibility(View.VISIBLE);

		// Showing the settings button hides the back button.
		mLeftButton.setVisibility(View.GONE);
	}

	private void initLeftButton() {
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}

		});

	}

	@SuppressWarnings("unused")
	private void setDropButton(OnClickListener mOnClickListener) {
		mDropButton.setVisibility(View.VISIBLE);
		mDropButton.setOnClickListener(mOnClickListener);
		mTitle.setOnClickListener(mOnClickListener);
	}

	private void initSlideMenuButton() {
		mSlideMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		mSlideMenuButton.setVisibility(View.GONE);
	}

	public void enableSlideMenuButtonTouch(boolean isEnable) {

	}

	public void initEditButton(int visible, OnClickListener mOnClickListener) {
		mEditBtn.setOnClickListener(mOnClickListener);
		mEditBtn.setVisibility(visible);
	}

	public void setLeftButton(String text, OnClickListener onClickListener) {
		mLeftButton.setText(text);
		// Passing null keeps the existing handler, which is handleBack as wired in initLeftButton.
		if (onClickListener != null) {
			mLeftButton.setOnClickListener(onClickListener);
		}
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonVisibility(int visible) {
		mLeftButton.setVisibility(visible);
	}

	public void setSearchButtonVisibility(int visible, OnClickListener mOnClickListener) {
		mSearchButton.setOnClickListener(mOnClickListener);
		mSearchButton.setVisibility(visible);
	}

	protected String getTitle(Intent intent) {
		String title = null;
		if (intent != null) {
			title = intent.getStringExtra("title");
		}
		// Returns null when the intent is null or carries no "title" extra.
		return title;
	}

	public void initSlideRightBack() {

	}

	public void setSlideRightBackEnable(boolean enable) {
		// If the swipe layout does not exist yet, the flag is only stored.
		if (mSwipeBackLayout != null) {
			mSwipeBackLayout.setEnabled(enable);
		} else {
			isSwipeBackEnable = enable;
		}
	}

	private void vibrate(long duration) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern means no delay, then vibrate for duration ms; repeat index -1 plays it once.
		long[] pattern = { 0, duration };
		vibrator.vibrate(pattern, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setOnClickListener(null);
		// A null or empty title hides the whole title bar instead of showing a blank one; the
		// title's click listener is cleared either way.
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	public void setTitle(CharSequence title, int number) {
		mTitle.setOnClickListener(null);
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
			mTitle.setSingleLine(true);
			// Limits the title to one line about number ems wide and cuts the end with an
			// ellipsis; for example, number 8 fits roughly eight characters.
			mTitle.setMaxEms(number);
			mTitle.setEllipsize(TruncateAt.END);
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	public void setTitleLayoutVisibility(boolean isvisiblity) {
		if (isvisiblity) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		}
		return true;
	}

	/**
	 * Returns 1 when the activity should handle back itself. With no fragment, count stays 1; if
	 * the fragment's onKeyDown consumes back, it is 0; otherwise it is whatever the fragment's
	 * finish(this) returns. The KeyEvent passed is null, so fragment onKeyDown must not rely on
	 * it.
	 */
	protected int onBack() {
		int count = 1;
		if (mCurrentFragment != null) {
			if (mCurrentFragment.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
				count = 0;
			} else {
				count = mCurrentFragment.finish(this);
			}
		}

		Log.i(getClass().getSimpleName(), "onBack():" + count);
		return count;
	}

	public void initHandleMiddleNavDbClick() {
	}

	public void setCurrentFragment(BaseFragment mCurrentFragment) {
		this.mCurrentFragment = mCurrentFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			// Back is always reported as handled, so the framework's default finish never runs;
			// handleBack alone decides.
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	public void handleBack() {
		Log.i(getClass().getSimpleName(), "handleBack()? onback=1, isFinishActivity=" + isFinishActivity + ",isHomeActivity="
				+ isHomeActivity);

		sp = getSharedPreferences("config", MODE_PRIVATE);
		sp.getBoolean("finish", true);

		// Only a result of exactly 1 acts; any other count leaves the activity open.
		if (onBack() == 1) {
			if (isFinishActivity) {
				finish();
			} else {
				eixtApp();
			}

		}
	}

	private void eixtApp() {
		Log.i(getClass().getSimpleName(), "eixtApp(), exitingtime=" + (System.currentTimeMillis() - firstExitingTime));
		// Exit needs two presses within 2000 ms. For example, a press at t=10000 (the previous
		// time was 0) shows the toast and stores 10000. A press at 11500 then exits, while a press
		// at 12500 instead would prompt again and store 12500.
		if (System.currentTimeMillis() - firstExitingTime > 2000) {
			Toast.makeText(getApplicationContext(), "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
			firstExitingTime = System.currentTimeMillis();
		} else {
			Log.i(getClass().getSimpleName(), "eixtApp()=1, activity list=" + App.sActivityList.size());
			// Umeng analytics saves its session data before CommUtil.exit ends the app.
			MobclickAgent.onKillProcess(BaseActivity.this);// 账号统计记录退出
			CommUtil.exit(this);
		}
	}

	public boolean isFinishActivity() {
		return isFinishActivity;
	}

	public void setFinishActivity(boolean isFinishActivity) {
		this.isFinishActivity = isFinishActivity;
	}

	public boolean checkLoginIn(Bundle bundle) {
		// Always reports logged in.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startActivityForResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_OK:
			data.getExtras();
			break;

		default:
			break;
		}
	}

	public void setHomeActivity(boolean isHomeActivity) {
		this.isHomeActivity = isHomeActivity;
	}

	public boolean isHomeActiviry() {
		return isHomeActivity;
	}

	public void showTitle() {
		mTitleLayout.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title, OnClickListener mOnClickListener) {
		setTitle(title);
	}

	public void setSlideMenuButtonVisible(int visible) {
		mSlideMenuButton.setVisibility(visible);
	}

	public void hideRightMenu() {
		if (mHomeRightButton != null) {
			mHomeRightButton.setVisibility(View.GONE);
		}
	}

	public void showDialog(String message) {
		// Repeated calls while a dialog is showing keep the first dialog and its message. The
		// dialog can be dismissed with the back key but not by touching outside it.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = ProgressDialog.show(this, null, message);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
		}
	}

	public void closeDialog() {
		// May be called when no dialog was ever shown; exceptions from dismiss are caught and
		// printed rather than thrown to the network callbacks.
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
