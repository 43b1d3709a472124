/*
 * Shows the details of one withdrawal record. The record is handed over through the static setter
 * before the screen opens, and its id is used to request the full record. That fetched record
 * replaces the static value and fills the text views. If no record was handed over, the hosting
 * activity is finished at once and nothing is requested.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CashTiXianListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class WeDeCashWithdrawRecordDetailFragment extends BaseFragment {

	@ViewInject(R.id.amount)
	private TextView amount;

	@ViewInject(R.id.aliyPayAccount)
	private TextView aliyPayAccount;

	@ViewInject(R.id.aliyPayUserName)
	private TextView aliyPayUserName;
	@ViewInject(R.id.dealResult)
	private TextView dealResult;

	@ViewInject(R.id.dealTime)
	private TextView dealTime;

	@ViewInject(R.id.dealDetail)
	private TextView dealDetail;

	/**
	 * Set in onCreate and returned by getInstance; null until an instance is created.
	 */
	private static WeDeCashWithdrawRecordDetailFragment instance;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	/**
	 * Static, so it outlives any instance; it must be set before the view is created, and after a
	 * successful request it holds the fetched record instead of the one passed in.
	 */
	private static CashTiXianListObject cashTiXianListObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_wede_cash_withdraw_detail, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		// Without a handed-over record there is no id to request, so the screen closes before any
		// title setup or request.
		if (cashTiXianListObject == null) {
			mBaseActivity.finish();
			return;
		}

		mBaseActivity.setTitle(getResources().getString(
				R.string.we_de_cashs_withdraw_record_detail));

		mBaseActivity.setTitleLayoutVisibility(true);

		mBaseActivity.setHomeActivity(false);

		// Views stay empty until the detail request succeeds.
		getDetailData();
	}

	private void getDetailData() {
		final String url = "http://203.0.113.10/rest/getCashTiXiHistoryDetail.html";
		HashMap<String, String> paramMap;
		paramMap = new HashMap<String, String>();
		// Only the id of the handed-over record is sent; all shown fields come from the response.
		paramMap.put("historyId", cashTiXianListObject.getId());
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
						// The parsed "body" replaces the static record; if parsing gives null, the
						// no-argument initView leaves the views unchanged.
						cashTiXianListObject = JsonUtils
								.parseJsonStrToObject(
										JsonUtils
												.getJsonSubStringByKey(
														responseInfo.result,
														"body"),
										CashTiXianListObject.class);
						initView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Fills the views from the static record; both dealResult and dealDetail show the status name.
	 */
	private void initView() {
		if (cashTiXianListObject != null) {
			amount.setText(cashTiXianListObject.getDelta());
			aliyPayAccount.setText(cashTiXianListObject.getZhiFuBaoAcc());
			aliyPayUserName.setText(cashTiXianListObject.getZhiFuBaoName());
			dealResult.setText(cashTiXianListObject.getStatusName());
			dealTime.setText(cashTiXianListObject.getTime());
			dealDetail.setText(cashTiXianListObject.getStatusName());
		}
	}

	public static void setCashTiXianListObject(
			CashTiXianListObject cashTiXianListObject) {
		// Must be called before this fragment's screen is opened, or initView finishes the
		// activity at once.
		WeDeCashWithdrawRecordDetailFragment.cashTiXianListObject = cashTiXianListObject;
	}

	public static WeDeCashWithdrawRecordDetailFragment getInstance() {
		// Returns the instance set in onCreate, or null if none has been created yet.
		return instance;
	}

}
