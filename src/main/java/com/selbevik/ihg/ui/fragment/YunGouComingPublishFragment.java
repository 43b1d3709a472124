/*
 * Shows the user's deals from the server in a pull-to-refresh list, keeping only entries whose
 * status is "4", and opens a detail fragment when one of them is tapped. Each onResume starts a
 * refresh, and the refresh listener calls initData. A successful response's "body" is parsed and
 * added to dealHistoryListObjects, and initListView filters that into completeHistoryListObjects,
 * which backs the adapter. Load-more fetches nothing. onCreate stores the newest fragment in a
 * static field that getInstance returns.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.DealHistoryDetailListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.DealHistoryDetailListObjectResponce;
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.view.MyListView;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YunGouComingPublishFragment extends BaseFragment {

	/**
	 * Assigned in onCreate, so it holds the most recently created fragment; it is null until the
	 * first one is created.
	 */
	private static YunGouComingPublishFragment instance;// 单例模式
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	private DealHistoryDetailListAdapter dealHistoryDetailListAdapter;
	/**
	 * Every parsed deal from the server responses; it is cleared only when a response arrives
	 * while pageNo is 0.
	 */
	private List<DealHistoryDetailObject> dealHistoryListObjects = new ArrayList<>();
	/**
	 * The status-"4" subset of the deals; the adapter keeps this same list object, so the list is
	 * refilled in place and never replaced.
	 */
	private List<DealHistoryDetailObject> completeHistoryListObjects = new ArrayList<>();
	/**
	 * Nothing in this class changes it, so it stays 0 and each successful response replaces the
	 * whole deal list.
	 */
	private int pageNo = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_yungou_coming_publish, container, false);
		// Injection has to run before initView, which uses the injected listView and
		// msgListRefreshLayout.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(
				R.string.yun_guo_last_four));
		// 显示标题并设置标题
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		MyListView myListView = new MyListView(mBaseActivity);
		// Because of this header, list positions are offset by one header, and onItemClick
		// subtracts the header count.
		listView.addHeaderView(myListView);
		msgListRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						initData();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// Load-more only closes its indicator with DONE and requests no further
						// page.
						msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
					}
				});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, so the list is reloaded each time the fragment comes back to
		// the foreground.
		msgListRefreshLayout.autoRefresh();
	}

	/**
	 * 向服务器发送请求获取数据
	 */
	public void initData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		// The type sent with every request is the fixed value "0".
		paramMap.put("type", "0");
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyDeals.html",
				paramMap, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						msgListRefreshLayout
								.refreshFinish(PullToRefreshLayout.REFRESHING);
					}

					@Override
					public void onCancelled() {
						msgListRefreshLayout
								.refreshFinish(PullToRefreshLayout.DONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						msgListRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);

						// Only the "body" sub-object of the response is parsed; rep.getData()
						// supplies the deals that are appended below.
						DealHistoryDetailListObjectResponce rep = JsonUtils
								.parseJsonStrToObject(JsonUtils
										.getJsonSubStringByKey(responseInfo.result, "body"),
										DealHistoryDetailListObjectResponce.class);
						if(pageNo == 0){
							dealHistoryListObjects.clear();
						}
						dealHistoryListObjects.addAll(rep.getData());
					
						// Rebuilds the filtered list and the adapter state from the full
						// accumulated deal list.
						initListView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						msgListRefreshLayout
								.refreshFinish(PullToRefreshLayout.FAIL);
						// The failure message from the HTTP layer is shown to the user as a toast.
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}

	private void initListView() {
		// Cleared and refilled, not reassigned, because an existing adapter holds a reference to
		// this list.
		completeHistoryListObjects.clear();
		for (int i = 0; i < dealHistoryListObjects.size(); i++) {
			// Keeps only deals whose status string equals "4"; a deal with a null status would
			// throw NullPointerException here.
			if (dealHistoryListObjects.get(i).getStatus()
					.equals("4")) {
				completeHistoryListObjects.add(dealHistoryListObjects.get(i));
			}
		}
		if (dealHistoryDetailListAdapter == null) {
			// When the first filtered result is empty, no adapter is created; an empty-state
			// TextView is added to the list's parent instead. Example: a first response with three
			// deals and none at status "4" shows the empty view, and a later refresh that contains
			// one match creates the adapter.
			if(completeHistoryListObjects.size() == 0 && listView.getEmptyView() == null){
				TextView emptyView  = new TextView(mBaseActivity);
				emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				emptyView.setText("暂无待评价订单");
				// Starts as GONE; setEmptyView then shows it because the list has no adapter yet.
				emptyView.setVisibility(View.GONE);
				((ViewGroup)(listView.getParent())).addView(emptyView);
				listView.setEmptyView(emptyView);
			}else{
				dealHistoryDetailListAdapter = new DealHistoryDetailListAdapter(
						mBaseActivity, completeHistoryListObjects);
				listView.setAdapter(dealHistoryDetailListAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表带有头部视图，位置需减去头部数量
						int index = position - listView.getHeaderViewsCount();
						// Example: with one header, position 1 maps to index 0, and a tap on the
						// header gives -1 and is ignored.
						if (index < 0 || index >= completeHistoryListObjects.size()) {
							return;
						}
						// The selected deal is handed over through a static setter before the
						// detail activity is opened.
						WeDePeddingCommentAddFragment
								.setDealHistoryDetailObject(completeHistoryListObjects
										.get(index));
						CommUtil.openSingleFragmentActivity(mBaseActivity,
								WeDePeddingCommentAddFragment.class);
					}
				});
			}
		}

		// Runs on later refreshes too, because the adapter reads the refilled list it already
		// holds.
		if (dealHistoryDetailListAdapter != null) {
			dealHistoryDetailListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null if no instance has been created yet.
	 */
	public static YunGouComingPublishFragment getInstance() {
		return instance;
	}
}
