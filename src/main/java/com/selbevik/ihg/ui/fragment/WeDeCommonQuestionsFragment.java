/*
 * Shows a list of common questions fetched from the server, and opens a detail screen when one is
 * tapped. Creating the view injects the annotated fields, sets up the host activity's title bar
 * and requests the list at once. A pull-down requests the list again. Each successful response
 * replaces the contents of commonQuestions, and initListView binds that same list to a single
 * adapter, so the adapter always reads the latest data. A tapped question is handed to the detail
 * fragment through a static setter before that fragment's activity is opened.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CommonQuestionListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.CommonQuestion;
import com.selbevik.ihg.entity.CommonQuestionListObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeDeCommonQuestionsFragment extends BaseFragment {

    /**
     * Holds the most recently created instance, set in onCreate and returned by getInstance;
     * nothing here clears it when the fragment goes away.
     */
    private static WeDeCommonQuestionsFragment instance;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView ;

    private CommonQuestionListAdapter commonQuestionListAdapter;

    /**
     * The adapter is built on this same list object, so the list is cleared and refilled in place
     * rather than replaced, keeping the adapter's reference valid.
     */
    private List<CommonQuestion> commonQuestions = new ArrayList<CommonQuestion>();

    private int pageNo = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_common_question, container, false);
        // Must run before initView, because initView and the listeners it sets use the @ViewInject
        // fields, which are null until this call fills them from rootView.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_common_questions));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initListData();
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging here: a load-more gesture is ended at once with DONE and
                // fetches nothing.
                msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            }
        });
        initListData();
    }

    public void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // An empty parameter map is sent, so each call asks for the whole list in one request.
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCommonQuestionList.html", paramMap, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommonQuestionListObjectResponce rep = JsonUtils.parseJsonStrToObject(responseInfo.result,
                        CommonQuestionListObjectResponce.class);
                // Each success replaces the whole list; if the body is null the list stays empty
                // after the clear, and the adapter is still notified so it shows nothing.
                commonQuestions.clear();
                if (rep.getBody() != null) {
                    commonQuestions.addAll(rep.getBody());
                }
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void initListView() {
        // The adapter is built only on the first response; later calls reuse it and only notify
        // it, since it already holds commonQuestions.
        if(commonQuestionListAdapter == null) {
            commonQuestionListAdapter = new CommonQuestionListAdapter(mBaseActivity, commonQuestions);
            listView.setAdapter(commonQuestionListAdapter);
        }

        // The click listener is set again on every call, replacing the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The question has to be handed over before the activity opens, because the detail
                // fragment receives it only through this static setter.
                WeDeCommonQuestionDetailFragment.setCommonQuestion(commonQuestions.get(i));
                CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCommonQuestionDetailFragment.class);
            }
        });

        commonQuestionListAdapter.notifyDataSetChanged();
    }

    public static WeDeCommonQuestionsFragment getInstance() {
        return instance;
    }
}
