/*
 * Shows a paged list of order comments for a shop or for an item, refreshed by pull-to-refresh.
 * setShopId and setItemId each clear the other static id, so only one filter is set through them.
 * A refresh sets pageNo to 0 and replaces the list; load-more increments pageNo, appends the
 * results and steps back on failure. The adapter reads the same list object that the callbacks
 * fill.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.adapter.OrderCommentListAdapter;
import com.selbevik.ihg.entity.OrderCommentListObject;
import com.selbevik.ihg.entity.OrderCommentResponse;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品评价
 */
public class WeDeCommentFragment extends BaseFragment {

    /**
     * Static handle to the most recently created fragment, set in onCreate and returned by
     * getInstance.
     */
    private static WeDeCommentFragment instance;

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    private OrderCommentListAdapter orderCommentListAdapter;
    /**
     * Shared by reference with the adapter; it is cleared only when page 0 returns successfully.
     */
    private List<OrderCommentListObject> orderCommentListObjects = new ArrayList<>();

    /**
     * The two ids are static and kept mutually exclusive by their setters; they must be set before
     * the fragment opens.
     */
    private static String itemId;
    private static String shopId;
    /**
     * Zero-based index of the page most recently requested; the callbacks use it to choose which
     * indicator to finish.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_shop_product_comment, container, false);
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_product_comment));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageNo = 0;
                initListData();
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

    private void loadMore() {
        // Incremented before the request and decremented in onFailure, so a failed page is
        // requested again next time.
        pageNo++;
        initListData();
    }

    public void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // shopId wins when both are set. When both are null or empty, no filter parameter is sent.
        if (StringUtil.isNotEmpty(shopId)) {
            paramMap.put("shopId", shopId);
        } else if (StringUtil.isNotEmpty(itemId)) {
            // The item id goes out under the key itmeId as written here.
            paramMap.put("itmeId", itemId);
        }

        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getOrderComment.html", paramMap, new RequestCallBack<String>() {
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
                // The comment list sits under the response's body key, so that sub-object is
                // extracted before parsing.
                OrderCommentResponse rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), OrderCommentResponse.class);
                if (pageNo == 0) {
                    orderCommentListObjects.clear();
                }
                // A null data field adds nothing. On page 0 the list has already been cleared, so
                // the screen then shows no comments.
                if (rep.getData() != null) {
                    orderCommentListObjects.addAll(rep.getData());
                }

                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Example: a failure at page 3 sets pageNo back to 2, so the next load-more
                    // requests page 3 again.
                    pageNo--;
                }
                // The toast shows on both refresh and load-more failures.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initListView() {
        // The adapter is created once, on the first successful response; later calls only notify
        // it.
        if (orderCommentListAdapter == null) {
            orderCommentListAdapter = new OrderCommentListAdapter(mBaseActivity, orderCommentListObjects);
            listView.setAdapter(orderCommentListAdapter);
        }
        orderCommentListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears shopId so initListData filters by item.
     */
    public static void setItemId(String _itemId) {
        itemId = _itemId;
        shopId = null;
    }

    /**
     * Clears itemId so initListData filters by shop.
     */
    public static void setShopId(String _shopId) {
        itemId = null;
        shopId = _shopId;
    }

    public static WeDeCommentFragment getInstance() {
        return instance;
    }
}
