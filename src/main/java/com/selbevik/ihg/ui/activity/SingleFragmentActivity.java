/*
 * Creates the screen to show from a fragment class passed in the launching intent, and sets the
 * back behaviour from a boolean extra.
 */
package com.selbevik.ihg.ui.activity;

import com.selbevik.ihg.ui.fragment.BaseFragment;

/**
 * 单界面容器：显示 intent 里 "fragment" 给出的界面；"finish_activity" 为 true 时后退关闭本页，
 * 为 false（各 tab）时后退走再按一次退出。
 */
public class SingleFragmentActivity extends BaseActivity {

	@Override
	public void init() {
		// Defaults to true, so an intent without the extra closes this page on back.
		setFinishActivity(getIntent().getBooleanExtra("finish_activity", true));
	}

	@Override
	protected BaseFragment getFragment() {
		Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("fragment");
		// An intent without a class yields no fragment.
		if (fragmentClass == null) {
			return null;
		}
		try {
			// The class needs a public no-argument constructor. Any failure to create it is
			// rethrown as a RuntimeException naming the class.
			return (BaseFragment) fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + fragmentClass.getName(), e);
		}
	}
}
