/*
 * Displays a result screen showing a waiting position and a coin balance, taken from a result
 * object that callers store through the static setter before the fragment's view is built.
 * Pressing the confirm button closes the hosting activity. onCreate records the most recently
 * created instance in a static field, which getInstance returns.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.LingQianSuccessObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MianDanResultFragment extends BaseFragment {
	@ViewInject(R.id.currentProfile)
	private TextView  currentProfile;
	@ViewInject(R.id.coinBalance)
	private TextView  coinBalance;
	
	
	/**
	 * Static so that it can be set before the fragment exists. It must be non-null by the time
	 * initView runs, because both text fields are filled from it.
	 */
	private static LingQianSuccessObject lingQianSuccessObject;
	
	private static MianDanResultFragment instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_miandan_order_result, container, false);
		// Injection has to happen before initView, otherwise the annotated TextViews are still
		// null when their text is set.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		
		return rootView;
	}
	
	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.mian_dan_result));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		currentProfile.setText(lingQianSuccessObject.getWaitingPosition());
		// The remaining coin count is appended to the label exactly as returned. For example, a
		// count of 12 shows the label followed by 12.
		coinBalance.setText("您的金币余额："+lingQianSuccessObject.getCoinRemainingNumber());
	}
	
	
	@OnClick(R.id.confirmBtn)
	public void onConfirmBtnClick(){
		// This finishes the whole hosting activity rather than popping only this fragment, so the
		// user leaves the flow entirely.
		mBaseActivity.finish();
	}

	public static void setLingQianSuccessObject(LingQianSuccessObject lingQianSuccessObject) {
		MianDanResultFragment.lingQianSuccessObject = lingQianSuccessObject;
	}
	
	public static MianDanResultFragment getInstance() {
		return instance;
	}

}
