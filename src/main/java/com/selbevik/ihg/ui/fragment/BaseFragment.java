/*
 * The base for screens. It keeps the hosting BaseActivity when attached, hands view creation to
 * the subclass's _onCreateView, and offers helpers to show itself in a container, step back, and
 * react to key presses.
 */
package com.selbevik.ihg.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevik.ihg.ui.activity.BaseActivity;

/**
 * 所有界面的基类：一个 Activity 的 fragmentContainer 里放一个 BaseFragment。
 */
public abstract class BaseFragment extends Fragment {

	protected BaseActivity mBaseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Under any other activity type mBaseActivity stays null. The subclasses here call it
		// without checking, so they need a BaseActivity host.
		if (activity instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return _onCreateView(inflater, container, savedInstanceState);
	}

	protected abstract View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/** 把自己放进 activity 的容器 */
	public void startFragment(FragmentActivity activity, int containerId) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment was in the container. Nothing is added to the back
		// stack here, so finish on the next screen will not come back to this one.
		transaction.replace(containerId, this);
		transaction.commit();
	}

	/**
	 * 后退：有回退栈就退一步并返回 0；没有则返回 1，由 activity 关闭或退出应用。
	 */
	public int finish(FragmentActivity activity) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// For example, with two back-stack entries one call pops one entry and returns 0. With
		// none it returns 1, leaving the decision to the activity.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return 0;
		}
		return 1;
	}

	/** 返回 true 表示按键已被本界面处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default leaves every key to the activity.
		return false;
	}
}
