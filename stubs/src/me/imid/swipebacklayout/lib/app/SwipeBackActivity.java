// Stand-in for the SwipeBackLayout library's SwipeBackActivity (me.imid.swipebacklayout.lib.app):
// a plain support-v4 FragmentActivity, without the swipe-back gesture.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
