/*
 * Shows a feedback form where the user picks a type from a radio group and types a message.
 * Pressing the title bar's right button posts both with the user id. The radio listener stores the
 * checked button's tag as an integer in selectType. saveRecomment checks that a type and some text
 * are present before sending, and closes the host activity once the request succeeds.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class WeDeRecommentAddFragment extends BaseFragment {
	@ViewInject(R.id.msgListLayout) private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.radioButtonGroup) private RadioGroup radioBttonGroup;
	@ViewInject(R.id.commentText) private EditText commentText;
	
	/**
	 * Stays -1 until a radio is checked; the checked button's tag must parse as an integer.
	 */
	private int selectType = -1;
	
	private static WeDeRecommentAddFragment instance;   

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A static reference to the most recently created fragment, returned by getInstance.
	    instance = this;
	}

	
	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wede_recomment_add, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}


	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.we_de_response_comment));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		// The title bar's right button calls saveRecomment on each press.
		mBaseActivity.setRightButton("保存", 50, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecomment();
			}
		});
		
		radioBttonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	        @Override  
	        public void onCheckedChanged(RadioGroup group, int checkedId) {  
	        	String type = group.findViewById(checkedId).getTag().toString();
	        	selectType = Integer.valueOf(type);
	        }
	    });  
	}

	
	public void saveRecomment() {
		// The type is checked first, then the text; StringUtil.isEmpty decides whether the text
		// counts as entered.
		if (selectType == -1) {
			ToastUtils.toast(mBaseActivity, "请选择反馈类型");
			return;
		}
		if (StringUtil.isEmpty(commentText.getText().toString())) {
			ToastUtils.toast(mBaseActivity, "请输入反馈意见");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", App.sPreferences.getUserId());
		// The type is sent as its number, so a radio tagged "2" sends type "2".
		params.put("type", String.valueOf(selectType));
		params.put("contents", commentText.getText().toString());
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/addCommentList.html", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onCancelled() {
				
			}

			// No progress dialog is shown here. On success a toast appears and the host activity
			// finishes; on failure the library's message is toasted and the form stays open.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ToastUtils.toast(mBaseActivity, "提交成功");
				mBaseActivity.finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.toast(mBaseActivity, msg);
				
			}
		});
	}
	
	public static WeDeRecommentAddFragment getInstance() {
		return instance;
	}

}
