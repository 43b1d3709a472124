/*
 * Shows the user's cash balance, a paged history of past withdrawals and a form to request a new
 * withdrawal through one of two payout channels. onResume reloads the profile, which stores the
 * cash balance in App.sPreferences and shows it, then resets paging and reloads the first history
 * page. Pull-to-refresh and load-more reuse the same history request, driven by the shared pageNo
 * field. withdrewCashBtnClick validates the stored balance, the amount and the fields of whichever
 * channel layout is visible, then submit posts the request and opens the finish screen.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CashTiXianHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.CashTiXianListObject;
import com.selbevik.ihg.entity.CashTiXianListObjectResponce;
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

/**
 * 用户余额
 *
 */
public class WeDeCanCashBalanceFragment extends BaseFragment {
    /**
     * Set in onCreate and returned by getInstance, so it holds the most recently created fragment
     * of this class.
     */
    private static WeDeCanCashBalanceFragment instance = null;

    @ViewInject(R.id.cuttingLine)
    private View cuttingLine;
    @ViewInject(R.id.cashBalance)
    private TextView cashBalance;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.rgLayout)
    private RadioGroup rgLayout;
    @ViewInject(R.id.alipayLayout)
    private LinearLayout alipayLayout;
    @ViewInject(R.id.alipayBtn)
    private RadioButton alipayBtn;
    @ViewInject(R.id.alipayUserLayout)
    private LinearLayout alipayUserLayout;
    @ViewInject(R.id.aliyPayAccount)
    private EditText aliyPayAccount;
    @ViewInject(R.id.aliyPayUserName)
    private EditText aliyPayUserName;
    @ViewInject(R.id.weixinLayout)
    private LinearLayout weixinLayout;
    @ViewInject(R.id.weixinBtn)
    private RadioButton weixinBtn;
    @ViewInject(R.id.weiXinUserLayout)
    private LinearLayout weiXinUserLayout;
    @ViewInject(R.id.weiXinUserAccount)
    private EditText weiXinUserAccount;
    @ViewInject(R.id.amount)
    private EditText amount;

    /**
     * Backing list handed to the adapter: a page 0 result replaces its contents and later pages
     * are appended. Item clicks look records up in it by position.
     */
    private List<CashTiXianListObject> cashTiXianListObjects = new ArrayList<CashTiXianListObject>();
    /**
     * Zero-based page index sent with each history request. LoadMore increments it before
     * requesting, and onFailure rolls it back when a load-more fails.
     */
    private  int pageNo = 0;
    private CashTiXianHistoryListAdapter cashTiXianHistoryListAdapter;

    /**
     * Filled by initMyProfileData on success and null until then.
     */
    private UserProfile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_can_cash_balance, container, false);

        // Inject
        ViewUtils.inject(this, rootView);

        // Initiate layout
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_can_cashs));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        //设置上拉下拉
        msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // With page 0, onSuccess clears the list and reports the result as a refresh
                // rather than a load-more.
                pageNo = 0;
                initListData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                LoadMore();
            }
        });

        // Every check change on either button, checked or unchecked, goes to the matching layout
        // click handler. Those handlers do nothing once their own layout is shown, so the
        // setChecked calls they make themselves settle without repeating the switch.
        alipayBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alipayLayoutClick(null);
            }
        });

        weixinBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                weixinLayoutClick(null);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, so the shown and stored balance are refreshed
        // when this screen comes back after a withdrawal.
        initMyProfileData();
        pageNo = 0;
        initListData();
    }

    private void LoadMore() {
        // Treats the last load as a short page when the list holds fewer than (pageNo+1) times the
        // page size items. If the page size were 10, pageNo 0 with 7 items ends here with a toast
        // and a closed load-more indicator, and no request is sent.
        if(cashTiXianListObjects == null || cashTiXianListObjects.size() < (pageNo+1) * Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE)) {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            if (msgListLayout.isShown()) {
                msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            }
            return;
        }
        // Incremented before the request so its callbacks see a page above 0 and use the load-more
        // states.
        pageNo++;
        initListData();
    }

    /**
     * Requests one history page for the current user with pageNo and the shared page size. The
     * callbacks read pageNo when they run, not when the request was built.
     */
    private void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("pageNo",String.valueOf(pageNo));
        paramMap.put("pageSize",ExtraKeyConstant.COMMON_PAGE_SIZE);
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCashTiXiHistory.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                msgListLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // Takes the JSON under the key "body", parses it into a
                // CashTiXianListObjectResponce and appends its data list as this page's records.
                CashTiXianListObjectResponce rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), CashTiXianListObjectResponce.class);
                // Clearing only for page 0 keeps a refresh from stacking duplicates onto earlier
                // pages.
                if (pageNo == 0) {
                    cashTiXianListObjects.clear();
                }
                cashTiXianListObjects.addAll(rep.getData());
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Rolling back lets the next load-more ask for the same page again.
                    pageNo--;
                }
            }
        });
    }

    /**
     * Creates the adapter and click listener once, over the same list object, and later calls only
     * notify it. A click passes the record at that position to the detail fragment through its
     * static setter before opening it.
     */
    private void initListView() {
        if (cashTiXianHistoryListAdapter == null) {
            cashTiXianHistoryListAdapter = new CashTiXianHistoryListAdapter(mBaseActivity, cashTiXianListObjects);
            listView.setAdapter(cashTiXianHistoryListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    WeDeCashWithdrawRecordDetailFragment.setCashTiXianListObject(cashTiXianListObjects.get(i));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCashWithdrawRecordDetailFragment.class);
                }
            });
        }
        cashTiXianHistoryListAdapter.notifyDataSetChanged();
    }


    private void initMyProfileData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyProfile.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                profile = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), UserProfile.class);
                // withdrewCashBtnClick validates against these stored values, so its checks depend
                // on this call having succeeded at least once.
                App.sPreferences.setCashBalance(String.valueOf(profile.getCashBalance()));
                App.sPreferences.setCoinBalance(String.valueOf(profile.getCoinBalance()));
                cashBalance.setText(String.valueOf(profile.getCashBalance()));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.toast(mBaseActivity, msg);
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure with a toast: stored balance above zero,
     * amount entered, the visible channel's fields filled, amount format, and amount not above the
     * balance. Only then is submit called.
     */
    @OnClick(R.id.withdrewCashBtn)
    public void withdrewCashBtnClick(View view) {

        // new BigDecimal throws NumberFormatException if the stored balance text is not a decimal
        // number.
        BigDecimal balance = new BigDecimal(App.sPreferences.getCashBalance());
        if (balance.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.toast(mBaseActivity, "剩余资金为0");
            return;
        }
        if (StringUtil.isEmpty(amount.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入提现金额");
            return;
        }

        if (alipayUserLayout.isShown() && StringUtil.isEmpty(aliyPayAccount.getText().toString())) {
            ToastUtils.toast(mBaseActivity,"请输入支付宝账号");
            return;
        }

        if (alipayUserLayout.isShown() && StringUtil.isEmpty(aliyPayUserName.getText().toString())) {
            ToastUtils.toast(mBaseActivity,"请输入支付宝姓名");
            return;
        }

        if (weiXinUserLayout.isShown() && StringUtil.isEmpty(weiXinUserAccount.getText().toString())) {
            ToastUtils.toast(mBaseActivity,"请输入微信账户");
            return;
        }

        // Accepts digits with an optional point and fraction, or a point followed by digits. For
        // example "12", "12.", "12.5", ".5" and "0" pass, while "1,000" and "-3" fail.
        if (!amount.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
            ToastUtils.toast(mBaseActivity,"请输入正确的提现金额");
            return;
        }

        // Compared as doubles: an amount of "50.5" against a balance of "50" is rejected, and "50"
        // against "50" is allowed.
        if (Double.parseDouble(amount.getText().toString()) > Double.parseDouble(App.sPreferences.getCashBalance())) {
            ToastUtils.toast(mBaseActivity,"剩余金额不足");
            return;
        }

        submit();
    }

    /**
     * Sends the withdrawal. The account goes under zhiFuBaoAcc from the alipay field unless the
     * weixin layout is shown, in which case the weixin account takes that key. The name field and
     * the amount, as typed, are sent in either case.
     */
    private void submit() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        if (!weiXinUserLayout.isShown()) {
            paramMap.put("zhiFuBaoAcc", aliyPayAccount.getText().toString());
        } else {
            paramMap.put("zhiFuBaoAcc", weiXinUserAccount.getText().toString());
        }
        paramMap.put("zhiFuBaoName", aliyPayUserName.getText().toString());
        paramMap.put("delta", amount.getText().toString());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitCashTiXi.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The progress dialog stays up while the request is pending, and each of the
                // cancel, success and failure callbacks closes it.
                mBaseActivity.showDialog("提交中...");
            }

            @Override
            public void onCancelled() {
                mBaseActivity.closeDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mBaseActivity.closeDialog();
                // The balance on this screen is refreshed by onResume when it is shown again.
                CommUtil.openSingleFragmentActivity(mBaseActivity,WeDeCanCashBalanceFinishFragment.class);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mBaseActivity.closeDialog();
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Toggles the history list and its divider together. When the list is empty it stays hidden.
     */
    @OnClick(R.id.cashRecordLayout)
    public void cashRecordLayoutClick(View view) {
        if (listView.isShown()) {
            listView.setVisibility(View.GONE);
            cuttingLine.setVisibility(View.GONE);
        } else {
            if (cashTiXianListObjects.size() == 0) {
                return;
            }
            listView.setVisibility(View.VISIBLE);
            cuttingLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the alipay channel only while its account layout is hidden: it checks its
     * button, unchecks the other and swaps which layout is visible.
     */
    @OnClick(R.id.alipayLayout)
    public void alipayLayoutClick(View view) {
        if (!alipayUserLayout.isShown()) {
            alipayBtn.setChecked(true);
            weixinBtn.setChecked(false);
            weiXinUserLayout.setVisibility(View.GONE);
            alipayUserLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of alipayLayoutClick for the weixin channel.
     */
    @OnClick(R.id.weixinLayout)
    public void weixinLayoutClick(View view) {
        if (!weiXinUserLayout.isShown()) {
            weixinBtn.setChecked(true);
            alipayBtn.setChecked(false);
            alipayUserLayout.setVisibility(View.GONE);
            weiXinUserLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns the instance stored by the last onCreate, or null before any has run.
     */
    public static WeDeCanCashBalanceFragment getInstance() {
        return instance;
    }
}
