/*
 * Shows the signed-in user's coin balance, money received, remaining daily entries, recent queue
 * positions and a participant summary, and lets the user spend coins to join the queue. A
 * pull-to-refresh runs when the view opens and again on each later resume. It fires two
 * independent requests, one for the profile and one for the summary, and each result is stored in
 * a field and rendered by its own view method. The join button requires login, a loaded profile
 * and at least 100 coins, then asks for confirmation and submits. The record buttons pass profile
 * or summaryObject to other screens through static setters before opening them.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.LingQianMyProfile;
import com.selbevik.ihg.entity.LingQianSuccessObject;
import com.selbevik.ihg.entity.LingQianSummaryObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class HomeMianDanFragment extends BaseFragment {
	
	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment, or null before
	 * any exists.
	 */
	private static HomeMianDanFragment instance;
	
    @ViewInject(R.id.pullToRefreshLayout)
	private PullToRefreshLayout pullToRefreshLayout;
    
    @ViewInject(R.id.totalCash)
	private TextView totalCash;
    
    @ViewInject(R.id.goinBalance)
	private TextView goinBalance;
    
    @ViewInject(R.id.currenSequence)
	private TextView currenSequence;
    
    @ViewInject(R.id.cashInNo)
	private TextView cashInNo;
    
    @ViewInject(R.id.cashInNoLayout)
	private RelativeLayout cashInNoLayout;
    
    @ViewInject(R.id.dayBalance)
	private TextView dayBalance;
    
    @ViewInject(R.id.attenceNoGrid)
	private GridView attenceNoGrid;
    
    private LingQianMyProfile profile;
    
    /**
     * Static, so it is shared by every instance in the process. Only the first onResume ever skips
     * the reload, because initView's autoRefresh already loads; every later resume reloads.
     */
    private static boolean resumedBefore = false;
    
    private View rootView;
    
    private LingQianSummaryObject summaryObject;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_miandan, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
    	mBaseActivity.setTitle(getResources().getString(R.string.title_mian_dan));
    	mBaseActivity.setTitleLayoutVisibility(true);
    	mBaseActivity.setLeftButtonVisibility(View.GONE);
    	mBaseActivity.setSlideRightBackEnable(false);
    	mBaseActivity.setRightButton("规则", 50, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommUtil.openSingleFragmentActivity(mBaseActivity, MianDanRuleFragment.class);
			}
		});
		
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// When logged out, no request is made and the spinner is closed with DONE.
				if(App.sPreferences.isLoginIn()){
					refreshData();	
				}else{
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is no paging, so load-more closes immediately.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}
		});
		pullToRefreshLayout.autoRefresh();
    }
    
    private void refreshData(){
		// The two requests run independently, and only the profile request drives the refresh
		// indicator.
		initProfileData();
		getLingQianSummary();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		if(resumedBefore) {
			refreshData();
		}
		
		resumedBefore = true;
	}
    
    private void initProfileData() {
    	// An empty user id sends nothing and leaves profile as it was.
    	if(!StringUtil.isEmpty(App.sPreferences.getUserId())){
	        HashMap<String, String> paramMap = new HashMap<>();
			paramMap.put("userId", App.sPreferences.getUserId());
			
			ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyLingQianProfile.html", paramMap, new RequestCallBack<String>() {
	
				@Override
				public void onStart() {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
				}
	
				@Override
				public void onCancelled() {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					// Only the value under "body" is parsed. If the result is null,
					// initProfileView leaves the views unchanged.
					profile = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), LingQianMyProfile.class);
					initProfileView();
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					ToastUtils.toast(mBaseActivity, msg);
				}
	
			});
    	}
    }
    
    private void initProfileView() {
    	if(profile != null){
    		goinBalance.setText(profile.getAvailableLingQianCoin());
    		totalCash.setText(profile.getReceivedMoney());
    		// The remaining count is shown in bold through Html.fromHtml.
    		dayBalance.setText(Html.fromHtml("单日剩余次数 <b>"+profile.getRemainQueueNumber()+"</b>"));
    		if(profile.getLastestPosition() != null){
    			// A new adapter is set on each load. Its cells are plain TextViews created in
    			// code, each showing one entry's position.
    			attenceNoGrid.setAdapter(new BaseAdapter() {
		            @Override
		            public int getCount() {
                        return profile.getLastestPosition().size();
		            }
		
		            @Override
		            public Object getItem(int position) {
                        return profile.getLastestPosition().get(position);
		            }
		
		            @Override
		            public long getItemId(int position) {
		                return 0;
		            }
		
		            @Override
		            public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
		                	convertView = new TextView(mBaseActivity);
		                }
		        		((TextView)convertView).setTextColor(getResources().getColor(R.color.main_important_text_color));
		        		((TextView)convertView).setText(profile.getLastestPosition().get(position).getPosition());
		                return convertView;
		            }
		        });
    		}
    	}
    }
    
    private void getLingQianSummary() {
    	if(!StringUtil.isEmpty(App.sPreferences.getUserId())){
	        HashMap<String, String> paramMap = new HashMap<>();
			// Guarded by the user id like the profile request, but sends no parameters, never
			// touches the refresh indicator and ignores failure.
			ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getLingQianSummary.html", paramMap, new RequestCallBack<String>() {
	
				@Override
				public void onStart() {
				}
	
				@Override
				public void onCancelled() {
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					summaryObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), LingQianSummaryObject.class);
					initSummryView();
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
				}
	
			});
    	}
    }
    
    private void initSummryView() {
    	if(summaryObject != null){
    		currenSequence.setText(summaryObject.getAttandUserNumber());
    	}
    	// The received count is compared as text with "0", so it must not be null whenever
    	// summaryObject is set.
    	if(summaryObject != null && !summaryObject.getReceivedUserNumber().equals("0")){
    		// cashInNo loses its parent when a placeholder replaces it. Trace: a "0" summary
    		// detaches cashInNo and adds the placeholder; a later "5" finds no parent, clears the
    		// placeholder, re-adds cashInNo and shows 5.
    		if(cashInNo.getParent() == null){
    			cashInNoLayout.removeAllViews();
    			cashInNoLayout.addView(cashInNo);
    		}
    		cashInNo.setText(summaryObject.getReceivedUserNumber());
    	}else{
    		// Clears whatever is shown, either cashInNo or an earlier placeholder, so repeated "0"
    		// summaries leave exactly one placeholder.
    		if(cashInNoLayout.getChildCount() != 0){
    			cashInNoLayout.removeAllViews();
    		}
    		
    		TextView tv = new TextView(mBaseActivity);
    		tv.setText("亲，暂无兑现号码");
    		tv.setTextColor(getResources().getColor(R.color.main_important_text_color));
    		cashInNoLayout.addView(tv);
    	}
    }
    
    @OnClick(R.id.checkYunguoRecordBtn)
	public void oncheckYunguoRecordBtnClick(View view) {
    	// Three checks in order: login, loaded profile, then coin balance.
    	if(!App.sPreferences.isLoginIn()){
    		CommUtil.showTwoSelectAlert(mBaseActivity, "您还未登录，是否登录", "登录", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
	                intent.putExtra("fragment", LoginFragment.class);
	                // The login screen is opened with finish_activity set, and then this activity
	                // is finished.
	                intent.putExtra("finish_activity", true);
	                startActivity(intent);
	                
	                mBaseActivity.finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
    		
    	}else if(profile == null){
    		ToastUtils.toast(mBaseActivity, "暂无数据");
    	}else{
    		// The balance string is parsed as an int; the threshold matches the 100 coins named in
    		// the confirmation text.
    		if(Integer.valueOf(profile.getAvailableLingQianCoin()) < 100){
    			ToastUtils.toast(mBaseActivity, "金币不够，消费支付可增加金币喔～～");
    		}else{
    			// The submit request is only sent from the confirm handler. No cancel handler is
    			// given.
    			CommUtil.showConfirmAlert(mBaseActivity, "您将花费100金币参与排队免单100元", new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
		                HashMap<String, String> paramMap = new HashMap<>();
						paramMap.put("userId", App.sPreferences.getUserId());
						
						ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitToLingQian.html", paramMap, new RequestCallBack<String>() {
		
							@Override
							public void onStart() {
							}
		
							@Override
							public void onCancelled() {
							}
		
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LingQianSuccessObject response = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), LingQianSuccessObject.class);
								// The parsed result is handed over through a static setter before
								// the result screen opens.
								MianDanResultFragment.setLingQianSuccessObject(response);
				                CommUtil.openSingleFragmentActivity(mBaseActivity, MianDanResultFragment.class);
							}
		
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtils.toast(mBaseActivity, msg);
							}
		
						});
    				}
    			}, 
    			null);
    		}
    	}
	}
    
    @OnClick(R.id.totalCashBtn)
	public void totalCashBtnClick(View view) {
    	// A null profile, whether from no login or a failed load, shows the same not-logged-in
    	// toast.
    	if(profile == null) {
    		ToastUtils.toast(mBaseActivity, "您还未登录，暂无数据");
    	}else{
    		WeDeMianDanRecordsFragment.setLingQianMyProfile(profile);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanRecordsFragment.class);
    	}
	}
    
    @OnClick(R.id.queueRecordBtn)
	public void queueRecordBtnClick(View view) {
    	if(profile == null) {
    		ToastUtils.toast(mBaseActivity, "您还未登录，暂无数据");
    	}else{
    		WeDeMianDanQueueRecordsFragment.setLingQianMyProfile(profile);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanQueueRecordsFragment.class);
    	}
	}
    
    @OnClick(R.id.currentRecordBtn)
	public void currentRecordBtnClick(View view) {
    	if(profile == null) {
    		ToastUtils.toast(mBaseActivity, "您还未登录，暂无数据");
    	}else{
    		// The guard checks profile, but the value passed is summaryObject from the separate
    		// summary request.
    		WeDeMianDanCashNumberFragment.setLingQianSummaryObject(summaryObject);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanCashNumberFragment.class);
    	}
	}
    
    @OnClick(R.id.queueCountBtn)
	public void queueCountBtnClick(View view) {
    	if(profile == null) {
    		ToastUtils.toast(mBaseActivity, "您还未登录，暂无数据");
    	}else{
    		WeDeMianDanQueueCashFragment.setLingQianSummaryObject(summaryObject);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanQueueCashFragment.class);
    	}
	}
    
    
    public static HomeMianDanFragment getInstance() {
		return instance;
	}

    
}
