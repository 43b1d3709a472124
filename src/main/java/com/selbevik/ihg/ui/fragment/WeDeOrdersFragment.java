/*
 * Shows a pull-to-refresh list of order records, switching between two deal lists and a ChouJiang
 * record list based on the numeric tag of the checked radio button. Picking a tab or pulling down
 * resets pageNo to zero and calls initListData or initYunGouData. Pulling up calls loadMore, which
 * asks for the next page only when every earlier page came back full. Each success callback
 * replaces or appends to a shared backing list and then calls initListView, which filters the
 * deals and rebuilds or refreshes the adapter. Static setters let other screens pass a status
 * filter and a close request that this fragment reads later.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ChouJiangHistoryListAdapter;
import com.selbevik.ihg.adapter.DealHistoryDetailListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.ChouJiangRecordListObject;
import com.selbevik.ihg.entity.ChouJiangRecordListObjectResponce;
import com.selbevik.ihg.entity.DealHistoryDetailListObjectResponce;
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WeDeOrdersFragment extends BaseFragment {
    @ViewInject(R.id.selectTypeGroup)
    private RadioGroup selectTypeGroup;
    @ViewInject(R.id.returnBtn)
    private Button returnBtn;
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    /**
     * Every deal row fetched so far, across all loaded pages and both payType tabs, before any
     * filtering.
     */
    private List<DealHistoryDetailObject> dealHistoryDetailObjects = new ArrayList<DealHistoryDetailObject>();
    /**
     * The filtered and sorted rows the deal adapter is bound to; initListView clears and refills
     * this same list, so the adapter's reference stays valid.
     */
    private List<DealHistoryDetailObject> dealHistoryDetailPay = new ArrayList<DealHistoryDetailObject>();
    /**
     * Zero-based page index; zero means the next callback replaces the list, and higher values
     * mean it appends.
     */
    private int pageNo = 0;
    /**
     * Taken from the radio button tag: 2 selects the ChouJiang list, 0 maps to payType "2", and
     * any other value maps to payType "1".
     */
    private int selectType = 0;
    private String payType;
    /**
     * Points at the most recently created fragment, set in onCreate and returned by getInstance.
     */
    private static WeDeOrdersFragment instance;
    private DealHistoryDetailListAdapter dealHistoryDetailListAdapter;
    private ChouJiangHistoryListAdapter chouJiangHistoryListAdapter;
    private List<ChouJiangRecordListObject> chouJiangRecordListObjects = new ArrayList<ChouJiangRecordListObject>();
    /**
     * Set from outside through setCloseInd and reset by the first onResume that sees it, which
     * then finishes the host activity.
     */
    private static boolean closeInd = false;
    /**
     * Optional status filter set through setStatus; while it is non-null, only deals with exactly
     * this status are shown, and they are neither sorted nor filtered by payType.
     */
    private static String status;
    /**
     * Becomes true when the ChouJiang tab is chosen, because that tab replaces the ListView's
     * adapter; the next deal tab then discards the old deal adapter so it is created and attached
     * again.
     */
    private boolean isFirst;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_orders, container, false);
        // Injection has to run before initView, because the @ViewInject fields stay null until
        // then.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitleLayoutVisibility(false);
        mBaseActivity.setHomeActivity(false);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseActivity.handleBack();
            }
        });

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always starts at page zero, so the callback clears the old rows
                // instead of appending to them.
                pageNo = 0;
                if (selectType == 2) {//如果是云购记录就刷新云购记录
                    initYunGouData();
                } else {//否则刷新正常购物记录
                    initListData();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        selectTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button needs a tag that parses as an integer; a missing or
                // non-numeric tag throws here.
                String tag = group.findViewById(checkedId).getTag().toString();
                selectType = Integer.valueOf(tag);
                pageNo = 0;
                if (selectType == 2) {//如果是云购记录
                    isFirst=true;
                    // Nulling the adapter makes initListView create a new one and set it on the
                    // ListView, in place of the deal adapter.
                    chouJiangHistoryListAdapter = null;
                    initYunGouData();
                } else {//否则刷新正常购物记录

                    // For example, tab 2 followed by tab 0 drops the deal adapter once, while tab
                    // 0 followed by tab 1 keeps it and only refilters.
                    if (isFirst) {
                        dealHistoryDetailListAdapter = null;
                        isFirst=false;
                    }
                    initListData();
                }
            }
        });
        // Starts a refresh as soon as the view is built, so the first page of the current tab
        // loads without the user pulling.
        msgListRefreshLayout.autoRefresh();
    }

    private void loadMore() {
        int loadedCount = selectType == 2 ? chouJiangRecordListObjects.size() : dealHistoryDetailObjects.size();
        // Another page can exist only if the last page was full. With a page size of 10 and pageNo
        // 0, 10 loaded rows move on to page 1, while 7 rows mean the end was reached.
        if (loadedCount >= (pageNo + 1) * Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE)) {
            pageNo++;
            if (selectType == 2) {
                initYunGouData();
            } else {
                initListData();
            }
        } else {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            // No request is sent on this path, so the footer spinner has to be closed here.
            msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The close request is acted on once, then cleared so later resumes behave normally.
        if (closeInd) {
            closeInd = false;
            mBaseActivity.finish();
        }
        msgListRefreshLayout.autoRefresh();
        pageNo = 0;
    }

    /**
     * 获取数据
     */
    public void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("withoutCancel", String.valueOf(pageNo));
        // This mapping is repeated in initListView, which filters the accumulated rows by the same
        // payType on the client side.
        if(selectType==0){
            payType="2";
        }else{
            payType="1";
        }
        paramMap.put("payType", payType);
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyDeals.html", paramMap, new RequestCallBack<String>() {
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
                // Page zero came from a pull-down, so the header indicator is finished; later
                // pages finish the load-more footer.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // The deal rows are parsed from the object under the "body" key, not from the
                // whole response.
                DealHistoryDetailListObjectResponce rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), DealHistoryDetailListObjectResponce.class);
                // Only a page-zero result replaces the accumulated rows; later pages are added to
                // the end.
                if (pageNo == 0) {
                    dealHistoryDetailObjects.clear();
                }
                if (rep.getData() != null) {
                    dealHistoryDetailObjects.addAll(rep.getData());
                }
                // initListView refilters the whole accumulated list, not just the page that just
                // arrived.
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Moving pageNo back lets the next pull-up ask for the same page again.
                    pageNo--;
                }
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * 获取云购记录
     */
    public void initYunGouData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getChouJiangHistory.html", paramMap, new RequestCallBack<String>() {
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
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // Unlike the deal request, this one parses the whole response and reads its rows
                // from getBody.
                ChouJiangRecordListObjectResponce rep = JsonUtils.parseJsonStrToObject(responseInfo.result, ChouJiangRecordListObjectResponce.class);
                if (pageNo == 0) {
                    chouJiangRecordListObjects.clear();
                }
                if (rep.getBody() != null) {
                    chouJiangRecordListObjects.addAll(rep.getBody());
                }
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
                // If the first page fails, the list is emptied and redrawn empty; if a later page
                // fails, the user gets a toast and pageNo moves back one.
                if (pageNo == 0) {
                    chouJiangRecordListObjects.clear();
                    initListView();
                } else {
                    ToastUtils.toast(mBaseActivity, "没有更多记录了");
                    pageNo--;
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The status filter lasts only until the fragment stops; refreshes after that show the
        // payType-filtered, sorted list.
        status = null;
    }

    private void initListView() {
        if (selectType == 2) {
            // A fresh ChouJiang load rebuilds the adapter and attaches it again, while later pages
            // only notify the existing one.
            if (pageNo == 0) {
                chouJiangHistoryListAdapter = null;
            }
            if (chouJiangHistoryListAdapter == null) {
                Log.d("selectType", selectType + "");
                chouJiangHistoryListAdapter = new ChouJiangHistoryListAdapter(mBaseActivity, chouJiangRecordListObjects);
                listView.setAdapter(chouJiangHistoryListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes chouJiangRecordListObjects directly because the adapter
                        // was built on that same list. The chosen record is handed over through a
                        // static setter before the detail screen opens.
                        WeDeYunGouRecordDetailFragment.setChouJiangRecordListObject(chouJiangRecordListObjects.get(position));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeYunGouRecordDetailFragment.class);
                    }
                });
            }
            chouJiangHistoryListAdapter.notifyDataSetChanged();
        } else {
            if(selectType==0){
                payType="2";
            }else{
                payType="1";
            }
            // The list is cleared in place instead of replaced, because the deal adapter keeps a
            // reference to this exact instance.
            if (dealHistoryDetailPay != null) {
                dealHistoryDetailPay.clear();
            }
            if (status != null) {
                for (int i = 0; i < dealHistoryDetailObjects.size(); i++) {
                    DealHistoryDetailObject dealHistoryDetailObject = dealHistoryDetailObjects.get(i);
                    if (dealHistoryDetailObject.getStatus().equals(status)) {
                        dealHistoryDetailPay.add(dealHistoryDetailObject);
                    }
                }
            } else {
                for (int i = 0; i < dealHistoryDetailObjects.size(); i++) {
                    DealHistoryDetailObject dealHistoryDetailObject = dealHistoryDetailObjects.get(i);
                    // Rows with status "5" are left out, and only rows whose payType matches the
                    // current tab are kept.
                    if (!dealHistoryDetailObject.getStatus().equals("5") && dealHistoryDetailObject.getPayType().equals(payType))
                        dealHistoryDetailPay.add(dealHistoryDetailObject);
                }
                // The rows are sorted in ascending numeric order of status through BigDecimal, so
                // "2", "10", "3" become 2, 3, 10 rather than string order. A status that is not a
                // number throws NumberFormatException.
                Collections.sort(dealHistoryDetailPay, new Comparator<DealHistoryDetailObject>() {
                    @Override
                    public int compare(DealHistoryDetailObject lhs, DealHistoryDetailObject rhs) {
                        return(new BigDecimal(lhs.getStatus())).compareTo(new BigDecimal(rhs.getStatus()));
                    }
                });
            }

            if (dealHistoryDetailListAdapter == null) {
                Log.d("selectType", selectType + "");
                dealHistoryDetailListAdapter = new DealHistoryDetailListAdapter(mBaseActivity, dealHistoryDetailPay);
                listView.setAdapter(dealHistoryDetailListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position refers to the filtered dealHistoryDetailPay, not the raw list;
                        // only the deal id is passed to the detail screen through its static
                        // setter.
                        OrderDetailFrament.setXiaoFeiOrderConfirmObject(new XiaoFeiOrderConfirmObject(dealHistoryDetailPay.get(position).getId()));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, OrderDetailFrament.class);
                    }
                });
                // Image loading through App.imageLoader pauses during both scrolling and flinging,
                // as set by the two true flags.
                listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
            }
            dealHistoryDetailListAdapter.notifyDataSetChanged();
        }

    }

    public static void setCloseInd(boolean closeInd) {
        WeDeOrdersFragment.closeInd = closeInd;
    }

    /**
     * This takes effect at the next initListView call, and onStop clears it.
     */
    public static void setStatus(String status) {
        WeDeOrdersFragment.status = status;
    }

    public static WeDeOrdersFragment getInstance() {
        return instance;
    }
}
