/*
 * Loads one common question by its id and shows its title and HTML body. The question comes from a
 * static field set by setCommonQuestion before the fragment opens. Its id is sent to the server,
 * and a non-null response body replaces that field before the views are filled. If the field is
 * null, nothing is requested and the views stay as the layout defines them.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CommonQuestion;
import com.selbevik.ihg.entity.CommonQuestionObjectResponce;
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

/**
 * 常见问题详情
 */
public class WeDeCommonQuestionDetailFragment extends BaseFragment {

    /**
     * Static handle to the most recently created fragment, set in onCreate and returned by
     * getInstance.
     */
    private static WeDeCommonQuestionDetailFragment instance;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.detail)
    private WebView detail;

    /**
     * Holds the question passed in and, after a successful fetch, the full question returned by
     * the server. It is static and never cleared, so it persists across instances.
     */
    private static CommonQuestion commonQuestion;

    private List<CommonQuestion> commonQuestions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_common_question_detail, container, false);
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_common_question_id_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        initQuestionData();
    }

    public void initQuestionData() {
        // With no question set, the screen makes no request.
        if (commonQuestion != null) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("questionId", commonQuestion.getId());

            ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCommonQuestionById.html", paramMap, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    CommonQuestionObjectResponce rep = JsonUtils.parseJsonStrToObject(responseInfo.result, CommonQuestionObjectResponce.class);
                    Log.d("aa", "" + rep.getBody());
                    // A missing body leaves both the field and the views unchanged.
                    if (rep.getBody() != null) {
                        // Replaced before initQuestionView so the title and content come from the
                        // server's copy rather than the one passed in.
                        commonQuestion = rep.getBody();
                        initQuestionView();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }

    private void initQuestionView() {
        title.setText(commonQuestion.getTitle());

        // The settings are applied before the content is loaded: UTF-8 text encoding,
        // single-column layout and overview-mode loading.
        detail.getSettings().setDefaultTextEncodingName("UTF-8");
        detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        detail.getSettings().setLoadWithOverviewMode(true);
        // The content is loaded as an HTML string with no base URL, so it is rendered as given,
        // not fetched from an address.
        detail.loadDataWithBaseURL(null, commonQuestion.getContent(), "text/html", "utf-8", null);
    }

    /**
     * Must be called before the fragment is created, because initView starts the request right
     * away.
     */
    public static void setCommonQuestion(CommonQuestion _commonQuestion) {
        commonQuestion = _commonQuestion;
    }

    public static WeDeCommonQuestionDetailFragment getInstance() {
        return instance;
    }
}
