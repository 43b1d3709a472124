// Stand-in for the SwipeBackLayout library's SwipeBackLayout (me.imid.swipebacklayout.lib): a plain
// FrameLayout; no swipe-back gesture (the app only calls setEnabled on it).
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }
}
