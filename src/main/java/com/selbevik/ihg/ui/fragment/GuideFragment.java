/*
 * Shows the guide pictures in a pager with the title bar hidden. The enter button is visible only
 * while the last page is selected. Tapping either the last picture or that button stores the guide
 * flag, opens MainTabActivity and closes the host activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ViewPagerAdapter;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时的引导页：几张引导图翻页，最后一页点“立即体验”（或点图）进入主界面。
 */
public class GuideFragment extends BaseFragment {

	/**
	 * Array order is page order. The last entry is the page that gets the click handler and shows
	 * the button.
	 */
	private static final int[] pics = { R.drawable.guid_01, R.drawable.guid_1,
			R.drawable.guid_2 };

	@ViewInject(R.id.viewpager)
	private ViewPager vp;
	@ViewInject(R.id.enterBtn)
	private Button enterBtn;

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
		// Injection must run before initView, because initView uses vp and enterBtn.
		ViewUtils.inject(this, rootView);
		initView();
		return rootView;
	}

	private void initView() {
		// mBaseActivity was set in onAttach, which runs before the view is created.
		mBaseActivity.setTitleLayoutVisibility(false);

		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(mBaseActivity);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			// Only the final picture leads into the app, and taps on earlier pictures do nothing.
			if (i == pics.length - 1) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterApp();
					}
				});
			}
			views.add(iv);
		}
		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// For example, with three pictures page 2 shows the button while pages 0 and 1
				// hide it. Before the first page change, the button keeps the visibility set in
				// the layout.
				enterBtn.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@OnClick(R.id.enterBtn)
	public void onEnterBtnClick(View view) {
		enterApp();
	}

	/** 引导看完：记下已显示过，进入主界面 */
	private void enterApp() {
		// The flag is stored first, so it is saved even though the activity finishes right after.
		App.sPreferences.setShowGuidPage(true);
		startActivity(new Intent(mBaseActivity, MainTabActivity.class));
		// Finishing the host takes the guide out of the task, so back from the main screen does
		// not return to it.
		mBaseActivity.finish();
	}
}
