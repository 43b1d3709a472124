/*
 * Shows the user's cash withdrawal records as a paged pull-to-refresh list, and opens either a
 * withdrawal screen or the detail screen for a tapped record. Pulling down resets pageNo to 0 and
 * reloads. Pulling up advances pageNo only when the last page came back full, then initListData
 * posts userId, pageNo and the page size. The success callback clears the shared list on page 0 or
 * appends to it on later pages. initListView builds the adapter once over that same list and
 * afterwards only notifies it of changes.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CashTiXianHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.CashTiXianListObject;
import com.selbevik.ihg.entity.CashTiXianListObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableTextView;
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
 * 提现记录
 */
public class WeDeCashWithdrawRecordsFragment extends BaseFragment {
    /**
     * Set in onCreate, so getInstance returns the most recently created instance, or null before
     * any has been created.
     */
    private static WeDeCashWithdrawRecordsFragment instance;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.emptyText)
    private TextView emptyText;

    private CashTiXianHistoryListAdapter cashTiXianHistoryListAdapter;
    /**
     * The adapter is built over this exact list object, so it is only changed in place with clear
     * and addAll and is never replaced.
     */
    private List<CashTiXianListObject> cashTiXianListObjects = new ArrayList<CashTiXianListObject>();

    /**
     * Zero-based page index sent with each request; the value 0 also tells the callbacks to finish
     * the refresh indicator rather than the load-more one.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_cash_records, container, false);
        // Injection has to run before initView, which uses msgListLayout and, through later
        // callbacks, listView.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_cashs_withdraw_records));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts at the first page, so the success callback will clear
                // the list before adding the results.
                pageNo = 0;
                initListData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                LoadMore();
            }
        });

        // Triggers a refresh as soon as the view is built, so the first page is requested without
        // the user pulling.
        msgListLayout.autoRefresh();
    }

    private void LoadMore() {
        // More is fetched only if the loaded count reaches a full page for every page so far. With
        // a page size of 10 and pageNo 1, 20 or more records allow page 2, but 15 means the last
        // page was short, so the user is told there is no more data. COMMON_PAGE_SIZE must be a
        // numeric string for parseInt.
        if (cashTiXianListObjects == null || cashTiXianListObjects.size() < (pageNo + 1) * Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE)) {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            return;
        }

        // Incremented before the request; onFailure moves it back for pages above 0, so a failed
        // load-more retries the same page.
        pageNo++;
        initListData();
    }

    public void initListData() {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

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
                // pageNo is read when the callback runs, and it decides which indicator is
                // stopped: refresh for page 0, load-more otherwise.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }

                CashTiXianListObjectResponce rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), CashTiXianListObjectResponce.class);

                // A refresh replaces the records, while later pages append, so the list grows in
                // the order the pages arrive.
                if (pageNo == 0) cashTiXianListObjects.clear();
                cashTiXianListObjects.addAll(rep.getData());

                Log.d("cashTiXianListObjects", "" + cashTiXianListObjects);

                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Undoes the increment made in LoadMore so the next pull-up requests the page
                    // that failed.
                    pageNo--;
                }
            }
        });
    }

    private void initListView() {
        // The adapter and click listener are created only on the first successful load; later
        // loads just notify the existing adapter.
        if (cashTiXianHistoryListAdapter == null) {
            cashTiXianHistoryListAdapter = new CashTiXianHistoryListAdapter(mBaseActivity, cashTiXianListObjects);
            listView.setAdapter(cashTiXianHistoryListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the shared list directly. The record is handed over
                    // through the detail fragment's static setter before that screen is opened.
                    WeDeCashWithdrawRecordDetailFragment.setCashTiXianListObject(cashTiXianListObjects.get(position));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCashWithdrawRecordDetailFragment.class);
                }
            });
        }
        cashTiXianHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a centred 16sp message view, inserts it at child index 2 of the list's parent, and
     * registers it as the ListView's empty view so it appears when the adapter has no items.
     */
    private void setEmptyView() {
        TextView emptyText = new PullableTextView(mBaseActivity);
        emptyText.setText("对不起，您暂时没有提现记录");
        emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyText.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyText, 2);
        listView.setEmptyView(emptyText);
    }

    @OnClick(R.id.withdrewCashBtn)
    public void withdrewCashBtnClick(View view) {
        // The stored balance string is parsed as a decimal, and the withdrawal screen opens only
        // when it is above zero; for example, "0.00" compares equal to zero and shows the toast
        // instead.
        BigDecimal accountCash = new BigDecimal(App.sPreferences.getCashBalance());
        if (accountCash.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.toast(mBaseActivity, "剩余资金为0");
            return;
        } else {
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCashWithdrawFragment.class);
        }
    }

    public static WeDeCashWithdrawRecordsFragment getInstance() {
        return instance;
    }

}
