/*
 * Collects a withdrawal amount with an account and a name, checks them against the cash balance
 * cached in App.sPreferences, and posts them as a withdrawal request. While the request runs, a
 * loading dialog is shown and then closed by whichever callback ends it; on success, a confirm
 * alert leads to the history screen. Opening history, from that alert or from the title bar's
 * right button, also finishes this screen's activity. The most recently created instance is kept
 * for getInstance.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CashHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.CashHistoryListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeCashWithdrawFragment extends BaseFragment {

	@ViewInject(R.id.balance)
	private TextView balance;

	@ViewInject(R.id.amount)
	private EditText amount;

	@ViewInject(R.id.aliyPayAccount)
	private EditText aliyPayAccount;

	@ViewInject(R.id.aliyPayUserName)
	private EditText aliyPayUserName;

	/**
	 * Set in onCreate and returned by getInstance; null until an instance is created.
	 */
	private static WeDeCashWithdrawFragment instance;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	@ViewInject(R.id.listView)
	private ListView listView;

	private CashHistoryListAdapter cashHistoryListAdapter;
	private List<CashHistoryListObject> CashHistoryListObjects = new ArrayList<CashHistoryListObject>();

	private int pageNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wede_cash_withdraw,
				container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {

		mBaseActivity.setTitle(getResources().getString(
				R.string.we_de_cashs_withdraw));

		mBaseActivity.setTitleLayoutVisibility(true);

		mBaseActivity.setHomeActivity(false);

		// The right title button opens withdrawal history through the same path as a successful
		// submit.
		mBaseActivity.setRightButton("提现历史", 80, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpenHistoryPage();
			}
		});

		// Shows the cached balance rather than a fresh one: whatever the last balance request
		// stored.
		balance.setText(App.sPreferences.getCashBalance() + "元");

	}

	@OnClick(R.id.withdrawButton)
	public void withdrewCashBtnClick(View view) {

		// Checks run in order and stop at the first failure: empty amount, empty account, empty
		// name, number format, then amount over balance. The pattern accepts forms such as 12,
		// 12., 12.5 and .5 and rejects -5 or 1.2.3, so parseDouble gets a plain non-negative
		// number; an amount of 30.5 against a balance of "20" shows a toast, while 20 against "20"
		// passes.
		if (StringUtil.isEmpty(amount.getText().toString()))
			ToastUtils.toast(mBaseActivity, "请输入提现金额");
		else if (StringUtil.isEmpty(aliyPayAccount.getText().toString()))
			ToastUtils.toast(mBaseActivity, "请输入支付宝账号");
		else if (StringUtil.isEmpty(aliyPayUserName.getText().toString()))
			ToastUtils.toast(mBaseActivity, "请输入支付宝姓名");
		else if (!amount.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+"))
			ToastUtils.toast(mBaseActivity, "请输入正确的提现金额");
		else if (Double.parseDouble(amount.getText().toString()) > Double
				.parseDouble(App.sPreferences.getCashBalance()))
			ToastUtils.toast(mBaseActivity, "剩余金额不足");
		else {
			// Reached only when every check above has passed.
			submit();
		}

	}

	private void submit() {
		final String url = "http://203.0.113.10/rest/submitCashTiXi.html";
		HashMap<String, String> paramMap;
		paramMap = new HashMap<String, String>();
		// The three form values are sent exactly as typed, together with the stored user id.
		paramMap.put("userId", App.sPreferences.getUserId());
		paramMap.put("zhiFuBaoAcc", aliyPayAccount.getText().toString());
		paramMap.put("zhiFuBaoName", aliyPayUserName.getText().toString());
		paramMap.put("delta", amount.getText().toString());
		ServiceHelper.send(mBaseActivity, url, paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mBaseActivity.showDialog("加载中...");
					}

					@Override
					public void onCancelled() {
						mBaseActivity.closeDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog opened in onStart is closed in each ending callback, so none
						// of the three can leave it showing.
						mBaseActivity.closeDialog();
						CommUtil.showConfirmAlert(mBaseActivity, "提现请求保存成功!",
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The confirm button opens history, which also closes this
										// form.
										OpenHistoryPage();
									}
								}, null);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mBaseActivity.closeDialog();
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}

	// 打开提现历史记录页
	private void OpenHistoryPage() {
		CommUtil.openSingleFragmentActivity(mBaseActivity,
				WeDeCashWithdrawRecordsFragment.class);
		// Finishing this activity after opening history means Back from history does not return to
		// the filled-in form.
		mBaseActivity.finish();
	}

	public static WeDeCashWithdrawFragment getInstance() {
		return instance;
	}

}
