/*
 * Shows the app's about page: building the view sets the title bar and calls getAboutInfo, which
 * requests the about content with no parameters, unwraps it from two nested body keys and loads it
 * into the WebView as HTML. A failed request shows the HTTP library's error message as a toast.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

public class WeDeAboutFragment extends BaseFragment {

    private static WeDeAboutFragment instance;

    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks the most recently created fragment for getInstance.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_about, container, false);
        // Injection must come before initView, because the request callback writes to the injected
        // WebView.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(
                getResources().getString(R.string.we_de_about));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        getAboutInfo();

    }

    public void getAboutInfo() {
        // Left empty: the about request takes no parameters.
        HashMap<String, String> paramMap = new HashMap<>();
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getAbout.html", paramMap,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String bodyStr = JsonUtils.getJsonSubStringByKey(responseInfo.result, "body") ;
                        // The HTML sits two levels deep, e.g. a result of
                        // {"body":{"body":"<p>Hi</p>"}} yields <p>Hi</p>.
                        String aboutTextStr = JsonUtils.getJsonSubStringByKey(bodyStr, "body");
                        // A single-column layout with a wide viewport in overview mode fits the
                        // page to the screen width.
                        webview.getSettings().setDefaultTextEncodingName("UTF-8");
                        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        webview.getSettings().setUseWideViewPort(true);
                        webview.getSettings().setLoadWithOverviewMode(true);
                        StringBuffer sb = new StringBuffer(aboutTextStr);
                        // Appended after the content, the viewport tag fixes the scale at 1 and
                        // disables zooming.
                        sb.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"/> ");
                        aboutTextStr = sb.toString();
                        // A null base URL leaves relative links in the content without a base.
                        webview.loadDataWithBaseURL(null, aboutTextStr, "text/html", "utf-8", null);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // msg is the failure text passed by the HTTP library.
                        ToastUtils.toast(mBaseActivity, msg);
                    }
                });
    }

    /**
     * Returns the most recently created instance, or null before any onCreate.
     */
    public static WeDeAboutFragment getInstance() {
        return instance;
    }
}
