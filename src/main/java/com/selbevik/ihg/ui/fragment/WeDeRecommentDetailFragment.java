/*
 * Displays one feedback record passed in through a static field. setReComment must be called
 * before the view is created, because initRecommentView reads the field once during view creation
 * and fills the five text views.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.ReComment;
import com.selbevik.ihg.utils.StringUtil;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WeDeRecommentDetailFragment extends BaseFragment {
	@ViewInject(R.id.msgListLayout) private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.recommentType) private TextView recommentType;
	@ViewInject(R.id.commentText) private TextView commentText;
	@ViewInject(R.id.recommentStatus) private TextView recommentStatus;
	@ViewInject(R.id.recommentTime) private TextView recommentTime;
	@ViewInject(R.id.feedback) private TextView feedback;
	
	/**
	 * Shared by all instances. If it is null when the view is built, the text views keep their
	 * layout contents.
	 */
	private static ReComment reComment;
	private static WeDeRecommentDetailFragment instance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wede_recomment_detail, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}


	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.we_de_response_comment_detail));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		initRecommentView();
	}

	
	private void initRecommentView() {
		if (reComment != null) {
			recommentType.setText(reComment.getTypeName());
			commentText.setText(reComment.getContents());
			recommentStatus.setText(reComment.getStatusName());
			recommentTime.setText(reComment.getCtime());
			// An empty process value shows a fixed pending message instead of blank text.
			feedback.setText(StringUtil.isEmpty(reComment.getProcess())?"等待处理":reComment.getProcess());
		}
	}


	/**
	 * Only stores the reference; a view that is already showing is not refreshed.
	 */
	public static void setReComment(ReComment comment) {
		reComment = comment;
	}
	
	/**
	 * Returns the fragment last set in onCreate, or null if none has been created.
	 */
	public static WeDeRecommentDetailFragment getInstance() {
		return instance;
	}

}
