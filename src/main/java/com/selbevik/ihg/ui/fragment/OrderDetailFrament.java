/*
 * Shows one order's details. Once the view is built, it posts the order id held in the static
 * confirm object to a detail endpoint, parses the "body" part of the reply into a
 * DealHistoryDetailObject and fills the price, recipient, product and order-info areas from it.
 * Both order objects and the current instance sit in static fields, so callers set them through
 * the static setters before the fragment is created, and every later action reads them. Buttons
 * cancel the order, or switch the main tab and finish registered activities. The continue-pay
 * button either opens PayConfirmFragment with the shared object refilled, or sends a coin payment
 * and reloads the detail on success.
 */
package com.selbevik.ihg.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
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

import java.math.BigDecimal;
import java.util.HashMap;

public class OrderDetailFrament extends BaseFragment {

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    private LinearLayout listHeaderView;

    @ViewInject(R.id.expressInfoLayout)
    private LinearLayout expressInfoLayout;

    @ViewInject(R.id.productInfoLayout)
    private LinearLayout productInfoLayout;

    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * fragment and is null before any onCreate has run.
     */
    private static OrderDetailFrament instance;

    /**
     * Its id is the key for both the detail request and the coin payment; openPayConfirm
     * overwrites its fields and hands this same object on to PayConfirmFragment.
     */
    private static XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;

    /**
     * Replaced by each successful detail response or by the static setter; the cancel and
     * continue-pay handlers read it directly, so they need it to be set first.
     */
    private static DealHistoryDetailObject dealHistoryDetailObject;

    @ViewInject(R.id.productIcon)
    private ImageView productIcon;

    @ViewInject(R.id.productName)
    private TextView productName;

    @ViewInject(R.id.oldPrice)
    private TextView oldPrice;

    @ViewInject(R.id.paidPrice)
    private TextView paidPrice;

    @ViewInject(R.id.paidExpressPrice)
    private TextView paidExpressPrice;

    @ViewInject(R.id.orderStatus)
    private TextView orderStatus;

    @ViewInject(R.id.orderDetailLayout)
    private LinearLayout orderDetailLayout;

    @ViewInject(R.id.consumeGoldCoinLayout)
    private LinearLayout consumeGoldCoinLayout;

    @ViewInject(R.id.payBtnLayout)
    private LinearLayout payBtnLayout;

    @ViewInject(R.id.cancelOrderBtn)
    private Button cancelOrderBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // Injection must come before initView, because the detail callback writes into the
        // injected views and would find them null otherwise.
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_order_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        // The detail is fetched again every time the view is created, so returning to this
        // fragment shows fresh data.
        initOrderDetailData();
    }

    private void initOrderDetailData() {
        // With no confirm object set, no request is sent and the views keep their layout defaults.
        if (xiaoFeiOrderConfirmObject != null) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("orderId", xiaoFeiOrderConfirmObject.getId());
            ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getDealHistoryDetail.html"
                    , paramMap, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only the value under the "body" key of the JSON reply is parsed, and it
                    // replaces the static detail so later button handlers see the fresh data.
                    dealHistoryDetailObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body")
                            , DealHistoryDetailObject.class);
                    // Views are filled only here, inside the success callback, so nothing is shown
                    // until the request completes.
                    initOrderlView();

                    Log.d("dealHistoryDetailWode", dealHistoryDetailObject + "");
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    private void initOrderlView() {
        // When no detail is held, every view is left as it was.
        if (dealHistoryDetailObject != null) {
            App.imageLoader.displayImage(dealHistoryDetailObject.getThumbnailUrl(), productIcon);
            productName.setText(dealHistoryDetailObject.getName());
            orderStatus.setText("订单状态：" + CommUtil.getStatusNameFromCode(dealHistoryDetailObject.getStatus()));

            // For pay type "2" amounts are money, shown with two decimals and truncated by
            // ROUND_DOWN, e.g. "19.999" shows as 19.99 with the currency suffix. A null amount
            // falls back to "0" and shows 0.00.
            if ("2".equalsIgnoreCase(dealHistoryDetailObject.getPayType())){
                oldPrice.setText("商品原价：" + new BigDecimal(StringUtil.checkNull(dealHistoryDetailObject.getGoodsOrgPriceMoney(), "0")).setScale(2
                        , BigDecimal.ROUND_DOWN) + "元");
                paidPrice.setText("实际付款：" + new BigDecimal(StringUtil.checkNull(dealHistoryDetailObject.getPayMoney(), "0")).setScale(2
                        , BigDecimal.ROUND_DOWN) + "元");
                paidExpressPrice.setText("运费：" + new BigDecimal(StringUtil.checkNull(String.valueOf(dealHistoryDetailObject.getExpressPrice()), "0")).setScale(2
                        , BigDecimal.ROUND_DOWN) + "元");
            }else{
                // Any other pay type shows goods and paid amounts as coins truncated to whole
                // numbers, e.g. "150.9" shows 150, while freight is still shown as money with two
                // decimals.
                oldPrice.setText("商品原价：金币 " + new BigDecimal(StringUtil.checkNull(dealHistoryDetailObject.getGoodsOrgPriceCoin(), "0")).setScale(0
                        , BigDecimal.ROUND_DOWN));
                paidPrice.setText("实际付款：金币 " + new BigDecimal(StringUtil.checkNull(dealHistoryDetailObject.getPayCoin(), "0")).setScale(0
                        , BigDecimal.ROUND_DOWN));
                paidExpressPrice.setText("运费：" + new BigDecimal(StringUtil.checkNull(String.valueOf(dealHistoryDetailObject.getExpressPrice()), "0")).setScale(2
                        , BigDecimal.ROUND_DOWN) + "元");
            }

            // Each info layout is cleared before its rows are added, so reloading after a coin
            // payment does not duplicate rows.
            expressInfoLayout.removeAllViews();
            expressInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "收件人名：" + StringUtil.checkNull(dealHistoryDetailObject.getReceiverName())));
            expressInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "联系电话：" + StringUtil.checkNull(dealHistoryDetailObject.getReceiverContact())));
            expressInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "收件地址：" + StringUtil.checkNull(dealHistoryDetailObject.getReceiverAddress())));

            productInfoLayout.removeAllViews();
            productInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "商户名称：" + StringUtil.checkNull(dealHistoryDetailObject.getGoodsBusinessName())));
            productInfoLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "商品快照：" + StringUtil.checkNull(dealHistoryDetailObject.getGoodsOrgName())));

            orderDetailLayout.removeAllViews();
            orderDetailLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付编号：" + StringUtil.checkNull(dealHistoryDetailObject.getPayId())));
            orderDetailLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "创建时间：" + StringUtil.checkNull(dealHistoryDetailObject.getTime())));
            orderDetailLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "支付时间：" + StringUtil.checkNull(dealHistoryDetailObject.getPayTime())));
            orderDetailLayout.addView(CommUtil.createSingleLineTextView(mBaseActivity, "关闭时间：" + StringUtil.checkNull(dealHistoryDetailObject.getCloseTime())));

            // The status text is parsed as an integer. Status 1 shows the pay buttons and hides
            // the coin layout, and every other status does the reverse.
            if (Integer.valueOf(dealHistoryDetailObject.getStatus()) == 1) {
                consumeGoldCoinLayout.setVisibility(View.GONE);
                payBtnLayout.setVisibility(View.VISIBLE);
            } else {
                consumeGoldCoinLayout.setVisibility(View.VISIBLE);
                payBtnLayout.setVisibility(View.GONE);
            }


            // Status "5" overrides the choice above and hides both layouts.
            if("5".equalsIgnoreCase(dealHistoryDetailObject.getStatus())){
                consumeGoldCoinLayout.setVisibility(View.GONE);
                payBtnLayout.setVisibility(View.GONE);
            }



        }
    }

    /**
     * Sends the detail's payId as the "orderId" parameter. A progress dialog stays open while the
     * request runs; success closes the host activity, and failure shows the message from the
     * request layer as a toast.
     */
    private void cancelOrder() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderId", dealHistoryDetailObject.getPayId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/cancelOrder.html"
                , paramMap, new RequestCallBack<String>() {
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
                mBaseActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mBaseActivity.closeDialog();
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    @OnClick(R.id.cancelOrderBtn)
    public void cancelOrderBtnClick(View view) {
        // The cancel request is sent only after the user confirms; dismissing the alert does
        // nothing.
        CommUtil.showConfirmAlert(mBaseActivity, "确认取消订单？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        }, null);
    }

    /**
     * Each of the three navigation buttons selects a different main tab (1, 3 or 2), flags
     * WeDeOrdersFragment to close, and then finishes the registered activities.
     */
    @OnClick(R.id.goHuiguoBtn)
    public void onGoHuiguoBtnClick(View view) {
        MainTabActivity.getInstance().setCurrentTab(1);
        WeDeOrdersFragment.setCloseInd(true);
        closeOtherActiviry();
    }

    @OnClick(R.id.mianDansBtn)
    public void onMianDanBtnClick(View view) {
        MainTabActivity.getInstance().setCurrentTab(3);
        WeDeOrdersFragment.setCloseInd(true);
        closeOtherActiviry();
    }

    @OnClick(R.id.yunGuoBtn)
    public void onYunGuoBtnClick(View view) {
        MainTabActivity.getInstance().setCurrentTab(2);
        WeDeOrdersFragment.setCloseInd(true);
        closeOtherActiviry();
    }

    private void closeOtherActiviry() {
        // Every registered activity is finished unless its launching intent carries
        // "finish_activity" set to false; when the extra is absent, the default of true applies,
        // so the activity is finished.
        for (Activity activity : App.sActivityList) {
            if (activity.getIntent().getBooleanExtra("finish_activity", true)) {
                activity.finish();
            }
        }
    }

    @OnClick(R.id.continuePayBtn)
    public void continuePayBtnClick(View view) {
        // Pay type "2" goes straight to pay confirmation with the pay amount under type "xiaofei",
        // then finishes this host activity.
        if ("2".equalsIgnoreCase(dealHistoryDetailObject.getPayType())) {
            PayConfirmFragment.setPayType("xiaofei");
            openPayConfirm(dealHistoryDetailObject.getPayMoney());
            mBaseActivity.finish();
        } else {
            // Other pay types first ask for confirmation; the negative button's listener does
            // nothing.
            CommUtil.showTwoSelectAlert(mBaseActivity, "确认支付？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Freight is compared as text: only null, "0" or "0.0" count as no freight and
                    // lead to a direct coin payment. Any other value, e.g. "8", opens confirmation
                    // for 8 under type "yfzf".
                    if (dealHistoryDetailObject.getExpressPrice() != null && !dealHistoryDetailObject.getExpressPrice().equals("0") && !dealHistoryDetailObject.getExpressPrice().equals("0.0")) {
                        PayConfirmFragment.setPayType("yfzf");
                        openPayConfirm(dealHistoryDetailObject.getExpressPrice());
                    } else {
                        submitGoldCoinPay();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refills the shared confirm object from the detail. Both payMoney and price receive the
     * passed amount, so for a freight payment they hold the freight, not the goods price. The
     * object is then handed to PayConfirmFragment with request number 1, and a new single-fragment
     * activity is opened for it.
     */
    private void openPayConfirm(String priiceValue) {
        PayConfirmFragment.setRequestNo(1);
        xiaoFeiOrderConfirmObject.setId(dealHistoryDetailObject.getId());
        xiaoFeiOrderConfirmObject.setName(dealHistoryDetailObject.getName());
        xiaoFeiOrderConfirmObject.setPayMoney(priiceValue);
        xiaoFeiOrderConfirmObject.setOrderNo(dealHistoryDetailObject.getPayId());
        xiaoFeiOrderConfirmObject.setCreateTime(dealHistoryDetailObject.getTime());
        xiaoFeiOrderConfirmObject.setPrice(priiceValue);
        xiaoFeiOrderConfirmObject.setExpressPrice(dealHistoryDetailObject.getExpressPrice());
        PayConfirmFragment.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);

        CommUtil.openSingleFragmentActivity(mBaseActivity, PayConfirmFragment.class);
    }

    /**
     * Posts the confirm object's id, which openPayConfirm may earlier have replaced with the
     * detail's id. On success it shows an alert, and the alert's button reloads the detail.
     */
    private void submitGoldCoinPay() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("orderId", xiaoFeiOrderConfirmObject.getId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/goldPayment.html", paramMap, new RequestCallBack<String>() {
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

                CommUtil.showAlert(mBaseActivity, "兑换成功", "已支付成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloading fetches and redraws the detail, so the status text and button
                        // visibility reflect the payment.
                        initOrderDetailData();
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

    /**
     * Must be called before the fragment is created, because its presence decides whether the
     * detail is loaded at all.
     */
    public static void setXiaoFeiOrderConfirmObject(XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject) {
        OrderDetailFrament.xiaoFeiOrderConfirmObject = xiaoFeiOrderConfirmObject;
    }

    /**
     * Lets a caller supply the detail directly; the next successful load overwrites it.
     */
    public static void setDealHistoryDetailObject(DealHistoryDetailObject dealHistoryDetailObject) {
        OrderDetailFrament.dealHistoryDetailObject = dealHistoryDetailObject;
    }

    /**
     * Returns the last instance that ran onCreate, or null if none has.
     */
    public static OrderDetailFrament getInstance() {
        return instance;
    }
}
