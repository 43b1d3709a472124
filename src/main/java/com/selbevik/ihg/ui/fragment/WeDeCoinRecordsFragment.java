/*
 * Shows a paged list of coin history entries under a header that holds the coin balance and a buy
 * button, refreshed by pull-to-refresh. The static setters setAreaCode and setCoinArea are called
 * before the fragment opens. They choose the title, add an areaCode request parameter and override
 * the balance shown, and onDestroy resets both. A refresh sets pageNo to 0 and requests the first
 * history page and the user profile. Load-more increments pageNo and steps it back if that request
 * fails. Fetched entries go into the list that the adapter reads, and tapping a row passes its
 * entry to the detail fragment through a static setter.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CoinHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.CoinHistoryListObject;
import com.selbevik.ihg.entity.CoinHistoryListObjectResponce;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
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

/**
 * 真心币历史记录
 */
public class WeDeCoinRecordsFragment extends BaseFragment {

    /**
     * Static handle to the most recently created fragment, set in onCreate and returned by
     * getInstance; it is not cleared when the fragment is destroyed.
     */
    private static WeDeCoinRecordsFragment instance;

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.coinBalance)
    private TextView coinBalance;

    private RelativeLayout listHeaderView;

    private CoinHistoryListAdapter coinHistoryListAdapter;
    /**
     * The adapter holds this same list object, so clearing or appending here followed by
     * notifyDataSetChanged is how the screen updates.
     */
    private List<CoinHistoryListObject> coinHistoryListObjects = new ArrayList<>();

    /**
     * When null the screen covers all coins: the general title is used and no areaCode parameter
     * is sent. Static, so it must be set before the fragment is created.
     */
    private static String areaCode;

    /**
     * A value of -1 means no override: initCoinBalance then shows the balance stored in
     * preferences.
     */
    private static int coinArea = -1;
    /**
     * Zero-based index of the page most recently requested; the callbacks read it to tell a
     * refresh from a load-more.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_coin_records, container, false);
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        if (areaCode != null) {
            mBaseActivity.setTitle(getResources().getString(R.string.we_de_special_coins));
        } else {
            mBaseActivity.setTitle(getResources().getString(R.string.we_de_coins));
        }
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        listHeaderView = (RelativeLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_wede_coin_records_header, null);
        // Injects again against the header view, so fields and click handlers whose views sit in
        // the header layout get bound; the root injection at creation cannot see them.
        ViewUtils.inject(this, listHeaderView);

        // The header takes list position 0, which is why the item click handler subtracts one from
        // the position.
        listView.addHeaderView(listHeaderView);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting before the request makes the success callback clear the list instead
                // of appending to it.
                pageNo = 0;
                initCoinRecordsData();
                initMyProfileData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        // Starts a refresh as soon as the view is built; no other call in this file loads the
        // first page.
        msgListRefreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the profile again each time the screen returns, so the balance reflects changes
        // made elsewhere, for example on the recharge screen opened by buyCoinBtnClick.
        initMyProfileData();
    }

    private void loadMore() {
        // Incremented before the request; onFailure decrements it again, so a failed page is
        // requested once more on the next load-more.
        pageNo++;
        initCoinRecordsData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static inputs so the next opening shows general coins unless a caller sets
        // them again.
        areaCode = null;
        coinArea = -1;
    }

    public void initCoinRecordsData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        if (areaCode != null) {
            paramMap.put("areaCode", areaCode);
        }
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCoinHistory.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Page 0 ends the pull-down indicator, and any later page ends the load-more
                // indicator.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                CoinHistoryListObjectResponce rep = JsonUtils.parseJsonStrToObject(responseInfo.result, CoinHistoryListObjectResponce.class);
                // Example: a refresh at page 0 replaces all entries, while page 2 appends its body
                // after the entries of pages 0 and 1.
                if (pageNo == 0) {
                    coinHistoryListObjects.clear();
                }
                coinHistoryListObjects.addAll(rep.getBody());

                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Example: pageNo is 2 when the request fails, so it drops back to 1, and the
                    // next load-more asks for page 2 again.
                    pageNo--;
                }
            }
        });
    }

    /**
     * Creates the adapter and click listener only on the first successful page; later pages only
     * notify the adapter.
     */
    private void initListView() {
        if (coinHistoryListAdapter == null) {
            coinHistoryListAdapter = new CoinHistoryListAdapter(mBaseActivity, coinHistoryListObjects);
            listView.setAdapter(coinHistoryListAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the header, so it is ignored; for example, position 3 opens
                    // the entry at list index 2.
                    if (i != 0) {
                        WeDeCoinRecordDetailFragment.setCoinHistoryListObject(coinHistoryListObjects.get(i - 1));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCoinRecordDetailFragment.class);
                    }
                }
            });
        }
        coinHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the user profile, stores the coin and cash balances in preferences, and then
     * updates the balance text from them.
     */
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
                // The profile sits under the response's body key, so that sub-object is extracted
                // before it is parsed.
                UserProfile userProfile = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), UserProfile.class);

                App.sPreferences.setCoinBalance(String.valueOf(userProfile.getCoinBalance()));
                App.sPreferences.setCashBalance(String.valueOf(userProfile.getCashBalance()));

                initCoinBalance();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initCoinBalance() {
        // Example: after setCoinArea(25) the header shows 25 whatever the stored balance is.
        if (coinArea != -1) {
            coinBalance.setText(String.valueOf(coinArea));
        } else {
            coinBalance.setText(App.sPreferences.getCoinBalance());
        }
    }

    /**
     * Read on each history request and when the view is built, so it must be called before the
     * fragment opens.
     */
    public static void setAreaCode(String _areaCode) {
        areaCode = _areaCode;
    }

    public static void setCoinArea(int area) {
        coinArea = area;
    }

    @OnClick(R.id.buyCoinBtn)
    public void buyCoinBtnClick(View view) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeRechargeCenterFragment.class);
    }

    public static WeDeCoinRecordsFragment getInstance() {
        return instance;
    }
}
