/*
 * Shows a paged list of comments for the current user, fetched from a server endpoint into a
 * pull-to-refresh list. Pull-to-refresh and onResume reset pageNo to 0, and load-more increments
 * it; all three then call initListData, which sends userId, pageNo and the common page size. The
 * parsed page replaces the shared reComments list when pageNo is 0 and is appended to it
 * otherwise. initRspCommentObjectView then binds the adapter to that list and refreshes it.
 * Tapping a row hands the chosen ReComment to the detail fragment through a static setter and
 * opens that fragment.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.RecommentListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.ReComment;
import com.selbevik.ihg.entity.ReCommentResponse;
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

public class WeDeResponceCommentFragment extends BaseFragment {
    /**
     * Set in onCreate so getInstance returns the most recently created fragment; it stays null
     * until the first onCreate.
     */
    private static WeDeResponceCommentFragment instance;
    private View rootView;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;

    /**
     * The adapter wraps this same list, so it is changed in place rather than replaced, and
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<ReComment> reComments = new ArrayList<ReComment>();
    private RecommentListAdapter recommentListAdapter;

    /**
     * Zero-based page index sent to the server; its value when a response arrives also decides
     * whether the refresh or the load-more indicator is finished.
     */
    private int  pageNo = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wede_response_comment, container, false);
        // Injection has to happen before initView, which uses the injected msgListLayout.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(final View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_response_comment));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        mBaseActivity.setRightButton("+",20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.openSingleFragmentActivity(mBaseActivity,
                        WeDeRecommentAddFragment.class);

            }
        });

        msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 0 makes onSuccess clear the list, so a refresh replaces the
                // rows instead of appending duplicates.
                pageNo = 0;
                initListData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        msgListLayout.autoRefresh();
    }
    private void loadMore(){
        // Example: after page 0 has loaded, this requests page 1; if that request fails, onFailure
        // moves pageNo back to 0.
        pageNo++;
        initListData();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground reloads from the first page, dropping any extra pages
        // loaded earlier.
        pageNo = 0;
        initListData();
    }
    public void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The parameter map holds strings only, so pageNo is converted with String.valueOf.
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCommentList.html", paramMap, new RequestCallBack<String>() {

            // send request
            @Override
            public void onStart() {
                msgListLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            // request was canceled
            @Override
            public void onCancelled() {
                msgListLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Page 0 came from a refresh and later pages from load-more, so each finishes its
                // own indicator.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                // Only the value under the "body" key of the raw result is parsed into the
                // response object.
                ReCommentResponse rep = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), ReCommentResponse.class);

                // Example: if three pages are loaded and a refresh returns page 0, the list is
                // cleared first and ends up holding just that page.
                if (pageNo == 0) {
                    reComments.clear();
                }
                reComments.addAll(rep.getData());
                initRspCommentObjectView();

            }



            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Undoes the increment from loadMore, so the next load-more asks for the same
                    // page again; a failed refresh leaves pageNo at 0.
                    pageNo--;
                }
                ToastUtils.toast(mBaseActivity, msg);
            }

        });
    }
    private void initRspCommentObjectView(){
        // The adapter is created and attached only once; later calls reuse it because it shares
        // the reComments list.
        if(recommentListAdapter == null) {
            recommentListAdapter = new RecommentListAdapter(mBaseActivity, reComments);
            listView.setAdapter(recommentListAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes reComments directly, matching the rows the adapter shows
                // from that same list.
                WeDeRecommentDetailFragment.setReComment(reComments.get(position));
                CommUtil.openSingleFragmentActivity(mBaseActivity,
                        WeDeRecommentDetailFragment.class);
            }
        });
        recommentListAdapter.notifyDataSetChanged();
    }
    public static WeDeResponceCommentFragment getInstance(){
        return instance;
    }

}
