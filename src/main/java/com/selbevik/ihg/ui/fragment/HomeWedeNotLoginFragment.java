/*
 * Guest version of the personal center: it inflates the tourist layout, binds views and clicks
 * through xUtils injection, and sets up the host activity's title bar with the left button hidden
 * and a settings button shown. It makes no network requests, and its pull-to-refresh listener
 * closes both pull-down and pull-up at once. Click handlers open login or registration, help and
 * contact screens, or this app's page in an app market.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HomeWedeNotLoginFragment extends BaseFragment {

    /**
     * Static reference to the most recently created instance, set in onCreate and never cleared
     * here.
     */
    private static HomeWedeNotLoginFragment instance;
    private View rootView;

    @ViewInject(R.id.pullToRefreshLayout)
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wede_personalcenter_tourist, container, false);
        // Injection must come before initView, which uses the injected pullToRefreshLayout.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mBaseActivity.setTitle(mBaseActivity.getResources().getString(R.string.title_wede_personalcenter));
        mBaseActivity.setTitleLayoutVisibility(true);
        // Hides the left title button, a step the logged-in screen does not take.
        mBaseActivity.setLeftButtonVisibility(View.GONE);
        mBaseActivity.setLeftSettingButton(R.drawable.ic_mine_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeSettingFragment.class);
            }
        });
        mBaseActivity.setSlideRightBackEnable(false);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A guest has no data to reload, so a pull ends at once with DONE; autoRefresh is
                // never called here, so nothing loads when the screen opens.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);//如果之前顯示下拉，改sATUS

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);//如果之前顯示上拉，改sATUS

            }
        });
    }

    /*****
     * 登录
     *****/
    @OnClick(R.id.loginBtn)
    public void loginBtnClick(View v) {
        // Identical to registerBtnClick except for the static flag, which must be set before
        // startActivity.
        LoginFragment.setIsRegister(false);
        Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class);
        intent.putExtra("finish_activity", true);
        startActivity(intent);
    }

    /*****
     * 注册
     *****/
    @OnClick(R.id.registerBtn)
    public void registerBtnClick(View v) {
        LoginFragment.setIsRegister(true);
        Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class);
        intent.putExtra("finish_activity", true);
        startActivity(intent);
    }

    /*****
     * 意见反馈
     *****/
    @OnClick(R.id.feebackLayout)
    public void feebackLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeResponceCommentFragment.class);
    }

    /*****
     * 常见问题
     *****/
    @OnClick(R.id.questionLayout)
    public void questionLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCommonQuestionsFragment.class);
    }

    /*****
     * 关于我们
     *****/
    @OnClick(R.id.aboutLayout)
    public void aboutLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAboutFragment.class);
    }

    /*****
     * 联系客服
     *****/
    @OnClick(R.id.servicePhoneLayout)
    public void servicePhoneLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeContactServiceFragment.class);
    }

    /*****
     * 給个评论
     *****/
    @OnClick(R.id.commentLayout)
    public void commentLayoutClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds a market: URI from this app's own package name.
            intent.setData(Uri.parse("market://details?id=" + mBaseActivity.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toast(mBaseActivity, "没有找到应用市场");
        }
    }

    /*****
     * 合作伙伴
     *****/
    @OnClick(R.id.cooperationLayout)
    public void cooperationLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCooperationFragment.class);
    }

    /**
     * Returns null until some instance's onCreate has run.
     */
    public static HomeWedeNotLoginFragment getInstance() {
        return instance;
    }
}
