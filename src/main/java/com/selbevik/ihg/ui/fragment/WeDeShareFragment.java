/*
 * Screen for submitting the mobile number of the person who invited the user and for opening a
 * social share panel. Submitting checks that the field is not empty, then sends it with the stored
 * userId. A progress dialog opens when the request starts and closes in every later callback. The
 * two share buttons each set a single platform on the shared App.umSocialService config and then
 * open its share panel.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.net.ServiceHelper;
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

public class WeDeShareFragment extends BaseFragment {
    /**
     * Set in onCreate so getInstance can return the latest created fragment; it is null before
     * that.
     */
    private static WeDeShareFragment instance;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.shareMobileInviteYouEdt)
    private EditText shareMobileInviteYouEdt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_share, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_share));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

    }
    @OnClick(R.id.submitShareInviteYouBtn)
    public void submitShareInviteYouBtnClick(View view) {
        // A blank field only shows a toast, and nothing is sent.
        if(StringUtil.isEmpty(shareMobileInviteYouEdt.getText().toString())){
            ToastUtils.toast(mBaseActivity,"请填写邀请人的手机号码");
        }else {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("userId", App.sPreferences.getUserId());
            // Apart from the emptiness check, the number is sent exactly as typed.
            paramMap.put("invitorMobile", shareMobileInviteYouEdt.getText().toString());
            ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitInvitorMobile.html", paramMap, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // The dialog opened here is closed in onCancelled, onSuccess and onFailure, so
                    // every outcome dismisses it.
                    mBaseActivity.showDialog("提交中...");
                }

                @Override
                public void onCancelled() {
                    mBaseActivity.closeDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mBaseActivity.closeDialog();
                    // The response body is not inspected; any success callback shows the success
                    // toast.
                    ToastUtils.toast(mBaseActivity, "提交成功");
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    mBaseActivity.closeDialog();
                    // Shows the failure message passed to the callback.
                    ToastUtils.toast(mBaseActivity, msg);
                }
            });
        }
    }
    @OnClick(R.id.shareWeixinBtn)
    public void shareWeixinBtnClick(View view) {
        // The config lives on the shared App service, so this platform choice stays set until
        // another button changes it.
        App.umSocialService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN);
        App.umSocialService.openShare(mBaseActivity, false);
    }
    @OnClick(R.id.shareCircleBtn)
    public void shareCircleBtnClick(View view) {
        // Same flow as the button above, but with the other single platform selected before the
        // panel opens.
        App.umSocialService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE);
        App.umSocialService.openShare(mBaseActivity, false);
    }


    public static WeDeShareFragment getInstance(){
        return instance;
    }

}
