/*
 * Shows a shop's sales text in a WebView: setShopSalesTxt stores the shop in a static field, and
 * building the view sets the title bar and loads that shop's sales text through
 * CommUtil.loadWebviewData.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.YunItemListObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShopSalesDescFragment extends BaseFragment {

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.webview)
    private WebView webview;

    private static YunItemListObject yunItemListObject;
    private static ShopSalesDescFragment instance;
    /**
     * Static, so the last shop passed to setShopSalesTxt is shared by every instance and must be
     * set before the view is created.
     */
    private static Shop shop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks the most recently created fragment; getInstance returns null before the first
        // onCreate.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_yunguo_desc, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(
                getResources().getString(R.string.title_shopsalse_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        getWebViewData();

    }

    private void getWebViewData() {
        // With no shop set, the WebView is left empty.
        if (shop != null) {
            CommUtil.loadWebviewData(webview, shop.getSalesTxt());
        }

    }
    /**
     * Only stores the shop; the text is loaded when the view is next built.
     */
    public static void setShopSalesTxt(Shop shop) {
        ShopSalesDescFragment.shop = shop;
    }

    public static ShopSalesDescFragment getInstance() {
        return instance;
    }
}
