// Stand-in for the jingchen pull-to-refresh library's PullableTextView: a TextView that may always
// be pulled either way.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.widget.TextView;

public class PullableTextView extends TextView implements Pullable {

    public PullableTextView(Context context) {
        super(context);
    }

    public boolean canPullDown() {
        return true;
    }

    public boolean canPullUp() {
        return true;
    }
}
