/*
 * Fetches the current user's records by user id and renders them through initListView after each
 * successful response. View creation injects the main layout and a separate header layout into the
 * same fields object, registers the refresh listener and sends the first request. Each success
 * replaces the stored records, keeps the total for the header, and creates the adapter once over
 * waitingRecords with or without luck positions. Pull-to-refresh repeats the request, while
 * load-more only closes its indicator. The instance and profile are static, so they are shared by
 * every instance of this fragment.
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

/**
 * Fragment showing the user's own queue: received amounts in the header and waiting records in the
 * list. The static profile, when set before the first successful load, marks the luck positions.
 */
public class WeDeMianDanQueueRecordsFragment extends BaseFragment {

	/**
	 * Set in onCreate and returned by getInstance. The latest created fragment overwrites any
	 * earlier one.
	 */
	private static WeDeMianDanQueueRecordsFragment instance;

	/**
	 * Only its luck positions are read, and only at the moment the adapter is first created.
	 * Setting it afterwards changes nothing for an existing adapter.
	 */
	private static LingQianMyProfile profile;

	/**
	 * Created on the first successful load and then reused. Later loads refill waitingRecords in
	 * place and call notifyDataSetChanged.
	 */
	private LingQianRecordHistoryListAdapter lingQianRecordHistoryListAdapter;

	@ViewInject(R.id.listView)
	private ListView listView;

	private LinearLayout listHeaderView;

	@ViewInject(R.id.recieverLayout)
	private LinearLayout recieverLayout;

	@ViewInject(R.id.totalRecieveAmount)
	private TextView totalRecieveAmount;

	@ViewInject(R.id.itemName)
	private TextView itemName;

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	private String coinNumber;

	private String totalReceiveCash;

	/**
	 * Source of the rows drawn inside the header by initHeaderView.
	 */
	private List<LingQianRecordObject> receivedRecords = new ArrayList<LingQianRecordObject>();

	/**
	 * Backing list for the adapter. It is cleared and refilled in place, never reassigned, so the
	 * adapter built over it stays in step.
	 */
	private List<LingQianRecordObject> waitingRecords = new ArrayList<LingQianRecordObject>();

	/**
	 * Nothing here changes it, so every success takes the clear-first branch.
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
		mBaseActivity.setTitle(getResources().getString(R.string.we_de_queue));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		// add header view
		// Inflated with a null parent and added as a header before setAdapter is called in
		// initListView.
		listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(
				R.layout.fragment_wede_miandan_queue_header, null);
		ViewUtils.inject(this, listHeaderView);
		listView.addHeaderView(listHeaderView);

		msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more fetches nothing. It only marks the load as done.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}

		});

		// First request, sent as soon as the views and listener exist.
		initData();

	}

	public void initData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The stored user id is the only parameter. No page number or size is sent.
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
				// The value under the key body is cut out of the raw JSON before parsing. That way
				// the response type's fields map onto the body itself rather than the outer
				// envelope.
				LingQianRecordObjectResponse rep = JsonUtils.parseJsonStrToObject(
						JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"),
						LingQianRecordObjectResponse.class);
				// With pageNo at 0, both lists are emptied before adding. For example, if two
				// received records are held and a response carries three, the result is three, not
				// five.
				if (pageNo == 0) {
					receivedRecords.clear();
					waitingRecords.clear();
				}
				// Overwritten on every success. totalReceiveCash becomes the number in the
				// header's total label.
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

			// A failure leaves the data unchanged and closes the pull indicator.
			@Override
			public void onFailure(HttpException error, String msg) {
				msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
	}

	/**
	 * Redraws the header first, then builds the adapter over waitingRecords only if none exists
	 * yet, attaching it to the list. Every call ends by notifying the adapter.
	 */
	private void initListView() {
		initHeaderView();
		if (lingQianRecordHistoryListAdapter == null) {
			// Read once, at adapter creation; without a profile (a restarted process) no luck positions.
			if (profile != null && profile.getLuckPositions() != null) {
				lingQianRecordHistoryListAdapter = new LingQianRecordHistoryListAdapter(mBaseActivity, waitingRecords,
						profile.getLuckPositions());
			} else {
				lingQianRecordHistoryListAdapter = new LingQianRecordHistoryListAdapter(mBaseActivity, waitingRecords);
			}
			// setAdapter runs once, after the header was added in initView.
			listView.setAdapter(lingQianRecordHistoryListAdapter);
		}
		lingQianRecordHistoryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the header from the fields set by the latest success. The total label is always
	 * rewritten, while the received rows are rebuilt only when there are some.
	 */
	private void initHeaderView() {
		if (waitingRecords != null) {
			itemName.setVisibility(View.GONE);
		} else {
			itemName.setVisibility(View.VISIBLE);
		}
		// The total is placed between the label text and the unit as the response gave it. For
		// example, a total of 12.5 shows the label, then 12.5, then the unit.
		totalRecieveAmount.setText("我总共已领取到：" + totalReceiveCash + "元");

		// removeAllViews runs first so that a refresh does not stack duplicate rows. When the
		// response has no received records, the rows from the previous load stay visible.
		if (receivedRecords.size() > 0) {

			recieverLayout.removeAllViews();
			for (LingQianRecordObject lingQianRecordObject : receivedRecords) {
				// Each record gets its own row, inflated with no parent and added to
				// recieverLayout. The text view is looked up inside that row, not taken from the
				// injected itemName field.
				LinearLayout receiverItemView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(
						R.layout.fragment_wede_miandan_header_recieve_item, null);
				TextView recieveItem = (TextView) receiverItemView.findViewById(R.id.itemName);
				// The row reads the time, a label, the received cash and the unit. For example,
				// cash 5 at time T reads T, the label, 5, the unit.
				recieveItem.setText(lingQianRecordObject.getTime() + "领取" + lingQianRecordObject.getReceivedCash()
						+ "元");
				recieverLayout.addView(receiverItemView);
			}
		}

	}

	/**
	 * Returns the most recently created instance, or null if none exists yet.
	 */
	public static WeDeMianDanQueueRecordsFragment getInstance() {
		return instance;
	}

	/**
	 * Takes effect only if called before the first successful load creates the adapter.
	 */
	public static void setLingQianMyProfile(LingQianMyProfile profile) {
		WeDeMianDanQueueRecordsFragment.profile = profile;
	}
	
}
