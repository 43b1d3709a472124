/*
 * Shows a summary header above a pull-to-refresh list of the latest records fetched from the
 * service. Callers must set the summary through the static setter before the view is created. View
 * creation injects the main layout and a separate header layout, registers the refresh listener
 * and sends the first request. Each successful response refills lastRecords and runs initListView,
 * which rewrites the header from the summary and creates the adapter once over that same list.
 * Pull-to-refresh repeats the request, while load-more only closes its indicator.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.LingQianLastestListAdapter;
import com.selbevik.ihg.entity.LingQianLastestObject;
import com.selbevik.ihg.entity.LingQianLastestObjectResponse;
import com.selbevik.ihg.entity.LingQianRecordObject;
import com.selbevik.ihg.entity.LingQianSummaryObject;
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

public class WeDeMianDanQueueCashFragment extends BaseFragment {

	/**
	 * Set in onCreate and returned by getInstance. Each newly created fragment replaces the
	 * previous one here.
	 */
	private static WeDeMianDanQueueCashFragment instance;

	/**
	 * Static, so one value serves every instance until it is replaced. initView uses it as a gate,
	 * and initHeaderView reads the three header counts from it.
	 */
	private static LingQianSummaryObject summaryObject;

	/**
	 * Built on the first successful load over lastRecords and reused afterwards. Later loads
	 * change that list and call notifyDataSetChanged.
	 */
	private LingQianLastestListAdapter lingQianLastestListAdapter;

	@ViewInject(R.id.listView)
	private ListView listView;

	private LinearLayout listHeaderView;

	@ViewInject(R.id.totalCashNumberTv)
	private TextView totalCashNumberTv;

	@ViewInject(R.id.receivedUserNumberTv)
	private TextView receivedUserNumberTv;

	@ViewInject(R.id.attenceUesrNumber)
	private TextView attenceUesrNumber;

	@ViewInject(R.id.itemName)
	private TextView itemName;

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	private String coinNumber;

	private String totalReceiveCash;

	private List<LingQianRecordObject> receivedRecords = new ArrayList<LingQianRecordObject>();

	private List<LingQianRecordObject> waitingRecords = new ArrayList<LingQianRecordObject>();

	/**
	 * Backing list for the adapter. It is cleared and refilled in place and never reassigned, so
	 * the adapter built over it keeps seeing the current rows.
	 */
	private List<LingQianLastestObject> lastRecords = new ArrayList<LingQianLastestObject>();

	/**
	 * Nothing in this class changes it, so every request asks for page 0 and every success clears
	 * lastRecords first.
	 */
	private int pageNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance for getInstance before any view exists, so callers
		// may get a fragment whose views are still null.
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
		// Without a summary the header cannot be filled. The host activity is closed and no
		// listener or request is set up, but the inflated root is still returned.
		if (summaryObject == null) {
			mBaseActivity.finish();
			return;
		}
		mBaseActivity.setTitle(getResources().getString(R.string.title_mian_dan));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		// add header view
		// Inflated with a null parent, so the root's layout params are not applied from a parent.
		// The header must be added before setAdapter for the ListView to accept it on older
		// platform versions.
		listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(
				R.layout.fragment_wede_miandan_queuecase_header, null);
		ViewUtils.inject(this, listHeaderView);
		listView.addHeaderView(listHeaderView);

		msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more fetches nothing. It only reports the load as done.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}

		});

		// First request on view creation. The result arrives later through the callback, which
		// then fills the header and list.
		initData();

	}

	public void initData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pageNo", String.valueOf(pageNo));
		// With pageNo at 0 and pageSize 10, the request asks for the first ten records.
		paramMap.put("pageSize", "10");
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getLingQianLatestRecords.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
						// The whole response string is parsed as the response type, and getBody
						// supplies this page's rows.
						LingQianLastestObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result,
								LingQianLastestObjectResponse.class);
						if (pageNo == 0) {
							lastRecords.clear();
						}
						// Appended after the clear above. If ten rows are shown and a refresh
						// returns ten, the list holds ten, not twenty.
						lastRecords.addAll(rsp.getBody());
						initListView();
					}

					// A failure leaves the list unchanged and closes the refresh indicator.
					@Override
					public void onFailure(HttpException error, String msg) {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				});
	}

	/**
	 * Runs after each successful load. The header is rewritten every time, but the adapter is
	 * created and attached only once, and each call ends by notifying it.
	 */
	private void initListView() {
		if (lastRecords != null) {
			itemName.setVisibility(View.GONE);
		} else {
			itemName.setVisibility(View.VISIBLE);
		}
		initHeaderView();
		// setAdapter runs only here, after addHeaderView in initView, so the header is already
		// registered when the adapter is attached.
		if (lingQianLastestListAdapter == null) {
			lingQianLastestListAdapter = new LingQianLastestListAdapter(mBaseActivity, lastRecords);
			listView.setAdapter(lingQianLastestListAdapter);
		}
		lingQianLastestListAdapter.notifyDataSetChanged();
	}

	private void initHeaderView() {
		totalCashNumberTv.setText(summaryObject.getTotalCashNumber());
		receivedUserNumberTv.setText(summaryObject.getReceivedUserNumber());
		attenceUesrNumber.setText(summaryObject.getAttandUserNumber());
	}

	/**
	 * Returns the most recently created instance, or null if none has been created yet.
	 */
	public static WeDeMianDanQueueCashFragment getInstance() {
		return instance;
	}

	/**
	 * Must run before the fragment's view is created, or initView finishes the activity.
	 */
	public static void setLingQianSummaryObject(LingQianSummaryObject summaryObject) {
		WeDeMianDanQueueCashFragment.summaryObject = summaryObject;
	}

}
