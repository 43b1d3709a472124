/*
 * Lists the user's deals as a paged, pull-to-refresh list, split by three radio tabs and by a
 * payType that callers set through a static setter before the fragment is shown. The checked tab
 * sets selectType and the status sent to the server. A refresh or a tab change restarts at page 0,
 * while load-more asks for the next page only when every page so far came back full. Each response
 * either replaces the list (page 0) or is appended to it, and one adapter built on that shared
 * list is notified. Tapping a row passes its id to a detail fragment through a static setter, and
 * a static closeInd flag lets other screens make this activity finish on its next resume.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.DealHistoryDetailListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeConsumeOrdersFragment extends BaseFragment {

    /**
     * The last created instance, set in onCreate and returned by getInstance.
     */
    private static WeDeConsumeOrdersFragment instance;

    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    @ViewInject(R.id.returnBtn)
    private Button returnBtn;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView ;

    @ViewInject(R.id.selectTypeGroup)
    private RadioGroup selectTypeGroup;

    @ViewInject(R.id.radio_button1)
    private RadioButton radio_button1;

    @ViewInject(R.id.radio_button2)
    private RadioButton radio_button2;

    @ViewInject(R.id.radio_button3)
    private RadioButton radio_button3;

    private DealHistoryDetailListAdapter dealHistoryDetailListAdapter;

    /**
     * Backing list for the adapter. Page 0 clears it and later pages append to it, so its size is
     * what loadMore uses to tell whether the last page was full.
     */
    private List<DealHistoryDetailObject> dealHistoryDetailObjects = new ArrayList<DealHistoryDetailObject>();

    private List<DealHistoryDetailObject> dealHistoryDetailPay=new ArrayList<DealHistoryDetailObject>();

    /**
     * Zero-based page index sent with each request; loadMore raises it, and a failed load-more
     * lowers it back.
     */
    private int pageNo = 0;
    /**
     * Index of the checked tab, parsed from the radio button's tag. It picks the status value,
     * adds type=0 for tab 2, and picks which detail screen a tap opens.
     */
    private int selectType = 0;

    /**
     * Set from outside through setCloseInd, then checked and reset in onResume.
     */
    private static boolean closeInd = false;

    /**
     * Must be set through setPayType before the view is created, because initView compares it to
     * "2" to pick the title and every request sends it.
     */
    private static String payType ;

    /**
     * Status filter sent to the server; it starts at "1", which matches tab 0.
     */
    private String status = "1";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_orders, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // A payType of "2" gets one fixed title; any other value gets the other one.
        if(payType.equals("2")){
            titleTv.setText("消费订单");
        }else {
            titleTv.setText("换购订单");
        }
        radio_button1.setText("待支付");
        radio_button2.setText("已支付");
        radio_button3.setText("待评价");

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
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts from the first page, so its response replaces the
                // list.
                pageNo = 0;
                initListData();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });

        selectTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The checked button's tag holds the tab index as text. For example, tag "1" gives
                // selectType 1 and status "2", resets the page to 0 and sends a fresh request.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
                String tag = radioButton.getTag().toString();
                selectType = Integer.valueOf(tag);
                pageNo=0;
                if(selectType==0){
                    status="1";
                }else if (selectType==1){
                    status="2";
                }else if(selectType==2){
                    status="4";
                }
                initListData();
            }
        });
        msgListRefreshLayout.autoRefresh();
    }

    private void loadMore() {
        // Asks for the next page only if every page so far was full. Say the page size is 10 and
        // pageNo is 1: at least 20 rows must be loaded to request page 2. With 15 rows, the toast
        // shows and the load-more state is closed instead.
        if (dealHistoryDetailObjects.size() >= Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE) * (pageNo + 1)) {
            pageNo++;
            initListData();
        } else {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so it acts only once.
        if (closeInd) {
            closeInd = false;
            mBaseActivity.finish();
        }
        // The list is reloaded on every resume, and pageNo is set back to 0 so a later response is
        // handled as a first page and replaces the list.
        msgListRefreshLayout.autoRefresh();
        pageNo = 0;
    }

    public void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("withoutCancel", String.valueOf(pageNo));
        Log.d("status",""+status);
        paramMap.put("status",status);
        paramMap.put("payType", payType);
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        // Only the third tab sends type=0, alongside status "4".
        if(selectType==2){
            paramMap.put("type","0");
        }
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
                // pageNo tells which gesture started this request: 0 closes the pull-down state,
                // and any other value closes the load-more state.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // Only the "body" member of the response is parsed, and the rows are then read
                // from its data.
                DealHistoryDetailListObjectResponce rep = JsonUtils.parseJsonStrToObject(
                        JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), DealHistoryDetailListObjectResponce.class);

                // Page 0 replaces the list and later pages append to it. If the data is null
                // nothing is added, so a first page with null data leaves the list empty.
                if (pageNo == 0) {
                    dealHistoryDetailObjects.clear();
                }
                if (rep.getData() != null) {
                    dealHistoryDetailObjects.addAll(rep.getData());
                    Log.d("dealHistory",""+dealHistoryDetailObjects.size());
                }
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // After a failed later page, pageNo is stepped back so the next load-more asks for
                // the same page again instead of skipping it.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initListView() {
        // The adapter, click listener and scroll listener are set up once, on the first response;
        // later calls only notify the adapter that the shared list changed.
        if(dealHistoryDetailListAdapter == null) {
            dealHistoryDetailListAdapter = new DealHistoryDetailListAdapter(mBaseActivity, dealHistoryDetailObjects);
            listView.setAdapter(dealHistoryDetailListAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tab 2 opens the comment screen and the other tabs open the order detail.
                    // Both receive the row's id through a static setter, which must run before the
                    // activity opens.
                    if (selectType==2){
                        WeDeCommentDetailFragment.setXiaoFeiOrderConfirmObject(new XiaoFeiOrderConfirmObject(dealHistoryDetailObjects.get(i).getId()));
                        CommUtil.openSingleFragmentActivity(mBaseActivity,WeDeCommentDetailFragment.class);
                    }else {
                        OrderDetailFrament.setXiaoFeiOrderConfirmObject(new XiaoFeiOrderConfirmObject(dealHistoryDetailObjects.get(i).getId()));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, OrderDetailFrament.class);
                    }

                }
            });

            // Image loading is paused while the list scrolls or flings.
            listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
        }

        dealHistoryDetailListAdapter.notifyDataSetChanged();
    }

    public static WeDeConsumeOrdersFragment getInstance() {
        return instance;
    }

    public static void setCloseInd(boolean closeInd) {
        WeDeConsumeOrdersFragment.closeInd = closeInd;
    }

    public static void setPayType(String type) {
        WeDeConsumeOrdersFragment.payType = type;
    }
}
