/*
 * Loads the user's deals from the server with type 0, keeps those whose status equals "4", and
 * shows them in a pull-to-refresh list whose rows open the comment-adding screen. onResume calls
 * autoRefresh, which leads the refresh listener into initData. The request callbacks move the
 * refresh layout through its states and, on success, fill dealHistoryListObjects and call
 * initListView. initListView filters into completeHistoryListObjects, clearing and refilling that
 * same list object, then notifies the adapter built over it. pageNo is never changed in this class
 * and stays 0.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.DealHistoryDetailListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.DealHistoryDetailListObjectResponce;
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.view.MyListView;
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

/**
 * 待评论
 */
public class WeDePeddingCommentFragment extends BaseFragment {
    /**
     * Set in onCreate to the newest instance and never cleared, so getInstance returns
     * the last fragment created, even after it is gone.
     */
    private static WeDePeddingCommentFragment instance;
    /**
     * Created at most once by initListView: when the filtered list has at least one deal, or on a
     * later load once the empty view has been set.
     */
    private DealHistoryDetailListAdapter dealHistoryDetailListAdapter;
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Raw deals from responses; initData's success clears it first only when pageNo is 0.
     */
    private List<DealHistoryDetailObject> dealHistoryListObjects = new ArrayList<>();
    /**
     * The subset of dealHistoryListObjects with status "4"; the adapter and the click handler both
     * read this list.
     */
    private List<DealHistoryDetailObject> completeHistoryListObjects = new ArrayList<>();
    /**
     * Sent as the pageNo request parameter; since it stays 0, each successful initData replaces
     * the earlier results instead of adding to them.
     */
    private int pageNo = 0;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_padding_comment, container, false);
        // Injection must come before initView, because it fills listView and msgListRefreshLayout,
        // which initView uses at once.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_pedding_comment));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        MyListView myListView = new MyListView(mBaseActivity);
        // The header is added before any adapter is set, which older Android versions require; it
        // shifts row positions by one, which the click handler undoes.
        listView.addHeaderView(myListView);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh reloads with the current pageNo; load-more only ends the pull, so
                // only the first 20 deals are ever shown.
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more sends no request and ends straight away in the DONE state.
                msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, for example after the comment screen closes, the list
        // reloads through onRefresh.
        msgListRefreshLayout.autoRefresh();
    }

    public void initData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        // Type 0 is the only difference from initAlreadyCommentData's request, which sends type 1.
        paramMap.put("type", String.valueOf(0));
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyDeals.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The layout shows the refreshing state while the request is in flight.
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // The "body" part of the response JSON is cut out first, then parsed into the
                // response object.
                DealHistoryDetailListObjectResponce rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), DealHistoryDetailListObjectResponce.class);

                // With pageNo at 0, old deals are dropped so a refresh does not duplicate them.
                if (pageNo == 0)
                    dealHistoryListObjects.clear();
                dealHistoryListObjects.addAll(rep.getData());
                Log.d("aa", String.valueOf(dealHistoryListObjects));
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the list keeps its previous contents, and the server's message is
                // shown as a toast.
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Same request and callbacks as initData but with type 1; its results are added to
     * dealHistoryListObjects without clearing it first, then filtered the same way.
     */
    public void initAlreadyCommentData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        paramMap.put("type", String.valueOf(1));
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
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                DealHistoryDetailListObjectResponce rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), DealHistoryDetailListObjectResponce.class);

                dealHistoryListObjects.addAll(rep.getData());
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initListView() {
        // Every load is refiltered into completeHistoryListObjects, the list the adapter shows;
        // the view setup happens only until an adapter exists.
        completeHistoryListObjects.clear();
        // Example: if the loaded deals have statuses "4", "2", "4", only the first and third are
        // copied, in that order.
        for (int i = 0; i < dealHistoryListObjects.size(); i++) {
            if (dealHistoryListObjects.get(i).getStatus().equals("4"))
                completeHistoryListObjects.add(dealHistoryListObjects.get(i));
        }
        // View setup happens only while there is no adapter yet; afterwards a load only refilters
        // and notifies.
        if (dealHistoryDetailListAdapter == null) {
            // The empty-state TextView is added once; a later load builds the adapter, and the list
            // shows that view while the adapter is empty.
            if (completeHistoryListObjects.size() == 0 && listView.getEmptyView() == null) {
                TextView emptyView = new TextView(mBaseActivity);
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setText("暂无待评价订单");
                // It starts out hidden; setEmptyView then shows it while the list has no adapter
                // or an empty one.
                emptyView.setVisibility(View.GONE);
                ((ViewGroup) listView.getParent()).addView(emptyView);
                listView.setEmptyView(emptyView);
            } else {
                // Because the adapter wraps completeHistoryListObjects itself, later clears and
                // refills appear after notifyDataSetChanged.
                dealHistoryDetailListAdapter = new DealHistoryDetailListAdapter(mBaseActivity, completeHistoryListObjects);
                listView.setAdapter(dealHistoryDetailListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // the list position includes the header view
                        int position = i - listView.getHeaderViewsCount();
                        // Example: tapping the header gives i = 0 and position -1, so the tap is
                        // ignored.
                        if (position < 0 || position >= completeHistoryListObjects.size()) {
                            return;
                        }
                        // The chosen deal is passed through a static setter, which must run before
                        // the activity that hosts the add fragment is opened.
                        WeDePeddingCommentAddFragment.setDealHistoryDetailObject(completeHistoryListObjects.get(position));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDePeddingCommentAddFragment.class);
                    }
                });
            }
        }
        if (dealHistoryDetailListAdapter != null) {
            // Runs after every load, including the one that first creates the adapter.
            dealHistoryDetailListAdapter.notifyDataSetChanged();
        }
    }

    public static WeDePeddingCommentFragment getInstance() {
        // Returns null until some instance has run onCreate.
        return instance;
    }

}
