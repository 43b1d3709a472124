/*
 * Shows a paged list of the user's records in one of two modes picked by a radio group, and opens
 * the detail fragment for a tapped row. pageNo and selectType are shared by the listeners and the
 * request. Pull-down and mode changes reset pageNo to 0, and load-more increments it. initData
 * sends the user id, pageNo and page size to one of two endpoints chosen by selectType. A
 * first-page success replaces the list and adapter, and later pages append. A failed later page
 * steps pageNo back.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ChouJiangHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.ChouJiangRecordListObject;
import com.selbevik.ihg.entity.ChouJiangRecordListObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeYunGouRecordsFragment extends BaseFragment {

    @ViewInject(R.id.returnBtn)
    private Button returnBtn;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.emptyIv)
    private ImageView emptyIv;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.selectTypeGroup)
    private RadioGroup selectTypeGroup;

    /**
     * Set from the checked radio button's tag. Value 1 selects the luck-history endpoint; any
     * other value selects the general history.
     */
    private int selectType = 0;

    /**
     * Shared with the adapter by reference, so changes here show up after notifyDataSetChanged.
     */
    private List<ChouJiangRecordListObject> chouJiangRecordListObjects = new ArrayList<ChouJiangRecordListObject>();
    private ChouJiangHistoryListAdapter chouJiangHistoryListAdapter;
    /**
     * Zero-based page index. 0 means a fresh load that replaces the list; higher values append.
     */
    private int pageNo = 0;

    private static WeDeYunGouRecordsFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_yunguo_records, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化界面
     */
    private void initView(View rootView) {
        mBaseActivity.setTitleLayoutVisibility(false);
        mBaseActivity.setHomeActivity(false);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseActivity.handleBack();
            }
        });

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts from the first page.
                pageNo = 0;
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        selectTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each radio button must carry an integer tag. For example, tag "1" switches
                // selectType to the luck endpoint and reloads from page 0.
                String tag = radioGroup.findViewById(i).getTag().toString();
                selectType = Integer.valueOf(tag);
                pageNo = 0;
                initData();
            }
        });

        // Triggers onRefresh, which loads page 0 of mode 0 when the screen opens.
        msgListRefreshLayout.autoRefresh();
    }


    private void loadMore() {
        // Increments before the request. If the page fails, onFailure undoes the increment so the
        // next load-more asks for the same page again.
        pageNo++;
        initData();
    }

    public void initData() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        String Url = "http://203.0.113.10/rest/getChouJiangHistory.html";
        // Only the endpoint changes with selectType; the parameters stay the same.
        if(selectType==1){
            Url = "http://203.0.113.10/rest/getChouJiangLuckHistory.html";
        }
        ServiceHelper.send(mBaseActivity, Url, paramMap, new RequestCallBack<String>() {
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
                // pageNo tells which gesture to close: page 0 came from a refresh, mode change or
                // auto-refresh, and later pages came from load-more.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                emptyIv.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // The whole response is parsed here, and its body getter supplies the page's
                // records.
                ChouJiangRecordListObjectResponce rep = JsonUtils.parseJsonStrToObject(responseInfo.result, ChouJiangRecordListObjectResponce.class);
                // The first page replaces old contents, which also clears rows from the other
                // mode.
                if(pageNo == 0){
                    chouJiangRecordListObjects.clear();
                }
                chouJiangRecordListObjects.addAll(rep.getBody());

                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
                // A failed first page empties the list and shows the empty image. A failed later
                // page only shows a toast and steps pageNo back, for example from 3 to 2.
                if(pageNo == 0){
                    chouJiangRecordListObjects.clear();
                    initListView();
                    emptyIv.setVisibility(View.VISIBLE);
                }else{
                    ToastUtils.toast(mBaseActivity, "没有更多记录了");
                    pageNo--;
                }
            }
        });
    }

    private void initListView() {
        // On page 0 the adapter is dropped, so a new adapter and click listener are installed.
        // Later pages only notify the existing adapter.
        if (pageNo == 0) {
            chouJiangHistoryListAdapter = null;
        }
        if (chouJiangHistoryListAdapter == null) {
            chouJiangHistoryListAdapter = new ChouJiangHistoryListAdapter(mBaseActivity, chouJiangRecordListObjects);
            listView.setAdapter(chouJiangHistoryListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped record is passed through the static setter before the activity
                    // opens, because the detail fragment checks for it while building its view.
                    // Position i indexes the list directly because this ListView has no header
                    // views.
                    WeDeYunGouRecordDetailFragment.setChouJiangRecordListObject(chouJiangRecordListObjects.get(i));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeYunGouRecordDetailFragment.class);
                }
            });
        }
        chouJiangHistoryListAdapter.notifyDataSetChanged();
    }

    public static WeDeYunGouRecordsFragment getInstance() {
        return instance;
    }
}
