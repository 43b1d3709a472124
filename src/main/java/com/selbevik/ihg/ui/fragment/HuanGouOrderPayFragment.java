/*
 * Shows the order confirmation screen for exchanging one product and submits the order, paying
 * either in cash or in gold coins. Static setters supply the product, the cash amount and the
 * delivery address before the screen opens, and initOrderlView copies them into the text views
 * once, while the view is built. After the user confirms, submitOrder posts the order and parses
 * the reply into the confirm object. Then either PayConfirmFragment is opened for the cash part,
 * or a second request pays with gold coins. All order state is static, so it is shared by every
 * instance and kept until a setter overwrites it.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.entity.ShopItemDetailObject;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 确认订单
 */
public class HuanGouOrderPayFragment extends BaseFragment{

    /**
     * Set in onCreate and returned by getInstance, so it always refers to the most recently
     * created instance.
     */
    private static HuanGouOrderPayFragment instance;
    private View rootView;

    /**
     * Inputs for the screen, shared statically with the caller that sets them; they stay in place
     * between openings until replaced.
     */
    private static ShopItemDetailObject shopItemDetailObject;
    private static XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;
    private static AddressObject selectedAddress;
    /**
     * The cash part of the price kept as text; onSuccess compares it literally with "0.0" to
     * choose the payment path.
     */
    private static String transformPrice;

    private LinearLayout listHeaderView;
    @ViewInject(R.id.productName)
    private TextView productName;
    @ViewInject(R.id.price)
    private TextView price;//产品价格
    @ViewInject(R.id.transformPriceTv)
    private TextView transformPriceTv;//需要现金支付金额

    @ViewInject(R.id.addressContacter)
    private TextView addressContacter;
    @ViewInject(R.id.addressMobile)
    private TextView addressMobile;
    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_huan_gou_order_pay, container, false);
        // Injection must come before initView, because the @ViewInject fields are null until it
        // runs and the @OnClick handler is bound here.
        ViewUtils.inject(this, rootView);

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_huan_gou_order_pay));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        initOrderlView();
    }

    //初始化产品，地址信息
    private void initOrderlView() {
        // With no product set, nothing is filled in, and the address is shown only when a product
        // is also present.
        if(shopItemDetailObject != null){
            productName.setText(shopItemDetailObject.getItemName());
            price.setText(shopItemDetailObject.getNewPrice());
            if(transformPrice !=null){
                // The stored amount is a bare number, so the currency unit is appended here, e.g.
                // "12.5" shows as "12.5元".
                transformPriceTv.setText(transformPrice + "元");
            }
            if(selectedAddress != null){
                addressContacter.setText(selectedAddress.getReceiver());
                addressMobile.setText(selectedAddress.getMobile());
                address.setText(selectedAddress.getAddress());
            }
        }
    }

    //提交订单按钮被点击
    @OnClick(R.id.submitOrderBtn)
    public void onSubmitOrderBtnClick(View view){
        // Only the confirm button leads to submitOrder; the cancel listener has an empty body.
        CommUtil.showTwoSelectAlert(mBaseActivity, "确认支付？", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    //提交订单
    private void submitOrder(){
        // Quantity is fixed at "1", and phone and coupon are sent empty; addrId is left out
        // entirely when no address was chosen.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsId", shopItemDetailObject.getItemId());
        paramMap.put("requestNumber","1");
        paramMap.put("phone","");
        if(selectedAddress != null){
            paramMap.put("addrId", selectedAddress.getAddressId());
        }
        paramMap.put("couponId","");

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitDeal.html", paramMap, new RequestCallBack<String>() {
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

                // Only the "body" part of the reply is parsed, and it replaces any confirm object
                // given earlier through the setter.
                xiaoFeiOrderConfirmObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), XiaoFeiOrderConfirmObject.class);
                Log.d("aahuangou", "" + xiaoFeiOrderConfirmObject);

                // The choice rests on exact text: "0.0" pays with gold coins, and any other value,
                // such as "12.5", goes to cash payment.
                if(!transformPrice.equals("0.0")) {
                    submitTransformPricePay();
                }else {
                    submitGoldCoinPay();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mBaseActivity.closeDialog();

                ToastUtils.toast(mBaseActivity,msg);
            }
        });
    }

    //支付现金部分
    private void submitTransformPricePay(){
        // The order and a payment type code are passed through PayConfirmFragment's static setters
        // before it is opened, so the values are in place when it starts.
        PayConfirmFragment.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
        PayConfirmFragment.setPayType("yfzf");

        CommUtil.openSingleFragmentActivity(mBaseActivity, PayConfirmFragment.class);
    }

    //金币支付接口
    private void submitGoldCoinPay(){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Pays for the order just created, using the id parsed in submitOrder's onSuccess.
        paramMap.put("orderId", xiaoFeiOrderConfirmObject.getId());

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/goldPayment.html", paramMap, new RequestCallBack<String>() {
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

                // The hosting activity is closed only when the user dismisses the success alert,
                // not when the reply arrives.
                CommUtil.showAlert(mBaseActivity, "兑换成功", "您可在“我的订单”界面查看本次兑换的物品", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mBaseActivity.finish();
                    }
                });
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mBaseActivity.closeDialog();

                ToastUtils.toast(mBaseActivity,msg);
            }
        });
    }

    /**
     * Call before the fragment's view is created, because initOrderlView reads these values only
     * once, in _onCreateView.
     */
    public static void setShopItemDetailObject(ShopItemDetailObject shopItemDetailObject) {
        HuanGouOrderPayFragment.shopItemDetailObject = shopItemDetailObject;
    }
    public static void setXiaoFeiOrderConfirmObject(XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject) {
        HuanGouOrderPayFragment.xiaoFeiOrderConfirmObject = xiaoFeiOrderConfirmObject;
    }
    public static void setSelectedAddress(AddressObject selectedAddress) {
        HuanGouOrderPayFragment.selectedAddress = selectedAddress;
    }
    public static void setTransformPrice(String transformPrice) {
        HuanGouOrderPayFragment.transformPrice = transformPrice;
    }

    public static HuanGouOrderPayFragment getInstance() {
        return instance;
    }
}
