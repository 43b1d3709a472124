/*
 * Lets the user enter a gold-coin amount, see its price at 0.1 per unit, choose a payment method,
 * submit a recharge order and then start payment. The preset count comes from the static
 * setPayCoinCount before the view is built, and a text watcher reprices each edit. Checking a
 * payment radio stores its tag in selectPayMethod and enables submit. The recharge response is
 * kept in a static field, and after the user confirms the alert, handlePay branches on
 * selectPayMethod to pay from balance, through Alipay or through WeChat.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.pay.PayUtil;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.selbevik.ihg.utils.UnitUtils;
import com.selbevik.ihg.wxapi.WXPayEntryActivity;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 购买金币
 */
public class WeDeCoinBuyingFragment extends BaseFragment {
    /**
     * Set in onCreate; getInstance returns the latest created instance.
     */
    private static WeDeCoinBuyingFragment instance;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.itemAmount)
    private EditText itemAmount;

    @ViewInject(R.id.changeCoinAmount)
    private TextView changeCoinAmount;

    @ViewInject(R.id.payMethodGroup)
    private RadioGroup payMethodGroup;
    @ViewInject(R.id.submitPayBtn)
    private Button submitPayBtn;
    @ViewInject(R.id.weixingPay)
    private RadioButton weixingPay;

    @ViewInject(R.id.cashBalancePay)
    private RadioButton cashBalancePay;
    @ViewInject(R.id.aliyPay)
    private RadioButton aliyPay;

    /**
     * Static, so the count set by setPayCoinCount before the fragment opens is still there when
     * the view is built; it defaults to 0.
     */
    private static int coinCount;
    /**
     * -1 means no method has been chosen, and submitPayBtnClick refuses to submit in that case.
     * Otherwise it holds the integer tag of the checked radio: 0 for balance, 1 for Alipay, 2 for
     * WeChat.
     */
    private int selectPayMethod = -1;
    /**
     * Order returned by the recharge request, read later by handlePay after the alert is
     * confirmed.
     */
    private static XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_coin_buy, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_coins_buy));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        initRadioBtn();

        payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View rb = group.findViewById(checkedId);
                // Each radio's tag must be an integer string, or Integer.valueOf throws
                // NumberFormatException.
                String payMethodTag = rb.getTag().toString();
                selectPayMethod = Integer.valueOf(payMethodTag);
                submitPayBtn.setEnabled(true);
            }
        });
        // Submit stays disabled until a payment method is checked, which is what enables it.
        submitPayBtn.setEnabled(false);

        itemAmount.setText(String.valueOf(coinCount));
        // Price equals the count times 0.1, rounded half-up to two decimals; for example, 25 gives
        // 2.50 and 0 gives 0.00.
        changeCoinAmount.setText(new BigDecimal(String.valueOf(coinCount)).multiply(new BigDecimal("0.1")).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        itemAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The price is recomputed on every edit, including the text change caused by
                // typing each digit.
                calculatPayment();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void calculatPayment() {
        String amoutValue = itemAmount.getText().toString();
        // An empty field leaves the previous price shown. Otherwise the text is parsed as a
        // decimal, so "12" shows 1.20.
        if (StringUtil.isNotEmpty(amoutValue)) {
            changeCoinAmount.setText(new BigDecimal(amoutValue).multiply(new BigDecimal("0.1")).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    @OnClick(R.id.submitPayBtn)
    public void submitPayBtnClick(View view) {
        String amountStr = itemAmount.getText().toString();
        // The amount is checked before the payment method, so only the first missing input is
        // reported.
        if (StringUtil.isEmpty(amountStr)) {
            ToastUtils.toast(mBaseActivity, "请输入购买数量");
            return;
        }

        if (selectPayMethod == -1) {
            ToastUtils.toast(mBaseActivity, "请选择支付方式");
            return;
        }

        submitGoldCoinBuyOrder();
    }

    private void submitGoldCoinBuyOrder() {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        // The entered text is sent unchanged under "money", not the computed price shown in
        // changeCoinAmount.
        paramMap.put("money", itemAmount.getText().toString());
        paramMap.put("rechargeType", "gold");
        //0 -现金余额 1 -支付宝 2 -微信
        if (selectPayMethod == 0) {
            // Only the balance method adds a flag to the request; Alipay and WeChat orders look
            // the same to the server, and the method matters only later in handlePay.
            paramMap.put("useBalance", "Y");
        }

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/recharge.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                mBaseActivity.showDialog("提交中...");
            }

            @Override
            public void onCancelled() {
                mBaseActivity.closeDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mBaseActivity.closeDialog();
                // Only the "body" part of the response is parsed into the order, which is stored
                // for handlePay.
                xiaoFeiOrderConfirmObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), XiaoFeiOrderConfirmObject.class);
                Log.d("Coin", "" + xiaoFeiOrderConfirmObject);

                // Payment starts only when the alert's button is clicked, not as soon as the order
                // is created.
                CommUtil.showAlert(mBaseActivity, "下单成功", "下单成功，即将跳到支付界面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlePay();
                    }
                });

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mBaseActivity.closeDialog();
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void handlePay() {
        switch (selectPayMethod) {
            // With balance payment no further request is made here; success is shown and the
            // activity closes at once.
            case 0:
                ToastUtils.toast(mBaseActivity, "恭喜，支付成功！");
                mBaseActivity.finish();
                break;
            case 1:
                // Uses the order's name, id, order number and pay amount, plus a server notify
                // endpoint; the activity closes only when the completion callback fires.
                PayUtil.requestAlipay(mBaseActivity, xiaoFeiOrderConfirmObject.getName(), xiaoFeiOrderConfirmObject.getId(),
                        xiaoFeiOrderConfirmObject.getOrderNo(), xiaoFeiOrderConfirmObject.getPayMoney(),
                        "http://203.0.113.10/rest/alipayNotifyGoldRecharge.html",
                        new PayUtil.OnPayCompleteListener() {

                            @Override
                            public void onPayComplete(String resultStr) {
                                ToastUtils.toast(mBaseActivity, "恭喜，支付成功！");
                                mBaseActivity.finish();
                            }
                        });
                break;
            case 2:
                // The completion listener is registered on WXPayEntryActivity before the pay
                // request is sent, so it is in place when the result comes back.
                WXPayEntryActivity.setOnPayCompleteListener(new PayUtil.OnPayCompleteListener() {
                    @Override
                    public void onPayComplete(String resultStr) {
                        ToastUtils.toast(mBaseActivity, "恭喜，支付成功！");
                        mBaseActivity.finish();
                    }
                });
                // The order number, name, a fixed "金币" label and the pay amount are passed, with
                // an empty last argument.
                PayUtil.requestWeixinpay(mBaseActivity, xiaoFeiOrderConfirmObject.getOrderNo(), xiaoFeiOrderConfirmObject.getName(), "金币", xiaoFeiOrderConfirmObject.getPayMoney(), "");
                break;
        }
    }

    private void initRadioBtn() {
        // Left icons are sized 32 by 32 dp and the radio indicator 32 by 40 dp.
        // setCompoundDrawables draws with the bounds already set on each drawable, so setBounds
        // must come first.
        int drawableWidth = UnitUtils.dip2px(mBaseActivity, 32);
        int drawableHeight = UnitUtils.dip2px(mBaseActivity, 40);

        Drawable drawableLeft = getResources().getDrawable(R.drawable.pay_money);
        drawableLeft.setBounds(0, 0, drawableWidth, drawableWidth);
        Drawable drawableRight = getResources().getDrawable(android.R.drawable.btn_radio);
        drawableRight.setBounds(0, 0, drawableWidth, drawableHeight);
        cashBalancePay.setCompoundDrawables(drawableLeft, null, drawableRight, null);

        drawableLeft = getResources().getDrawable(R.drawable.pay_alipay);
        drawableLeft.setBounds(0, 0, drawableWidth, drawableWidth);
        drawableRight = getResources().getDrawable(android.R.drawable.btn_radio);
        drawableRight.setBounds(0, 0, drawableWidth, drawableHeight);
        aliyPay.setCompoundDrawables(drawableLeft, null, drawableRight, null);

        drawableLeft = getResources().getDrawable(R.drawable.pay_wechat);
        drawableLeft.setBounds(0, 0, drawableWidth, drawableWidth);
        drawableRight = getResources().getDrawable(android.R.drawable.btn_radio);
        drawableRight.setBounds(0, 0, drawableWidth, drawableHeight);
        weixingPay.setCompoundDrawables(drawableLeft, null, drawableRight, null);
    }

    /**
     * Must be called before the fragment's view is created for the preset amount to appear.
     */
    public static void setPayCoinCount(int coinCounts) {
        coinCount = coinCounts;
    }

    public static WeDeCoinBuyingFragment getInstance() {
        return instance;
    }
}
