/*
 * Shows a confirmation screen for paying one order, and starts payment by cash balance, Alipay or
 * WeChat Pay. The order, pay type and quantity arrive through static setters before the view is
 * built. _onCreateView injects the views, fills an info panel from the order, and asynchronously
 * fetches the user's profile to learn the cash balance. Checking a radio button stores its tag as
 * the payment method and enables submit, and submit dispatches to PayUtil. After Alipay or WeChat
 * Pay, an order with a nonzero express price first submits a gold-coin payment; every success path
 * then opens the order detail screen and finishes the activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.pay.PayUtil;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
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

public class PayConfirmFragment extends BaseFragment {
    /**
     * Reassigned each time onCreate runs, so getInstance returns the most recently created
     * fragment, or null if none has been created yet.
     */
    private static PayConfirmFragment    instance;
    @ViewInject(R.id.productName)
    private TextView                     productName;
    @ViewInject(R.id.addressTips)
    private TextView                     addressTips;
    @ViewInject(R.id.expressPrice)
    private TextView                     expressPrice;
    @ViewInject(R.id.buyNumber)
    private EditText                     buyNumber;
    @ViewInject(R.id.price)
    private TextView                     price;
    @ViewInject(R.id.payInfoLayout)
    private LinearLayout                 payInfoLayout;
    @ViewInject(R.id.cashBalancePay)
    private RadioButton                  cashBalancePay;                // 现金余额支付
    @ViewInject(R.id.weixingPay)
    private RadioButton                  weixingPay;                    // 微信支付
    @ViewInject(R.id.payMethodGroup)
    private RadioGroup                   payMethodGroup;
    @ViewInject(R.id.submitPayBtn)
    private Button                       submitPayBtn;
    /**
     * -1 means no method chosen yet. Otherwise it holds the numeric tag of the checked radio
     * button, which the submit switch reads as 0 cash balance, 1 Alipay and 2 WeChat Pay.
     */
    private int                          selectPayMethod = -1;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout          msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView                     listView;

    private LinearLayout                 listHeaderView;

    /**
     * Purchase quantity shown in the info panel. It is static and shared by every instance, so it
     * must be set before the view is created.
     */
    private static int                   requestNo;

    /**
     * Static so the previous screen can hand the order over before this fragment exists. Every
     * instance sees the order that was set last.
     */
    private static XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;// 订单对象
    private static String                          type;
    /**
     * Stays null until the profile request succeeds and its body parses. While it is null,
     * cash-balance payment is refused.
     */
    private UserProfile                             profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_pay_confirm, container, false);
        ViewUtils.inject(this, rootView); // 注入view和事件
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The title bar belongs to the hosting activity, so this screen's title and visibility are
        // set there.
        mBaseActivity.setTitle(getResources().getString(R.string.title_pay_confirm));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every button in the group must carry a numeric tag, or Integer.valueOf throws.
                // For example, a tag of "2" sets selectPayMethod to 2 and leads to the WeChat
                // branch.
                String methodIndex = group.findViewById(checkedId).getTag().toString();
                selectPayMethod = Integer.valueOf(methodIndex);
                submitPayBtn.setEnabled(true);
            }
        });
        // Submit stays disabled until the first check change, which always sets a method before
        // the button can be pressed.
        submitPayBtn.setEnabled(false);
        // The panel is built synchronously from the static order, while the profile request below
        // only returns later.
        initOrderlView();
        initMyProfileData();// 我的简介数据

    }

    private void initOrderlView() {

        Log.d("xiaoFei", xiaoFeiOrderConfirmObject + "");
        // If no order was set, the info panel is left empty.
        if (xiaoFeiOrderConfirmObject != null) {
            // 设置基本信息
            productName.setText(xiaoFeiOrderConfirmObject.getName());
            // The express price counts as zero only when its text is exactly "0", "0.0" or "null".
            // Any other text, such as "8", takes this express-only branch.
            if (!(xiaoFeiOrderConfirmObject.getExpressPrice().equals("0") || xiaoFeiOrderConfirmObject
                    .getExpressPrice().equals("0.0")) && !xiaoFeiOrderConfirmObject.getExpressPrice().equals("null")) {
                payInfoLayout.addView(CommUtil.createSingleLineTextView(
                        mBaseActivity,
                        "物流价格：" + (StringUtils.isNotEmpty(xiaoFeiOrderConfirmObject.getExpressPrice()) ? xiaoFeiOrderConfirmObject.getExpressPrice() + "元" : "0元")));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(
                        mBaseActivity, "订单编号：" + xiaoFeiOrderConfirmObject.getId()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付编号：" +
                        xiaoFeiOrderConfirmObject.getOrderNo()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "下单时间："
                        + xiaoFeiOrderConfirmObject.getCreateTime()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付金额：" +
                        xiaoFeiOrderConfirmObject.getExpressPrice() + "元"));

                // Overwrites payMoney with the express price. Submit therefore charges and
                // balance-checks the express fee. For example, expressPrice "8" makes payMoney
                // "8".
                xiaoFeiOrderConfirmObject.setPayMoney(xiaoFeiOrderConfirmObject.getExpressPrice());

            } else {
                // Zero express price: shows quantity, unit price, express price, ids, time, the
                // payMoney that came with the order, and the coins to be earned.
                payInfoLayout.addView(CommUtil.createSingleLineTextView(
                        mBaseActivity, "购买数量：" + requestNo));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "购买单价：" +
                        xiaoFeiOrderConfirmObject.getPrice() + "元"));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "物流价格：" +
                        (StringUtils.isNotEmpty(xiaoFeiOrderConfirmObject.getExpressPrice()) ? xiaoFeiOrderConfirmObject.getExpressPrice() + "元" : "0元")));
                payInfoLayout.addView(CommUtil.createSingleLineTextView(
                        mBaseActivity, "订单编号：" + xiaoFeiOrderConfirmObject.getId()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付编号：" +
                        xiaoFeiOrderConfirmObject.getOrderNo()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "下单时间："
                        + xiaoFeiOrderConfirmObject.getCreateTime()));

                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付金额：" +
                        xiaoFeiOrderConfirmObject.getPayMoney() + "元"));

                // An empty coin value is displayed as "0".
                payInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity,
                        "可获金币：" + (StringUtil.isEmpty(xiaoFeiOrderConfirmObject.getObtainCoin()) ?
                                "0": xiaoFeiOrderConfirmObject.getObtainCoin())));

            }
        }
    }

    // 支付按钮
    @OnClick(R.id.submitPayBtn)
    public void onSubmitPayBtnClick(View v) {
        if (selectPayMethod == -1) {
            ToastUtils.toast(mBaseActivity, "请选择支付方式");
        } else {// 进行选定的支付, 比较余额判断
            // Cash is refused when no profile has loaded, when the amount exceeds the balance, or
            // when the balance is exactly zero. payMoney must be numeric text for the BigDecimal
            // constructor. Example: payMoney "12.50" against balance 10.0 compares greater than
            // zero, so the toast shows and no payment starts.
            if (selectPayMethod == 0 // 选择了余额支付,比较余额够不够
                    && (profile == null
                            || ((new BigDecimal(xiaoFeiOrderConfirmObject.getPayMoney()))
                            .compareTo(new BigDecimal(profile.getCashBalance())) > 0)
                            || profile.getCashBalance() == 0.0)) {
                ToastUtils.toast(mBaseActivity, "现金余额不够");
            } else {
                switch (selectPayMethod) {
                    case 0:
                        // Only the order id is sent. On success, this path goes straight to order
                        // detail, without the gold-coin step, whatever the express price.
                        PayUtil.requestCashBalancePay(mBaseActivity, xiaoFeiOrderConfirmObject.getId(),
                                new PayUtil.OnPayCompleteListener() {
                                    @Override
                                    public void onPayComplete(String resultStr) {
                                        ToastUtils.toast(mBaseActivity, "恭喜，现金余额支付成功！");
                                        OrderDetailFrament.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
                                        CommUtil.openSingleFragmentActivity(mBaseActivity,
                                                OrderDetailFrament.class);
                                        mBaseActivity.finish();
                                    }
                                });
                        break;
                    case 1:
                        // 发起支付宝支付
                        PayUtil.requestAlipay(
                                mBaseActivity,
                                xiaoFeiOrderConfirmObject.getName(),
                                xiaoFeiOrderConfirmObject.getId(),
                                xiaoFeiOrderConfirmObject.getOrderNo(), //支付编号
                                xiaoFeiOrderConfirmObject.getPayMoney(),
                                "http://203.0.113.10/rest/alipayNotify.html", new PayUtil.OnPayCompleteListener() {
                                    @Override
                                    public void onPayComplete(String result) {
                                        ToastUtils.toast(mBaseActivity, "恭喜，支付宝支付成功！");
                                        // Repeats the express-price test from initOrderlView. A
                                        // nonzero express price means the gold-coin request must
                                        // follow before leaving this screen.
                                        if(!(xiaoFeiOrderConfirmObject.getExpressPrice().equals("0") || xiaoFeiOrderConfirmObject
                                                .getExpressPrice().equals("0.0")) && !xiaoFeiOrderConfirmObject.getExpressPrice().equals("null")){
                                            submitGoldCoinPay();
                                        }else{
                                            OrderDetailFrament.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
                                            CommUtil.openSingleFragmentActivity(mBaseActivity,
                                                    OrderDetailFrament.class);
                                            mBaseActivity.finish();
                                        }

                                    }
                                });
                        break;
                    case 2:

                        // 发起微信支付
                        WXPayEntryActivity.setOnPayCompleteListener(new PayUtil.OnPayCompleteListener() {
                            @Override
                            public void onPayComplete(String result) {
                                ToastUtils.toast(mBaseActivity, "恭喜，微信支付成功！");

                                if(!(xiaoFeiOrderConfirmObject.getExpressPrice().equals("0") || xiaoFeiOrderConfirmObject
                                        .getExpressPrice().equals("0.0")) && !xiaoFeiOrderConfirmObject.getExpressPrice().equals("null")){
                                    submitGoldCoinPay();
                                }else{
                                    OrderDetailFrament.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
                                    CommUtil.openSingleFragmentActivity(mBaseActivity,
                                            OrderDetailFrament.class);
                                    mBaseActivity.finish();
                                }
                            }
                        });
                        // Passes the order number, name, the static type from setPayType, and the
                        // amount. The last argument is empty.
                        PayUtil.requestWeixinpay(mBaseActivity,
                                xiaoFeiOrderConfirmObject.getOrderNo(),
                                xiaoFeiOrderConfirmObject.getName(),
                                type, xiaoFeiOrderConfirmObject.getPayMoney(),
                                "");
                        break;
                }
            }
        }
    }

    //请求金币支付:
    private void submitGoldCoinPay() {
        // Only the order id is sent. A progress dialog opens on start and is closed on cancel,
        // success and failure.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderId", xiaoFeiOrderConfirmObject.getId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/goldPayment.html", paramMap,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        mBaseActivity.showDialog("金币支付提交中...");
                    }
                    @Override
                    public void onCancelled() {
                        mBaseActivity.closeDialog();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mBaseActivity.closeDialog();
                        // Navigation happens only when the user dismisses the alert, so the
                        // activity stays open until then.
                        CommUtil.showAlert(mBaseActivity, "兑换成功",
                                "您可在“我的订单”界面查看本次兑换的物品",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OrderDetailFrament.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
                                        CommUtil.openSingleFragmentActivity(mBaseActivity,
                                                OrderDetailFrament.class);
                                        mBaseActivity.finish();
                                    }
                                });
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mBaseActivity.closeDialog();
                        // On failure the error message is toasted and the user stays on this
                        // screen.
                        ToastUtils.toast(mBaseActivity, msg);
                    }
                });
    }

    private void initMyProfileData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The user id comes from the app's stored preferences.
        paramMap.put("userId", App.sPreferences.getUserId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyProfile.html",
                paramMap,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String profileStr = responseInfo.result;
                        // The response is a JSON envelope. Only its "body" value is parsed into
                        // UserProfile, and the result can be null.
                        profile = JsonUtils.parseJsonStrToObject(
                                JsonUtils.getJsonSubStringByKey(profileStr, "body"), UserProfile.class);
                        // The cash radio label gains the balance only after a successful parse.
                        // Cancel and failure are ignored, which leaves profile null and blocks
                        // cash payment.
                        if (profile != null) {
                            cashBalancePay.setText("现金余额支付（余额" + profile.getCashBalance() + "元）");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Must be called before the fragment's view is created, because initOrderlView reads the order
     * only once, during view setup.
     */
    public static void setXiaoFeiOrderConfirmObject(
            XiaoFeiOrderConfirmObject order) {
        xiaoFeiOrderConfirmObject = order;
    }

    /**
     * Stores the type passed to the WeChat Pay request. It is not used by the other payment
     * methods.
     */
    public static void setPayType(String payType) {
        type = payType;
    }

    /**
     * The parameter shadows the static field, so the class name qualifies the assignment.
     */
    public static void setRequestNo(int requestNo) {
        PayConfirmFragment.requestNo = requestNo;
    }

    /**
     * Returns whichever instance last ran onCreate. Before that it returns null.
     */
    public static PayConfirmFragment getInstance() {
        return instance;
    }
}
