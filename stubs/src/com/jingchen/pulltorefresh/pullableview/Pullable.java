// Stand-in for the jingchen pull-to-refresh library's Pullable: a content view that tells
// PullToRefreshLayout whether it may be pulled down (at its top) or up (at its end).
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
