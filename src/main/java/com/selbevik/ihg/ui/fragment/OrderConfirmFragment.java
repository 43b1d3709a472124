/*
 * Shows an order confirmation screen for one shop item, which must be handed in beforehand through
 * the static setter, in one of two modes picked by its goods type. Goods type "1" is a direct-pay
 * mode where the user types an amount and the shop discount applies; any other type is a goods
 * mode with a fixed unit price, a quantity, a delivery fee and a shipping address. Edits to the
 * price or quantity fields recompute the payable total, the saving and a coin reward shown on
 * screen. The default address is fetched when the screen opens and can be replaced through an
 * address picker that calls back here. Submitting posts the order, then passes the parsed result
 * to PayConfirmFragment through its static setters and closes this activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.entity.AddressObjectResponse;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderConfirmFragment extends BaseFragment {

    private LinearLayout listHeaderView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.productName)
    private TextView productName;

    @ViewInject(R.id.priceLabel)
    private TextView priceLabel;

    /**
     * Holds the fixed unit price in goods mode, where it is disabled, or the amount the user types
     * in direct-pay mode; any "元" in its text is stripped before parsing.
     */
    @ViewInject(R.id.price)
    private TextView price;

    /**
     * Quantity, preset to 1 in both modes; in direct-pay mode its row is hidden, so it stays 1 and
     * is still parsed when the payment screen opens.
     */
    @ViewInject(R.id.buyNumber)
    private EditText buyNumber;

    @ViewInject(R.id.discountCash)
    private TextView discountCash;

    /**
     * Delivery fee, shown with a trailing "元" that the calculations strip before parsing.
     */
    @ViewInject(R.id.expressPrice)
    private TextView expressPrice;

    @ViewInject(R.id.totalPayAmount)
    private TextView totalPayAmount;

    /**
     * Coin reward text, copied into the success alert and, for direct pay, into the order object.
     */
    @ViewInject(R.id.obtainGold)
    private TextView obtainGold;

    @ViewInject(R.id.discountTips)
    private TextView discountTips;

    private List<AddressObject> addressObjects = new ArrayList<AddressObject>();

    @ViewInject(R.id.addressContacter)
    private TextView addressContacter;

    @ViewInject(R.id.addressMobile)
    private TextView addressMobile;

    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.addressInfoLayout)
    private LinearLayout addressInfoLayout;

    @ViewInject(R.id.addressTips)
    private TextView addressTips;

    /**
     * Last fragment that passed through onCreate, returned by getInstance.
     */
    private static OrderConfirmFragment instance;

    /**
     * Item being confirmed, shared by all instances; it must be set before the view is created,
     * because initOrderlView reads it and leaves the form unfilled when it is null.
     */
    private static ShopItemDetailObject shopItemDetailObject;

    /**
     * Order parsed from the submit response and passed on to the payment screen.
     */
    private XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;

    /**
     * Address sent as addrId; it comes from the default-address lookup or from the picker
     * callback, and the request leaves it out while it is null.
     */
    private AddressObject selectAddress;

    @ViewInject(R.id.salesId)
    private EditText salesId;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_confirm, container, false);
        // Binds the annotated views and click handlers, which initView and the mode setters then
        // use.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        // Goods type "1" selects the direct-pay title; a null item falls back to the normal title.
        if (shopItemDetailObject != null && "1".equalsIgnoreCase(shopItemDetailObject.getGoodsType())) {
            mBaseActivity.setTitle(getResources().getString(R.string.title_direct_pay_order_confirm));
        } else {
            mBaseActivity.setTitle(getResources().getString(R.string.title_order_confirm));
        }

        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        initOrderlView();
    }

    private void initOrderlView() {

        if (shopItemDetailObject != null) {
            productName.setText(shopItemDetailObject.getItemName());
            if ("1".equalsIgnoreCase(shopItemDetailObject.getGoodsType())) {
                showDirectPayView();
            } else {
                showGoodsView();
            }

            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    calculatTotalAmount();
                }
            });

            buyNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    calculatTotalAmount();
                }
            });

            // The watchers are added after the mode setters have filled price and quantity, so
            // those first setText calls trigger no recalculation and this explicit call fills in
            // the first totals.
            calculatTotalAmount();
            initDefaultAddress();
        }
    }

    /**
     * Recomputes the payable total, the saving and the coin reward from the on-screen price,
     * quantity and delivery fee, using BigDecimal for the money values and float for the coins; it
     * is called on every edit of price or quantity.
     */
    private void calculatTotalAmount() {
        Log.d("shopItemDetailObject", "" + shopItemDetailObject);
        String priceStr = price.getText().toString();
        String buyNumberStr = buyNumber.getText().toString();
        String expressPriceStr = expressPrice.getText().toString();
        // Both price and quantity must be non-empty; otherwise all three outputs are reset to
        // zero.
        if (StringUtils.isNotEmpty(priceStr) && StringUtils.isNotEmpty(buyNumberStr)) {
            priceStr = priceStr.replaceAll("元", "");
            expressPriceStr = expressPriceStr.replaceAll("元", "");
            String totalPayAmountStr = "0";
            String discountCashStr = "0";
            try {
                if ("1".equalsIgnoreCase(shopItemDetailObject.getGoodsType())) {
                    // Direct pay: the typed price times discount/100, rounded half-up to two
                    // places, plus delivery; with price 100, discount "85" and delivery 0 this
                    // gives 85.00. Dividing by 100 always ends, so divide needs no scale.
                    totalPayAmountStr = new BigDecimal(priceStr).multiply(new BigDecimal(shopItemDetailObject.getDiscount()).divide(new BigDecimal("100"))).setScale(2, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(expressPriceStr)).toString();
                    // Saving is the typed price minus the total: 100 - 85.00 = 15.00.
                    discountCashStr = new BigDecimal(priceStr).subtract(new BigDecimal(totalPayAmountStr)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                } else {
                    // Goods: unit price times quantity, rounded to two places, plus delivery; with
                    // price 20, quantity 3 and delivery 5 this gives 65.00.
                    totalPayAmountStr = new BigDecimal(priceStr).multiply(new BigDecimal(buyNumberStr)).setScale(2, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(expressPriceStr)).toString();
                    // Saving is the old-price total with the same delivery minus the new total:
                    // old price 25 gives 75.00 + 5 - 65.00 = 15.00.
                    discountCashStr = new BigDecimal(shopItemDetailObject.getOldPrice()).multiply(new BigDecimal(buyNumberStr)).setScale(2, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(expressPriceStr)).subtract(new BigDecimal(totalPayAmountStr)).toString();
                }
            } catch (Exception e) {
                // Any parse failure in either branch ends here with a toast, leaving the earlier
                // totals on screen.
                ToastUtils.toast(mBaseActivity, "请输入正确的购买数量。");
                return;
            }
            // A shop without a share rate counts as rate 1.
            int shareRate = 1;
            if (shopItemDetailObject.getShop().getShareRate() == null) {
                shareRate = 1;
            } else {
                shareRate = Integer.parseInt(shopItemDetailObject.getShop().getShareRate());
            }
            // Coin basis is price times quantity times share rate times discount/100; for example
            // 20 * 3 * 1 * 0.85 = 51.
            float discountedPrice = Float.parseFloat(priceStr) * Float.parseFloat(buyNumberStr) * shareRate * ((Float.parseFloat(shopItemDetailObject.getDiscount()) / 100));

            // Adds the item's delivery fee, then takes 10 * 0.5 / 100 of the sum; the int cast
            // truncates, so 56 gives 2.8 and then 2 coins.
            int obtainGoldCoinSum = (int) ((discountedPrice + shopItemDetailObject.getExpressPrice()) * 10 * 0.5 / 100);

            totalPayAmount.setText(totalPayAmountStr + "元");
            discountCash.setText(discountCashStr + "元");
            obtainGold.setText(obtainGoldCoinSum + "个");
        } else {
            totalPayAmount.setText("0.00元");
            discountCash.setText("0.00元");
            obtainGold.setText("0个");
        }

    }

    /**
     * Goods mode: shows the item's new price and disables that field so only the quantity changes,
     * and shows the quantity, delivery and address rows while hiding the discount tip.
     */
    private void showGoodsView() {
        priceLabel.setText("单价");
        price.setText(shopItemDetailObject.getNewPrice());
        price.setEnabled(false);
        buyNumber.setText("1");
        expressPrice.setText(shopItemDetailObject.getExpressPrice() + "元");
        rootView.findViewById(R.id.discountTipsLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.buyNumberLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.expressPriceLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);


    }

    /**
     * Direct-pay mode: clears the price for the user to type and shows the discount tip, while
     * hiding the quantity, delivery and address rows.
     */
    private void showDirectPayView() {
        priceLabel.setText("买单价");
        price.setText("");
        price.setHint("请输入买单价格");
        buyNumber.setText("1");
        discountTips.setText("特享商家优惠" + shopItemDetailObject.getDiscount() + "折");
        rootView.findViewById(R.id.discountTipsLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buyNumberLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.expressPriceLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
    }

    /**
     * 默认地址查询
     */
    private void initDefaultAddress() {
        // The lookup sends an empty parameter map.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyAddress.html",
                paramMap, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AddressObjectResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, AddressObjectResponse.class);

                        // Takes the first entry whose defAddr is "1"; if none matches or the body
                        // is null, selectAddress and the address views stay as they were.
                        if (rep.getBody() != null) {
                            for (AddressObject addressObject : rep.getBody()) {
                                if ("1".equalsIgnoreCase(addressObject.getDefAddr())) {
                                    selectAddress = addressObject;
                                    initAddressView();
                                    break;
                                }
                            }
                        }
                    }

                    // Failures are ignored, so no default address is chosen.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * 收货地址View
     */
    private void initAddressView() {
        // With no address, the tip row replaces the address details.
        if (selectAddress != null) {
            addressInfoLayout.setVisibility(View.VISIBLE);
            addressTips.setVisibility(View.GONE);
            addressContacter.setText("收件人：" + selectAddress.getReceiver());
            addressMobile.setText("电话：" + selectAddress.getMobile());
            address.setText("地址：" + selectAddress.getAddress());
        } else {

            addressInfoLayout.setVisibility(View.GONE);
            addressTips.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.submitOrderBtn)
    public void onSubmitOrderBtnClick(View view) {

        // Price is checked before quantity, and each empty field gets its own toast and focus;
        // only when both hold text is the order sent.
        if (StringUtils.isEmpty(price.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入支付价格。");
            price.requestFocus();
        } else if (StringUtils.isEmpty(buyNumber.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入购买数量。");
            buyNumber.requestFocus();
        } else {
            submitOrder();
        }

    }

    private void submitOrder() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsId", shopItemDetailObject.getItemId());

        // Direct-pay orders send the typed amount as requestPrice and other goods send the
        // quantity as requestNumber, so the server gets only one of the two.
        if ("1".equalsIgnoreCase(shopItemDetailObject.getGoodsType())) {
            paramMap.put("requestPrice", price.getText().toString());
        } else {
            paramMap.put("requestNumber", buyNumber.getText().toString());
        }
        paramMap.put("phone", "");
        if (selectAddress != null) {
            paramMap.put("addrId", selectAddress.getAddressId());
        }

        if (salesId.getText().toString() != null) {
            paramMap.put("salesId", salesId.getText().toString());
        }

        paramMap.put("couponId", "");

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitDeal.html",
                paramMap, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // The progress dialog opened here is closed again on cancel, success and
                        // failure.
                        mBaseActivity.showDialog("提交中...");
                    }

                    @Override
                    public void onCancelled() {
                        mBaseActivity.closeDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mBaseActivity.closeDialog();
                        // Only the "body" part of the response is parsed into the order object.
                        String json = JsonUtils.getJsonSubStringByKey(responseInfo.result, "body");
                        xiaoFeiOrderConfirmObject = JsonUtils.parseJsonStrToObject(json, XiaoFeiOrderConfirmObject.class);
                        // Stores the item's new price first; for direct pay the OK handler
                        // replaces it with the typed amount.
                        xiaoFeiOrderConfirmObject.setPrice(shopItemDetailObject.getNewPrice());
                        CommUtil.showAlert(mBaseActivity, "下单成功", "购买商品成功，即将转到支付界面，本次支付可获得金币" + obtainGold.getText().toString(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only when the user confirms the alert; for direct pay the
                                // quantity parsed here is the hidden preset 1.
                                PayConfirmFragment.setRequestNo(Integer.valueOf(buyNumber.getText().toString()));
                                if ("1".equalsIgnoreCase(shopItemDetailObject.getGoodsType())) {
                                    // Direct-pay amounts are computed on this screen, so they are
                                    // copied from the displayed fields; the payable total loses
                                    // its "元" suffix, while the coin text keeps its unit.
                                    xiaoFeiOrderConfirmObject.setPrice(price.getText().toString());
                                    xiaoFeiOrderConfirmObject.setPayMoney(totalPayAmount.getText().toString().replaceAll("元", ""));
                                    xiaoFeiOrderConfirmObject.setObtainCoin(obtainGold.getText().toString());
                                }
                                Log.d("xiaoFeiHome", xiaoFeiOrderConfirmObject + "");
                                // The payment screen is configured through static setters, so
                                // these calls must come before it is opened.
                                PayConfirmFragment.setPayType("xiaofei");
                                PayConfirmFragment.setXiaoFeiOrderConfirmObject(xiaoFeiOrderConfirmObject);
                                CommUtil.openSingleFragmentActivity(mBaseActivity, PayConfirmFragment.class);
                                // Finishing the host activity removes this screen once the payment
                                // screen has been started.
                                mBaseActivity.finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mBaseActivity.closeDialog();
                        // Shows the failure message passed to this callback as a toast.
                        ToastUtils.toast(mBaseActivity, msg);
                    }
                });
    }

    @OnClick(R.id.addressLayout)
    public void addressLayoutClick(View view) {

        // The listener is registered on the picker before it opens; a picked address replaces the
        // current selection and refreshes the address views.
        WeDeAddresssFragment.setOnSelectedListener(new WeDeAddresssFragment.OnSelectedListener() {
            @Override
            public void onSelected(AddressObject address) {
                selectAddress = address;
                initAddressView();
            }
        });

        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAddresssFragment.class);
    }

    /**
     * Must be called before this fragment's view is created; the value is stored statically and
     * shared by every instance.
     */
    public static void setShopItemDetailObject(ShopItemDetailObject obj) {
        OrderConfirmFragment.shopItemDetailObject = obj;
    }

    /**
     * Returns the fragment that last ran onCreate, or null if none has.
     */
    public static OrderConfirmFragment getInstance() {
        return instance;
    }
}
