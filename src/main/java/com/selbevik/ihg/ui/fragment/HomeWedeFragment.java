/*
 * Logged-in personal center screen: it inflates the profile layout, binds views and click handlers
 * through xUtils injection, and fills in the user's name, user name, coin balance and avatar.
 * Loading runs through the pull-to-refresh listener, which fires two independent requests keyed by
 * the stored user id. The profile request drives the refresh header's state and writes the
 * balances back into App.sPreferences, while the avatar request only sets the image. onResume
 * repeats the profile request on every resume after the first, guarded by a static flag. The other
 * handlers each open another screen, most through CommUtil.openSingleFragmentActivity, some after
 * first setting a static value on the target fragment.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class HomeWedeFragment extends BaseFragment {

    /**
     * Static reference to the most recently created fragment, set in onCreate and returned by
     * getInstance; nothing here clears it when the fragment is destroyed.
     */
    private static HomeWedeFragment instance;
    private View rootView;
    /**
     * Last parsed profile response; null until the first successful request, and also when the
     * body does not parse, which initMyProfileView checks for.
     */
    private UserProfile profile;
    /**
     * Static, so it is shared by every instance: it is false only until the first onResume of any
     * instance in the process, after which each resume of any instance refetches the profile.
     */
    private static boolean isFirst = false;

    @ViewInject(R.id.pullToRefreshLayout)
    private PullToRefreshLayout pullToRefreshLayout;

    @ViewInject(R.id.icon)
    private ImageView icon;
    @ViewInject(R.id.userName)
    private TextView userName;
    @ViewInject(R.id.userMobile)
    private TextView userMobile;
    @ViewInject(R.id.coinBalance)
    private TextView coinBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wede_personalcenter, container, false);
        // ViewUtils.inject fills the @ViewInject fields and wires the @OnClick methods from
        // rootView, so it must run before initView touches pullToRefreshLayout, or that call would
        // hit a null field.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        // The title bar belongs to the host activity, so it is set up again each time this view is
        // created.
        mBaseActivity.setTitle(mBaseActivity.getResources().getString(R.string.title_wede_personalcenter));
        mBaseActivity.setTitleLayoutVisibility(true);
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
                // A pull runs both requests in parallel; only the profile request reports back to
                // the refresh header, so the avatar request finishing later or failing does not
                // change the header state.
                initMyProfileData();
                initUserHeadrImage();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paged data on this screen, so a pull-up is closed immediately with
                // DONE.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            }
        });
        // Starts a refresh as soon as the view is built, giving the initial load; this is why
        // onResume skips its first call.
        pullToRefreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows view creation, where autoRefresh already loads the profile, so
        // skipping it avoids a duplicate request; later resumes, such as returning from the
        // recharge screen, reload so the balances stay current.
        if (isFirst)
            initMyProfileData();
        isFirst = true;
    }

    /**
     * Sends the stored user id as "userId" to the profile endpoint and maps the four request
     * callbacks onto refresh-header states: REFRESHING on start, DONE on cancel, SUCCEED on
     * success, and FAIL on failure with the error message toasted.
     */
    private void initMyProfileData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyProfile.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);//如果之前顯示下拉，改sATUS

            }

            @Override
            public void onCancelled() {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);//如果之前顯示下拉，改sATUS

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);//如果之前顯示下拉，改sATUS

                // Takes the "body" member of the response JSON and parses it into a UserProfile;
                // the header is already marked SUCCEED before this, even when the body does not
                // parse and profile ends up null.
                profile = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), UserProfile.class);
                initMyProfileView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);//如果之前顯示下拉，改sATUS
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Requests the avatar with the same userId parameter; none of its callbacks touch the refresh
     * header.
     */
    private void initUserHeadrImage(){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getHeaderImage.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = JsonUtils.getJsonSubStringByKey(responseInfo.result, "body");
                String headerImgUrl = JsonUtils.getJsonSubStringByKey(data, "headerImgUrl");
                // An empty or missing headerImgUrl leaves whatever image the icon already shows.
                if(StringUtil.isNotEmpty(headerImgUrl)){
                    App.bitmapUtils.display(icon, headerImgUrl);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only shows the message; the icon is left unchanged.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Name and user-name labels always come from preferences, so they are filled even when profile
     * is null; the balances reach preferences and the coin label only when a profile was parsed,
     * otherwise the label keeps its previous text.
     */
    private void initMyProfileView() {
        Log.d("profile", profile + "");
        if (profile != null) {
            App.sPreferences.setCashBalance(String.valueOf(profile.getCashBalance()));
            App.sPreferences.setCoinBalance(String.valueOf(profile.getCoinBalance()));
        }
        userName.setText(App.sPreferences.getName());
        // The mobile label shows the stored user name, not a field of the parsed profile.
        userMobile.setText(App.sPreferences.getUserName());
        if (profile != null) {
            coinBalance.setText(String.valueOf(profile.getCoinBalance()));
        }
    }

    /*****
     * 我的档案
     *****/
    @OnClick(R.id.myProfileLayout)
    public void myProfileLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAccountFragment.class);
    }

    /*****
     * 我的订单
     *****/
    @OnClick(R.id.orderLayout)
    public void orderLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeOrdersFragment.class);
    }

    /*****
     * 待付款
     *****/
    @OnClick(R.id.obligationLayout)
    public void obligationLayoutClick(View v) {
        // The static pay type is set before the screen opens, so one WeDeConsumeOrdersFragment
        // class serves both this entry with "2" and huangouLayoutClick with "1".
        WeDeConsumeOrdersFragment.setPayType("2");
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeConsumeOrdersFragment.class);
    }

    @OnClick(R.id.huangouLayout)
    public void huangouLayoutClick(View v) {
        // Same target as obligationLayoutClick, differing only in pay type "1".
        WeDeConsumeOrdersFragment.setPayType("1");
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeConsumeOrdersFragment.class);
    }

    /*****
     * 运购记录
     *****/
    @OnClick(R.id.yunGuoLayout)
    public void yunGuoLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeYunGouRecordsFragment.class);
    }

    /*****
     * 可使用的运币
     *****/
    @OnClick(R.id.coinLayout)
    public void coinLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCanCashCoinFragment.class);
    }

    /*****
     * 运币记录
     *****/
    @OnClick(R.id.coinRecordLayout)
    public void coinRecordLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCoinRecordsFragment.class);
    }

    /*****
     * 购买运币按钮
     *****/
    @OnClick(R.id.buyCoinBtn)
    public void buyCoinBtnClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeRechargeCenterFragment.class);
    }

    /*****
     * 免单余额
     *****/
    @OnClick(R.id.mianDanLayout)
    public void mianDanLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCanCashBalanceFragment.class);
    }

    /*****
     * 合作伙伴
     *****/
    @OnClick(R.id.cooperationLayout)
    public void cooperationLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCooperationFragment.class);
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
     * 联系客服
     *****/
    @OnClick(R.id.servicePhoneLayout)
    public void servicePhoneLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeContactServiceFragment.class);
    }

    /*****
     * 分享一下
     *****/
    @OnClick(R.id.shareLayout)
    public void shareLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeShareFragment.class);
    }

    /*****
     * 推荐给朋友
     *****/
    @OnClick(R.id.recommendLayout)
    public void recommendLayoutClick(View v) {
        // Limits the share panel to the two WEIXIN targets before opening it; the platforms are
        // set on the shared App.umSocialService config rather than per call.
        App.umSocialService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN);
        App.umSocialService.openShare(mBaseActivity, false);
    }

    /*****
     * 給个评论
     *****/
    @OnClick(R.id.commentLayout)
    public void commentLayoutClick(View v) {
    }

    /*****
     * 登录
     *****/
    @OnClick(R.id.loginBtn)
    public void loginBtnClick(View v) {
        // The static register flag is set before startActivity; it is false here and true in
        // registerBtnClick, the only difference between the two handlers.
        LoginFragment.setIsRegister(false);
        Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
        // The fragment class travels as an Intent extra, which works because Class is
        // Serializable; "finish_activity" is passed as true for SingleFragmentActivity to read.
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
     * 关于我们
     *****/
    @OnClick(R.id.aboutLayout)
    public void aboutLayoutClick(View v) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAboutFragment.class);
    }

    /**
     * Returns null until some instance's onCreate has run.
     */
    public static HomeWedeFragment getInstance() {
        return instance;
    }
}
