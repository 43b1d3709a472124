/*
 * A base Android activity with swipe-back support that sets up a shared title bar, hosts one
 * fragment and routes back presses through a two-step exit. onCreate locks portrait mode, inflates
 * base_layout, finds the title bar views, runs the subclass init hook, registers the activity
 * through CommUtil.addActivity and then starts the fragment from getFragment. The hardware back
 * key and the title's back button both go to handleBack, which asks the current fragment through
 * onBack whether to leave. When onBack returns 1, the activity either finishes or, if
 * isFinishActivity is false, needs a second back press within 2000 ms before CommUtil.exit runs.
 */
package com.selbevik.ihg.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseWipeBackActivity extends SwipeBackActivity {
	/**
	 * The fragment that onBack consults. It is set from getFragment in onCreate and can be
	 * replaced through setCurrentFragment.
	 */
	protected BaseFragment mCurrentFragment;

	private SharedPreferences sp;
	/**
	 * Holds the value from setSlideRightBackEnable when mSwipeBackLayout is null at call time.
	 */
	private boolean isSwipeBackEnable = true;
	/**
	 * When true, a back press that reaches the activity finishes only this activity. When false,
	 * the default, it goes to the double-press exit in eixtApp.
	 */
	private boolean isFinishActivity = false;
	/**
	 * Only logged by handleBack and exposed through isHomeActiviry; back handling does not branch
	 * on it.
	 */
	private boolean isHomeActivity = false; // 是否是首页

	protected ProgressDialog mDialog;

	private static final int VIBRATE_DURATION = 20;

	private Button mLeftButton;
	private Button mSearchButton;
	private Button mHomeRightButton;
	private TextView mTitle;

	private ImageView mDropButton;
	private Button mSlideMenuButton; //常规左边按钮
	private Button mHomeLeftButton; //首页左中右按钮
	private Button mEditBtn;

	private RelativeLayout mTitleLayout;

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置手机竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must be inflated before initHeaderView, because findViewById returns views
		// only from the current content view.
		setContentView(R.layout.base_layout);

		initHeaderView();
		// init runs after the header views are found, so subclasses can call the title bar setters
		// from inside init.
		init();


		CommUtil.addActivity(this);

		// getFragment may return null; then no fragment is started and onBack returns 1, so back
		// goes straight to finish or exit.
		mCurrentFragment = getFragment();
		if (mCurrentFragment != null) {
			// Places the fragment into the fragmentContainer view of base_layout.
			mCurrentFragment.startFragment(this, R.id.fragmentContainer);// 容器id
		}
	}

	protected abstract BaseFragment getFragment();

	// 初始化工作
	public abstract void init();

	// 初始化标题
	private void initHeaderView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title);
		mTitle = (TextView) findViewById(R.id.txtTitle);
		mLeftButton = (Button) findViewById(R.id.btnBack);
		mSearchButton = (Button) findViewById(R.id.mSearchBtn);
		mSlideMenuButton = (Button) findViewById(R.id.mSlideMenuButton); // 初始化抽离按钮
		mHomeRightButton = (Button) findViewById(R.id.btnRight);

		initLeftButton();
		initSlideMenuButton();
	}

	public void setHomeLeftButton(View.OnClickListener onClickListener) {

		mHomeLeftButton.setOnClickListener(onClickListener);
		mHomeLeftButton.setVisibility(View.VISIBLE);
		mHomeLeftButton.setOnTouchListener(new View.OnTouchListener() {
			// Lifting the finger (ACTION_UP) calls performClick; every touch event returns true, so
			// the button's own press handling never sees the event.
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

	/**
	 * The width is fixed at 80 dp, converted to pixels by UnitUtils.dip2px; the height stays as
	 * the layout defines it.
	 */
	public void setRightButton(String text, View.OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setText(text);
		ViewGroup.LayoutParams lp = mHomeRightButton.getLayoutParams();
		// 长度80
		lp.width = UnitUtils.dip2px(getApplicationContext(), 80);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);

	}

	public void setRightButton(String text, float textSize, View.OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setTextSize(textSize);
		mHomeRightButton.setText(text);
		ViewGroup.LayoutParams lp = mHomeRightButton.getLayoutParams();
		// 长度80
		lp.width = UnitUtils.dip2px(getApplicationContext(), 80);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);

	}

	// 右边按钮，设置背景图片
	public void setRightButton(int resId, View.OnClickListener onClickListener) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setBackgroundResource(resId);
		ViewGroup.LayoutParams lp = mHomeRightButton.getLayoutParams();
		lp.width = UnitUtils.dip2px(getApplicationContext(), 30);
		lp.height = UnitUtils.dip2px(getApplicationContext(), 30);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Like the icon variant, but the caller gives the width in dp; the height stays at 30 dp.
	 */
	public void setRightButton(int resId, View.OnClickListener onClickListener, int width) {
		mHomeRightButton.setOnClickListener(onClickListener);
		mHomeRightButton.setBackgroundResource(resId);
		ViewGroup.LayoutParams lp = mHomeRightButton.getLayoutParams();
		lp.width = UnitUtils.dip2px(getApplicationContext(), width);
		lp.height = UnitUtils.dip2px(getApplicationContext(), 30);
		mHomeRightButton.setLayoutParams(lp);
		mHomeRightButton.setVisibility(View.VISIBLE);

	}

	/**
	 * By default the on-screen back button behaves like the hardware back key, since both end in
	 * handleBack.
	 */
	private void initLeftButton() {
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBack();// 经过退出判断
			}
		});

		mLeftButton.setOnTouchListener(new View.OnTouchListener() {
			// Same pattern as the home left button: the click fires from the touch listener on
			// ACTION_UP only (once per tap), and the touch is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					mLeftButton.performClick();

				return true;
			}
		});

	}

	private void setDropButton(View.OnClickListener mOnClickListener) {
		mDropButton.setVisibility(View.VISIBLE);
		mDropButton.setOnClickListener(mOnClickListener);
		mTitle.setOnClickListener(mOnClickListener);
	}

	private void initSlideMenuButton() {

		mSlideMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}

		});

		// Hidden by default; setSlideMenuButtonVisible can show it again.
		mSlideMenuButton.setVisibility(View.GONE);
	}

	public void enableSlideMenuButtonTouch(boolean isEnable) {

	}

	public void initEditButton(int visible, View.OnClickListener mOnClickListener) {
		mEditBtn.setOnClickListener(mOnClickListener);
		mEditBtn.setVisibility(visible);
	}

	//直接设置左边按钮标签
	public void setLeftButton(String text, View.OnClickListener onClickListener) {
		mLeftButton.setText(text);
		if (null != onClickListener) {
			mLeftButton.setOnClickListener(onClickListener);
		}
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonVisibility(int visible) {
		mLeftButton.setVisibility(visible);
	}

	public void setSearchButtonVisibility(int visible, View.OnClickListener mOnClickListener) {
		mSearchButton.setOnClickListener(mOnClickListener);
		mSearchButton.setVisibility(visible);
	}

	/**
	 * Returns null when the intent is null or carries no "title" string extra.
	 */
	protected String getTitle(Intent intent) {
		String title = null;
		if (intent != null) {
			title = intent.getStringExtra("title");
		}

		return title;
	}

	public void initSlideRightBack() {
	}

	/**
	 * @descriptor 是否启用侧滑返回
	 */
	public void setSlideRightBackEnable(boolean enable) {

		// Applies the setting at once when the layout reference exists; otherwise the value is
		// only stored.
		if (mSwipeBackLayout != null) {
			mSwipeBackLayout.setEnabled(enable);
		} else {
			isSwipeBackEnable = enable;
		}
	}

	/**
	 * @descriptor 震动
	 */
	private void vibrate(long duration) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 0, duration }; // 停止 开启
		vibrator.vibrate(pattern, -1); //-1不重复，非-1为从pattern的指定下标开始重复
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
		// Clears any earlier title click listener. A null or empty title hides the whole title bar
		// instead of showing blank text.
		mTitle.setOnClickListener(null);
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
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

	/**
	 * Returns 0 when the fragment's onKeyDown, called with a null event, consumes the back key.
	 * Otherwise it returns the fragment's finish(this) result, or 1 when there is no fragment.
	 * handleBack acts only on exactly 1, so any other value keeps the activity open.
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

	/**
	 * Later back presses consult this fragment instead of the one created in onCreate.
	 */
	public void setCurrentFragment(BaseFragment mCurrentFragment) {

		this.mCurrentFragment = mCurrentFragment;
	}

	/**
	 * 监听物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as consumed, so the default back behaviour never runs;
		// every back press goes through handleBack. Other keys go to the superclass.
		boolean consumed;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * @descriptor 返回
	 */
	public void handleBack() {
		Log.i(this.getClass().getSimpleName(),
				"handleBack()? onback=1, isFinishActivity=" + isFinishActivity + ",isHomeActivity=" + isHomeActivity);

		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		sp.getBoolean("finish", true);
		// Only a result of exactly 1 leaves the screen; 0 means the fragment handled the back
		// press itself.
		if (onBack() == 1) {
			if (isFinishActivity) {
				this.finish();
			} else {
				eixtApp();
			}
		}
	}

	/**
	 * Time of the last "press again to exit" toast. It starts at 0, so the first press always
	 * shows the toast, because the current time minus 0 is far above 2000.
	 */
	private long firstExitingTime = 0;

	/**
	 * @descriptor 退出app，退出相应activity的状态
	 */
	private void eixtApp() {
		Log.i(this.getClass().getSimpleName(), "eixtApp(), exitingtime=" + (System.currentTimeMillis() - firstExitingTime));
		// Example: a press at time t shows the toast and stores t. A press at t+1500 gives a
		// difference of 1500, which is at most 2000, so the app exits. A press at t+2500 shows the
		// toast again and stores the new time.
		if (System.currentTimeMillis() - firstExitingTime > 2000) {
			Toast.makeText(getApplicationContext(), "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
			firstExitingTime = System.currentTimeMillis();
		} else {
			Log.i(this.getClass().getSimpleName(), "eixtApp()=1, activity list=" + App.sActivityList.size());
			// Reports the process kill to the analytics library before CommUtil.exit runs.
			MobclickAgent.onKillProcess(this); //友盟统计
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

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void setHomeActivity(boolean isHomeActivity) {

		this.isHomeActivity = isHomeActivity;
	}

	public boolean isHomeActiviry() {

		return isHomeActivity;
	}

	/**
	 * Shows the title bar without changing its text.
	 */
	public void showTitle() {

		mTitleLayout.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title, View.OnClickListener mOnClickListener) {
		// Delegates to setTitle(CharSequence), which clears the title click listener; the passed
		// listener is not attached.
		setTitle(title);
	}

	public void setSlideMenuButtonVisible(int visible) {
		mSlideMenuButton.setVisibility(visible);
	}

	public void hideRightMenu() {
		// Checks for null, so a call before the header views are found does not throw.
		if (mHomeRightButton != null) {
			mHomeRightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示对话框
	 */
	public void showDialog(String text) {
		// Each call stores a new dialog in mDialog, so closeDialog dismisses only the most recent
		// one.
		mDialog = ProgressDialog.show(this, null, text);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setIndeterminate(true);
		// The back key can cancel the dialog, but a touch outside it cannot.
		mDialog.setCancelable(true);
	}

	// 关闭对话框
	public void closeDialog() {
		// Any exception from dismiss is caught and its stack trace printed, so callers need no
		// guard of their own.
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}
		return true;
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
}
