/*
 * Shows the user's cash balance screen. Each time it resumes, a pull-to-refresh cycle fires two
 * requests: one fetches a profile object that the navigation click handlers use, and the other
 * fetches coin and cash balances, caches them in App.sPreferences and shows the cash balance.
 * Click handlers open related screens in their own activities, and two of them first hand the
 * stored profile to the target fragment through a static setter. A paged cash-history list can be
 * loaded into an adapter that reads the fragment's own backing list. The most recently created
 * instance is kept in a static field for getInstance.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CashHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.CashHistoryListObject;
import com.selbevik.ihg.entity.CashHistoryListObjectResponce;
import com.selbevik.ihg.entity.LingQianMyProfile;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.net.ServiceHelper;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeCashRecordsFragment extends BaseFragment {

	@ViewInject(R.id.cashBalance)
	private TextView cashBalance;

	private LinearLayout listHeaderView;
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created instance
	 * and stays null until one exists.
	 */
	private static WeDeCashRecordsFragment instance;

	/**
	 * Page index sent to the history request; 0 means the first page, for which the backing list
	 * is cleared before the new rows are added.
	 */
	private int pageNo = 0;

	@ViewInject(R.id.pullToRefreshLayout)
	private PullToRefreshLayout pullToRefreshLayout;

	@ViewInject(R.id.listView)
	private ListView listView;

	private CashHistoryListAdapter cashHistoryListAdapter;
	/**
	 * Backing list shared with the adapter, which is built over this same object, so rows must be
	 * cleared and added in place rather than by assigning a new list.
	 */
	private List<CashHistoryListObject> CashHistoryListObjects = new ArrayList<CashHistoryListObject>();

	/**
	 * Null until a profile request succeeds; the queue and record click handlers pass it on as it
	 * stands, null included.
	 */
	private LingQianMyProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_wede_cash_records_header, container, false);
		// Injection must come before initView, which uses the injected pullToRefreshLayout.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {

		mBaseActivity.setTitle(getResources().getString(R.string.we_de_cashs));

		mBaseActivity.setTitleLayoutVisibility(true);

		mBaseActivity.setHomeActivity(false);

		// A pull-down fires both requests together; only the profile request reports back to the
		// layout's refresh state.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initProfileData();

				initCoinData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting a refresh on every resume calls onRefresh, so both requests run each time the
		// fragment comes back to the foreground.
		pullToRefreshLayout.autoRefresh();

	}

	@SuppressWarnings("static-access")
	private void initProfileData() {
		// With no stored user id the login screen is opened; execution still goes on to the
		// request below either way.
		if (StringUtil.isEmpty(App.sPreferences.getUserId())) {
			LoginFragment.setIsLoginForbusiness(true);
			CommUtil.openSingleFragmentActivity(mBaseActivity,
					LoginFragment.class);
		}
		final String url = "http://203.0.113.10/rest/getMyLingQianProfile.html";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", App.sPreferences.getUserId());
		ServiceHelper.send(mBaseActivity, url, paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The layout is told the request is running at start, then given DONE,
						// SUCCEED or FAIL by whichever callback ends it.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
					}

					@Override
					public void onCancelled() {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						// Only the value under the "body" key is parsed; the result replaces the
						// field that the click handlers read later.
						profile = JsonUtils
								.parseJsonStrToObject(
										JsonUtils
												.getJsonSubStringByKey(
														responseInfo.result,
														"body"),
										LingQianMyProfile.class);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}

	private void initCoinData() {
		HashMap<String, String> paramMap;
		/** 获取当前用户其他资料 */
		final String url = "http://203.0.113.10/rest/getMyProfile.html";
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", App.sPreferences.getUserId());
		ServiceHelper.send(mBaseActivity, url, paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// This local shadows the profile field and is used only to read the two
						// balances.
						UserProfile profile = JsonUtils
								.parseJsonStrToObject(
										JsonUtils
												.getJsonSubStringByKey(
														responseInfo.result,
														"body"),
										UserProfile.class);
						// Both balances are stored as strings in preferences, so the withdraw
						// button here and the withdraw screen read them without a new request.
						App.sPreferences.setCoinBalance(String.valueOf(profile
								.getCoinBalance()));
						App.sPreferences.setCashBalance(String.valueOf(profile
								.getCashBalance()));
						cashBalance.setText(App.sPreferences.getCashBalance()
								+ "元");

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Requests one page of cash history with the user id, pageNo and the shared page size, then
	 * merges the rows under "body" into the backing list.
	 */
	public void initListData() {
		final String url = "http://203.0.113.10/rest/getCashHistory.html";
		HashMap<String, String> paramMap;
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", App.sPreferences.getUserId());
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		ServiceHelper.send(mBaseActivity, url, paramMap,
				new RequestCallBack<String>() {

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
						CashHistoryListObjectResponce rep = JsonUtils
								.parseJsonStrToObject(
										JsonUtils
												.getJsonSubStringByKey(
														responseInfo.result,
														"body"),
										CashHistoryListObjectResponce.class);
						// Page 0 starts over: with 10 rows already shown, those 10 are dropped and
						// replaced by the fetched rows, while any other page number appends to
						// them.
						if (pageNo == 0) {
							CashHistoryListObjects.clear();
						}
						CashHistoryListObjects.addAll(rep.getData());
						initListView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);

					}
				});

	}

	private void initListView() {
		// The adapter is built once; later calls only notify it, because it reads the same list
		// object that was just changed.
		if (cashHistoryListAdapter == null) {
			cashHistoryListAdapter = new CashHistoryListAdapter(mBaseActivity,
					CashHistoryListObjects);
			listView.setAdapter(cashHistoryListAdapter);
		}
		cashHistoryListAdapter.notifyDataSetChanged();
	}

	// ----------------------------------------> 事件 begin

	@OnClick(R.id.withdrew_cash_btn)
	public void withdrewCashBtnClick(View view) {
		// The cached balance must parse as a BigDecimal. compareTo ignores scale, so a stored
		// "0.00" counts as zero and shows a toast instead of opening the withdraw screen, while
		// "0.01" opens it.
		if (new BigDecimal(App.sPreferences.getCashBalance())
				.compareTo(BigDecimal.ZERO) <= 0) {
			ToastUtils.toast(mBaseActivity, "剩余资金为0");
		} else {
			CommUtil.openSingleFragmentActivity(mBaseActivity,
					WeDeCashWithdrawFragment.class);
		}
	}

	@OnClick(R.id.cash_numeral_layout)
	public void cash_numeralLayoutBtnClick(View view) {
		// The target fragment reads the profile from a static field, so it is set before the
		// screen is opened.
		WeDeMianDanQueueRecordsFragment.setLingQianMyProfile(profile);
		CommUtil.openSingleFragmentActivity(mBaseActivity,
				WeDeMianDanQueueRecordsFragment.class);
	}

	@OnClick(R.id.cash_record_layout)
	public void cash_recordLayoutBtnClick(View view) {
		WeDeMianDanRecordsFragment.setLingQianMyProfile(profile);
		CommUtil.openSingleFragmentActivity(mBaseActivity,
				WeDeMianDanRecordsFragment.class);
	}

	@OnClick(R.id.withdraw_record_layout)
	public void withdraw_recordLayoutBtnClick(View view) {
		CommUtil.openSingleFragmentActivity(mBaseActivity,
				WeDeCashWithdrawRecordsFragment.class);
	}

	@OnClick(R.id.account_management_layout)
	public void account_managementLayoutBtnClick(View view) {
	}

	// ----------------------------------------> 事件 end

	public static WeDeCashRecordsFragment getInstance() {
		// Returns the instance set in onCreate, or null if none has been created yet.
		return instance;
	}

}
