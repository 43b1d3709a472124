// Stand-in for the jingchen pull-to-refresh library's PullableTextView: a TextView that may always
// be pulled either way.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PullableTextView extends TextView implements Pullable {

    public PullableTextView(Context context) {
        super(context);
    }

    public PullableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        return true;
    }

    public boolean canPullUp() {
        return true;
    }
}
