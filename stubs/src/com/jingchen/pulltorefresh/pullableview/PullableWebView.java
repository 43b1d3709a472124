// Stand-in for the jingchen pull-to-refresh library's PullableWebView: a WebView that may be
// pulled down when scrolled to its top and up when scrolled to the end of its content.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullableWebView extends WebView implements Pullable {

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @SuppressWarnings("deprecation")
    public boolean canPullUp() {
        return getScrollY() >= Math.floor(getContentHeight() * getScale()) - getMeasuredHeight();
    }
}
