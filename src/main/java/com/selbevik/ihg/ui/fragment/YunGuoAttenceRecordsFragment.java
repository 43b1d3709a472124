/*
 * Lists the participation records for one item and period in a pull-to-refresh list with paging.
 * The item must be passed in beforehand through the static setYunItemListObject; without it
 * initAttenceRecordsData sends no request. Pull-down resets pageNo to 0 and load-more increments
 * it, and both then call initAttenceRecordsData. A successful response replaces the record list
 * when pageNo is 0 and otherwise appends to it, and initAttenceRecordsView binds the adapter once
 * and then notifies it. A failed load-more steps pageNo back, so the same page is requested on the
 * next try.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.YunGuoAttenceRecordsAdapter;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunLuckAttandUserListObject;
import com.selbevik.ihg.entity.YunLuckAttandUserListObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YunGuoAttenceRecordsFragment extends BaseFragment {

	private static YunGuoAttenceRecordsFragment instance;// 单例模式
	/**
	 * Static, so it is shared by every instance; it has to be set before the view is created,
	 * because initView starts a refresh at once.
	 */
	private static YunItemListObject yunItemListObject;
	@ViewInject(R.id.productIcon)
	private ImageView productIcon;
	@ViewInject(R.id.productName)
	private TextView productName; // 商品小标题
	@ViewInject(R.id.orderDetail)
	private TextView orderDetail; // 订单详情
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.buyNumber)
	private EditText buyNumber; // 购买数量
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;// 可下拉刷新的ListView

	private YunGuoAttenceRecordsAdapter yunGuoAttenceRecordsAdapter;
	/**
	 * Owned by this fragment and handed to the adapter on first use, so it is only changed in
	 * place.
	 */
	private List<YunLuckAttandUserListObject> YunLuckAttandUserListObjects = new ArrayList<YunLuckAttandUserListObject>();
	/**
	 * Zero-based page index; 0 also signals a pull-down refresh rather than a load-more in the
	 * callbacks.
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
				R.layout.fragment_yunguo_attendance_records, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(
				R.string.yun_guo_attence_records));
		// 显示标题并设置标题
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		msgListRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					// 刷新监听
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Resetting to 0 makes the success handler clear the old records instead
						// of appending to them.
						pageNo = 0;
						initAttenceRecordsData();
					}

					// 加载监听
					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// 获取更多数据
						loadMore();
					}
				});
		// Triggers the refresh listener while the view is being built, so the first page loads
		// without a user gesture.
		msgListRefreshLayout.autoRefresh();// 自动刷新获取数据

	}

	/**
	 * 获取更多数据
	 */
	private void loadMore() {
		// Incremented before the request is sent. Example: pageNo 1 becomes 2, and if that load
		// fails, onFailure sets it back to 1.
		pageNo++;
		initAttenceRecordsData();
	}

	public void initAttenceRecordsData() {
		if (yunItemListObject != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The item id and period both come from the statically supplied item.
			paramMap.put("itemId", yunItemListObject.getItemId());
			paramMap.put("period", yunItemListObject.getPeriod());
			paramMap.put("pageNo", String.valueOf(pageNo));
			paramMap.put("pageSize",
					ExtraKeyConstant.COMMON_PAGE_SIZE);
			ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getChouJiangRecords.html",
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
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// pageNo decides which indicator is closed: 0 closes the pull-down
							// refresh, and any other value closes the load-more.
							if (pageNo == 0) {
								msgListRefreshLayout
										.refreshFinish(PullToRefreshLayout.SUCCEED);
							} else {
								msgListRefreshLayout
										.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
							// The whole response string is parsed here, and getBody() supplies the
							// page of records.
							YunLuckAttandUserListObjectResponce rep = JsonUtils
									.parseJsonStrToObject(responseInfo.result,
											YunLuckAttandUserListObjectResponce.class);

							List<YunLuckAttandUserListObject> body = rep
									.getBody();
							if (pageNo == 0) {
								YunLuckAttandUserListObjects.clear();
							}
							YunLuckAttandUserListObjects.addAll(body);

							initAttenceRecordsView();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (pageNo == 0) {
								msgListRefreshLayout
										.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								msgListRefreshLayout
										.loadmoreFinish(PullToRefreshLayout.FAIL);
								// Rolls back the increment made in loadMore, so a retry asks for
								// the page that failed.
								pageNo--;
							}
						}
					});
		}
	}

	private void initAttenceRecordsView() {
		// The adapter is created and attached once; later pages only need notifyDataSetChanged.
		if (yunGuoAttenceRecordsAdapter == null) {
			yunGuoAttenceRecordsAdapter = new YunGuoAttenceRecordsAdapter(
					mBaseActivity, YunLuckAttandUserListObjects);
			listView.setAdapter(yunGuoAttenceRecordsAdapter);
		}
		yunGuoAttenceRecordsAdapter.notifyDataSetChanged();
	}

	/**
	 * Static setter; it affects every instance and must be called before the fragment's view is
	 * created.
	 */
	public static void setYunItemListObject(YunItemListObject yunItemListObject) {
		YunGuoAttenceRecordsFragment.yunItemListObject = yunItemListObject;
	}

	/**
	 * Returns null until an instance has been created.
	 */
	public static YunGuoAttenceRecordsFragment getInstance() {
		return instance;
	}

}
