/*
 * Shows one record's details: a header card for the record's item and a list of lucky-number rows,
 * each with a number and a time. A caller must pass in the record through
 * setChouJiangRecordListObject before the fragment is opened. initView(View) closes the host
 * activity if no record was passed in; otherwise it adds the header, wires the pull-to-refresh
 * layout and starts a refresh. Each refresh sends the user id and the record's period and item id.
 * It replaces the static record with the parsed response and copies its lucky numbers into
 * myLuckyNos. It then rebuilds the header card and the list adapter through the no-argument
 * initView().
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.ChouJiangRecordListObject;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeYunGouRecordDetailFragment extends BaseFragment {

    /**
     * Injected from the root layout by the first ViewUtils.inject call in _onCreateView.
     */
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    /**
     * Holds exactly one card at a time: initHeaderView removes all children before adding the new
     * card.
     */
    @ViewInject(R.id.itemInfoLayout)
    private LinearLayout itemInfoLayout;

    private LinearLayout listHeaderView;

    /**
     * Static, so the list screen can set the record before this fragment exists. Each successful
     * refresh overwrites it, so the record outlives the fragment.
     */
    private static ChouJiangRecordListObject chouJiangRecordListObject;

    /**
     * Backing list for the adapter set in initView(). onSuccess clears and refills this same list
     * object rather than swapping it out.
     */
    private List<ChouJiangRecordListObject.MyLuckNoObject> myLuckyNos=new ArrayList<ChouJiangRecordListObject.MyLuckNoObject>();

    private static WeDeYunGouRecordDetailFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns whichever instance was created most recently, or null before any
        // onCreate.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_yunguo_record_detail, container, false);
        // Must run before initView, which uses the injected listView and msgListRefreshLayout.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    /**
     *
     * 初始化界面
     */
    private void initView(View rootView) {
        // With no record there is no period or item id to request, so the host activity is closed
        // instead.
        if (chouJiangRecordListObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_yunguo_record));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        // The header is inflated without a parent and injected separately so its annotated views
        // get bound. It is added to the list before any adapter exists, because setAdapter only
        // runs after a response arrives.
        listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_wede_yungou_record_detail_header, null);
        ViewUtils.inject(this, listHeaderView);
        listView.addHeaderView(listHeaderView);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getDetailData();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // This screen has no paging. Load-more just ends the gesture as succeeded so the
                // layout leaves its loading state.
                msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        // Triggers onRefresh, and so the first request, without a user gesture.
        msgListRefreshLayout.autoRefresh();
    }

    /**
     * The period and item id come from the current static record. Because onSuccess replaces that
     * record, later refreshes use the values from the last response.
     */
    private void getDetailData(){
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("period", String.valueOf(chouJiangRecordListObject.getPeriod()));
        paramMap.put("itemId", chouJiangRecordListObject.getItemId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getChouJiangHistoryByItemIdAndPeriod.html", paramMap, new RequestCallBack<String>() {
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
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // Only the "body" sub-object of the response is parsed into the record type.
                chouJiangRecordListObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), ChouJiangRecordListObject.class);

                // Clearing and refilling keeps the list instance the adapter's methods read from.
                myLuckyNos.clear();
                myLuckyNos.addAll(chouJiangRecordListObject.getMyLuckyNo());

                // Calls the no-argument overload, which rebuilds the header and adapter. It does
                // not call initView(View).
                initView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Builds a new header card and a new adapter over myLuckyNos on every call. Does nothing while
     * the record is null.
     */
    private void initView(){
        if(chouJiangRecordListObject!=null){
            initHeaderView();
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return myLuckyNos.size();
                }

                @Override
                public Object getItem(int i) {
                    return myLuckyNos.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Inflates a row only when the ListView has no recycled view to reuse. The two
                    // text fields are then overwritten for position i.
                    if (view == null) {
                        view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_wede_yunguo_record_detail_atten_item, null);
                    }

                    ChouJiangRecordListObject.MyLuckNoObject vo = myLuckyNos.get(i);
                    ((TextView)view.findViewById(R.id.itemName)).setText(vo.getLuckyNo());
                    ((TextView)view.findViewById(R.id.itemTime)).setText(vo.getTime());
                    return view;
                }
            });
        }
    }

    private void initHeaderView(){
        final ChouJiangRecordListObject vo = chouJiangRecordListObject;
        View convertView;
        // Status "1" selects the card with counts and a progress bar. Any other status, including
        // null, selects the card with reveal time and winner.
        if("1".equalsIgnoreCase(chouJiangRecordListObject.getStatus())){
            // Balance is required minus attended. Progress is attended divided by required,
            // rounded half-up to two places, then multiplied by 100. For example, 37 of 120 gives
            // 0.308…, then 0.31, then 31. Both counts are parsed from strings.
            convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_yunguo_list_item, null);
            ((TextView)convertView.findViewById(R.id.yungouName)).setText("[第"+vo.getPeriod() + "期] "+ vo.getItemName());
            ((TextView)convertView.findViewById(R.id.attendanceNo)).setText(vo.getAttendNumber());
            ((TextView)convertView.findViewById(R.id.totalRequireNo)).setText(vo.getRequiredNumber());
            ((TextView)convertView.findViewById(R.id.balenceNo)).setText(String.valueOf(Integer.valueOf(vo.getRequiredNumber()) - Integer.valueOf(vo.getAttendNumber())));
            ((ProgressBar)convertView.findViewById(R.id.yunProgress)).setProgress(new BigDecimal(vo.getAttendNumber()).divide(new BigDecimal(vo.getRequiredNumber()), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue());
            App.bitmapUtils.display((ImageView)convertView.findViewById(R.id.yungouImg), vo.getThumnailUrl());
        }else{
            // On this card the winner's name goes through StringUtil.hideMobileNo before it is
            // shown.
            convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_yunguo_list_item_finish, null);
            ((TextView)convertView.findViewById(R.id.yungouName)).setText("[第"+vo.getPeriod() + "期] "+ vo.getItemName());
            ((TextView)convertView.findViewById(R.id.itemTime)).setText("开奖日期："+vo.getRevealTime());
            ((TextView)convertView.findViewById(R.id.luckerName)).setText("幸运儿： "+ StringUtil.hideMobileNo(vo.getLuckUserName()));
            App.bitmapUtils.display((ImageView)convertView.findViewById(R.id.yungouImg), vo.getThumnailUrl());
        }

        // Removing the old card first stops repeated refreshes from stacking cards.
        itemInfoLayout.removeAllViews();
        itemInfoLayout.addView(convertView);
    }

    /**
     * Must be called before the fragment's view is created; otherwise initView(View) finishes the
     * activity.
     */
    public static void setChouJiangRecordListObject(ChouJiangRecordListObject chouJiangRecordListObject) {
        WeDeYunGouRecordDetailFragment.chouJiangRecordListObject = chouJiangRecordListObject;
    }

    public static WeDeYunGouRecordDetailFragment getInstance() {
        return instance;
    }
}
