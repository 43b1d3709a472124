/*
 * Lists the current user's records in a pull-to-refresh view. Waiting records are the list rows,
 * and the header shows a cash total plus one row per received record. View creation sets the
 * title, injects the main and header layouts, registers the refresh listener and sends the first
 * request. Each successful response replaces both record lists and runs initListView, which
 * redraws the header and creates the adapter once over waitingRecords. Pull-to-refresh repeats the
 * same request, while load-more only closes its indicator.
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
import com.selbevik.ihg.adapter.LingQianRecordHistoryListAdapter;
import com.selbevik.ihg.entity.LingQianMyProfile;
import com.selbevik.ihg.entity.LingQianRecordObject;
import com.selbevik.ihg.entity.LingQianRecordObjectResponse;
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

public class WeDeMianDanRecordsFragment extends BaseFragment {

	/**
	 * Assigned in onCreate and handed out by getInstance. A newly created fragment replaces the
	 * earlier one.
	 */
	private static WeDeMianDanRecordsFragment instance;

	/**
	 * Static and shared. initListView reads its luck positions, if it is set, when creating the
	 * adapter.
	 */
	private static LingQianMyProfile profile;

	/**
	 * Built on the first successful load and reused afterwards. Later loads change waitingRecords
	 * and call notifyDataSetChanged.
	 */
	private LingQianRecordHistoryListAdapter lingQianRecordHistoryListAdapter;

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.itemName)
	private TextView itemName;

	private LinearLayout listHeaderView;

	@ViewInject(R.id.recieverLayout)
	private LinearLayout recieverLayout;

	@ViewInject(R.id.totalRecieveAmount)
	private TextView totalRecieveAmount;

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	private String coinNumber;

	private String totalReceiveCash;

	/**
	 * Source of the header rows drawn by initHeaderView. It is cleared and refilled on each
	 * success.
	 */
	private List<LingQianRecordObject> receivedRecords = new ArrayList<LingQianRecordObject>();

	/**
	 * Backing list for the adapter. It is refilled in place and never reassigned, so the adapter
	 * built over it sees new rows.
	 */
	private List<LingQianRecordObject> waitingRecords = new ArrayList<LingQianRecordObject>();

	/**
	 * Never changed here, so each success empties both lists before adding.
	 */
	private int pageNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wede_maindan_records, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.we_de_miandan));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		// add header view
		// Added as a list header before the adapter is set in initListView.
		listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(
				R.layout.fragment_wede_miandan_header, null);
		ViewUtils.inject(this, listHeaderView);
		listView.addHeaderView(listHeaderView);

		msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more requests nothing. It only reports the load as finished.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}

		});

		// First request. Its response is handled asynchronously by the callback below.
		initData();

	}

	public void initData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The stored user id is the only request parameter. No paging values are sent.
		paramMap.put("userId", App.sPreferences.getUserId());
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getLingQianMyRecords.html", paramMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
				// The value under the key body is extracted from the raw JSON first, so the
				// response type is parsed from that object, not the envelope around it.
				LingQianRecordObjectResponse rep = JsonUtils.parseJsonStrToObject(
						JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"),
						LingQianRecordObjectResponse.class);
				// With pageNo fixed at 0, the lists are replaced rather than grown. For example,
				// three waiting records before and four in the response leave four.
				if (pageNo == 0) {
					receivedRecords.clear();
					waitingRecords.clear();
				}
				// Overwritten each time. totalReceiveCash is shown in the header label.
				coinNumber = rep.getCoinNumber();
				totalReceiveCash = rep.getTotalReceiveCash();
				// A record array missing from the response (no records) adds nothing.
				if (rep.getReceivedRecords() != null) {
					receivedRecords.addAll(rep.getReceivedRecords());
				}
				if (rep.getWaitingRecords() != null) {
					waitingRecords.addAll(rep.getWaitingRecords());
				}
				initListView();
			}

			// A failure leaves the data unchanged and closes the refresh indicator.
			@Override
			public void onFailure(HttpException error, String msg) {
				msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
	}

	/**
	 * Called after every successful load. It redraws the header, creates and attaches the adapter
	 * only if none exists yet, and always ends by notifying it.
	 */
	private void initListView() {
		initHeaderView();
		if (lingQianRecordHistoryListAdapter == null) {
			// Luck positions are captured once, when the adapter is first built; without a profile (a
			// restarted process) there are none.
			if (profile != null && profile.getLuckPositions() != null) {
				lingQianRecordHistoryListAdapter = new LingQianRecordHistoryListAdapter(mBaseActivity, waitingRecords,
						profile.getLuckPositions());
			} else {
				lingQianRecordHistoryListAdapter = new LingQianRecordHistoryListAdapter(mBaseActivity, waitingRecords);
			}

			// The only setAdapter call, made after addHeaderView in initView.
			listView.setAdapter(lingQianRecordHistoryListAdapter);
		}
		lingQianRecordHistoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Rewrites the header from the latest response. The total label is set every time, and the
	 * received rows are rebuilt only when the response had some.
	 */
	private void initHeaderView() {
		if (waitingRecords != null) {
			itemName.setVisibility(View.GONE);
		} else {
			itemName.setVisibility(View.VISIBLE);
		}
		// The total sits between the label text and the unit exactly as received. For example, 8
		// shows the label, then 8, then the unit.
		totalRecieveAmount.setText("我总共已兑现到：" + totalReceiveCash + "元");
		// removeAllViews first keeps a refresh from duplicating rows. An empty received list
		// leaves the previous rows on screen.
		if (receivedRecords.size() > 0) {
			recieverLayout.removeAllViews();
			for (LingQianRecordObject lingQianRecordObject : receivedRecords) {
				// One row per received record, inflated with no parent. Its text view is found
				// inside the row itself, not via the injected itemName field.
				LinearLayout receiverItemView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(
						R.layout.fragment_wede_miandan_header_recieve_item, null);
				TextView recieveItem = (TextView) receiverItemView.findViewById(R.id.itemName);
				// The row text is the time, a label, the received cash and the unit. For example,
				// cash 20 at time T reads T, the label, 20, the unit.
				recieveItem
						.setText(lingQianRecordObject.getTime() + "兑现" + lingQianRecordObject.getReceivedCash() + "元");
				recieverLayout.addView(receiverItemView);
			}
		}

	}

	/**
	 * Returns the most recently created instance, or null before any onCreate.
	 */
	public static WeDeMianDanRecordsFragment getInstance() {
		return instance;
	}

	/**
	 * Has an effect only if called before the first successful load builds the adapter.
	 */
	public static void setLingQianMyProfile(LingQianMyProfile profile) {
		WeDeMianDanRecordsFragment.profile = profile;
	}

}
