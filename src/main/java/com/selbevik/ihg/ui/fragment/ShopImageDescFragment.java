/*
 * Displays a shop's full text in a WebView. The shop is passed in through the static setFullTxt
 * before the fragment is created, and view creation sets the title bar and loads shop.getFullTxt()
 * with CommUtil.loadWebviewData; with no shop set, the WebView stays empty.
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

public class ShopImageDescFragment extends BaseFragment {

    /**
     * Set in onCreate and returned by getInstance, so it points at the most recently created
     * instance.
     */
    private static ShopImageDescFragment instance;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    /**
     * Static so that a caller can supply it before the fragment exists; it stays until the next
     * setFullTxt call.
     */
    private static Shop shop;
    private static YunItemListObject yunItemListObject;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yunguo_desc, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.yun_guo_image_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        // The content loads once, when the view is created; it does not reload when the fragment
        // resumes.
        getWebViewData();
    }

    private void getWebViewData() {
        if (shop != null) {
            CommUtil.loadWebviewData(webview, shop.getFullTxt());
        }
    }

    /**
     * Must be called before the fragment is created, because getWebViewData reads the shop only
     * during view creation.
     */
    public static void setFullTxt(Shop shop) {
        ShopImageDescFragment.shop = shop;
    }

    public static ShopImageDescFragment getInstance() {
        return instance;
    }
}
