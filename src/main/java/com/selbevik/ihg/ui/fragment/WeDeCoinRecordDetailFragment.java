/*
 * Shows the details of one gold-coin history record. The caller first stores a record through the
 * static setCoinHistoryListObject; if none is set, the host activity is finished. Otherwise the
 * title is set and the record's id is sent to request the full detail. On success the parsed
 * detail replaces the stored record and the no-argument initView fills the text views. Failure and
 * cancellation leave the views unfilled.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CoinHistoryListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 金币记录详情
 */
public class WeDeCoinRecordDetailFragment extends BaseFragment {
    /**
     * Set in onCreate; getInstance returns the most recently created instance.
     */
    private static WeDeCoinRecordDetailFragment instance;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.itemType)
    private TextView itemType;

    @ViewInject(R.id.changeCoinAmount)
    private TextView changeCoinAmount;

    @ViewInject(R.id.itemTime)
    private TextView itemTime;

    @ViewInject(R.id.itemName)
    private TextView itemName;

    /**
     * Static hand-off from the list screen; it is then replaced by the detail the server returns.
     */
    private static CoinHistoryListObject coinHistoryListObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_coin_record_detail, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Without a record there is no id to request, so the host activity is closed before
        // anything reads it.
        if (coinHistoryListObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_coins_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        getDetailData();
    }

    private void getDetailData() {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        // Only the record's id is sent; the other fields come back from the server.
        paramMap.put("historyId", coinHistoryListObject.getId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCoinHistoryDetail.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The "body" part of the response replaces the stored record; if parsing yields
                // null, initView leaves the views unfilled.
                coinHistoryListObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), CoinHistoryListObject.class);
                initView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }

    /**
     * Fills the views from the stored record. Both itemType and itemName show the type name.
     */
    private void initView() {
        if (coinHistoryListObject != null) {
            itemType.setText(coinHistoryListObject.getTypeName());
            changeCoinAmount.setText(coinHistoryListObject.getDelta());
            itemTime.setText(coinHistoryListObject.getTime());
            itemName.setText(coinHistoryListObject.getTypeName());
        }
    }

    public static void setCoinHistoryListObject(CoinHistoryListObject coinHistoryListObjects) {
        coinHistoryListObject = coinHistoryListObjects;
    }

    public static WeDeCoinRecordDetailFragment getInstance() {
        return instance;
    }

}
