// Stand-in for the jingchen pull-to-refresh library's PullableGridView: a GridView that may be
// pulled down when its first row shows in full and up when its last row does.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canPullDown() {
        return getCount() == 0
                || (getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0));
    }

    public boolean canPullUp() {
        return getCount() == 0
                || (getLastVisiblePosition() == getCount() - 1
                        && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight()));
    }
}
