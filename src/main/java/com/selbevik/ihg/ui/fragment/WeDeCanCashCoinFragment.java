/*
 * Shows the user's available coin count and lets them spend 100 coins to join a queue, with links
 * to two record screens. A profile fetch started during view creation stores its parsed result in
 * profile and shows the count. The spend button and both record links do nothing until that result
 * exists. Spending needs at least 100 coins and a confirmation, then the parsed server reply is
 * handed to MianDanResultFragment through its static setter before that screen opens.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.LingQianMyProfile;
import com.selbevik.ihg.entity.LingQianSuccessObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 领钱币
 */
public class WeDeCanCashCoinFragment extends BaseFragment {
    /**
     * Set in onCreate and returned by getInstance, holding the most recently created fragment of
     * this class.
     */
    private static WeDeCanCashCoinFragment instance = null;

    @ViewInject(R.id.goinBalance)
    private TextView goinBalance;

    /**
     * Null until the profile fetch succeeds, which is why each click handler checks it first.
     */
    private LingQianMyProfile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_can_cash_coin, container, false);

        // Inject
        ViewUtils.inject(this, rootView);

        // Initiate layout
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_can_cion));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        initProfileData();

    }

    private void initProfileData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyLingQianProfile.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Takes the JSON under the key "body" and parses it as a LingQianMyProfile before
                // it is displayed.
                profile = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), LingQianMyProfile.class);
                initData();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initData() {
        if (profile != null) {
            // The coin count is shown as returned, and withdrewCashBtnClick later parses the same
            // value as a whole number.
            goinBalance.setText(profile.getAvailableLingQianCoin());
        }
    }

    @OnClick(R.id.withdrewCashBtn)
    public void withdrewCashBtnClick(View view) {
        if (profile == null) {
            return;
        }
        // Integer.valueOf throws NumberFormatException if the coin text is not a whole number. For
        // example "99" is refused with a toast, while "100" goes on to the confirmation.
        if (Integer.valueOf(profile.getAvailableLingQianCoin()) < 100) {
            ToastUtils.toast(mBaseActivity, "金币不够，消费支付可增加金币喔");
            return;
        }

        // The request is sent only from the confirm listener, and no listener is given for the
        // other choice.
        CommUtil.showConfirmAlert(mBaseActivity, "您将花费100金币参与排队免单100元", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("userId", App.sPreferences.getUserId());
                ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitToLingQian.html", paramMap, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LingQianSuccessObject response = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), LingQianSuccessObject.class);
                        // The result is set on the static field before the screen opens, so it is
                        // there when that fragment runs.
                        MianDanResultFragment.setLingQianSuccessObject(response);
                        CommUtil.openSingleFragmentActivity(mBaseActivity, MianDanResultFragment.class);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.toast(mBaseActivity, msg);
                    }
                });
            }
        }, null);
    }

    @OnClick(R.id.cashNumerLayout)
    public void cashNumerLayoutClick(View view) {
        if (profile != null) {
            // Hands the loaded profile to the queue records screen through its static setter
            // before opening it.
            WeDeMianDanQueueRecordsFragment.setLingQianMyProfile(profile);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanQueueRecordsFragment.class);
        }
    }

    @OnClick(R.id.cashRecordLayout)
    public void cashRecordLayoutClick(View view) {
        if (profile != null) {
            // Hands the loaded profile to the records screen through its static setter before
            // opening it.
            WeDeMianDanRecordsFragment.setLingQianMyProfile(profile);
            CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeMianDanRecordsFragment.class);
        }
    }


    /**
     * Returns the instance stored by the last onCreate, or null before any has run.
     */
    public static WeDeCanCashCoinFragment getInstance() {
        return instance;
    }
}
