// Stand-in for the jingchen pull-to-refresh library's PullToRefreshLayout: holds one Pullable
// content view; a pull down at its top asks for a refresh, a pull up at its end for more.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * The content follows the finger once a vertical drag passes the touch slop in a direction the
 * content allows. Released past the trigger distance, it stays shifted (by half that distance) and
 * the listener is asked; refreshFinish/loadmoreFinish with any result but REFRESHING move it back.
 * No header or footer is drawn.
 */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 5;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float triggerDistance;

    private OnRefreshListener listener;
    private boolean autoRefreshPending;
    private int pull = PULL_NONE;
    private float downY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Asks the listener for a refresh on the next turn of the main loop (once, however often called before). */
    public void autoRefresh() {
        if (autoRefreshPending) {
            return;
        }
        autoRefreshPending = true;
        handler.post(new Runnable() {
            public void run() {
                autoRefreshPending = false;
                if (listener != null) {
                    listener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
    }

    /**
     * Moves the content back at once; the library first shows the result in its header for a
     * moment before hiding it.
     */
    public void refreshFinish(int refreshResult) {
        if (refreshResult != REFRESHING) {
            shiftContent(0);
        }
    }

    public void loadmoreFinish(int loadmoreResult) {
        if (loadmoreResult != REFRESHING) {
            shiftContent(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pull = PULL_NONE;
            super.dispatchTouchEvent(ev);
            return true; // keep getting the gesture even if the content does not want it
        case MotionEvent.ACTION_MOVE: {
            float dy = ev.getY() - downY;
            if (pull == PULL_NONE) {
                View content = getChildAt(0);
                if (content instanceof Pullable) {
                    if (dy > touchSlop && ((Pullable) content).canPullDown()) {
                        pull = PULL_DOWN;
                    } else if (dy < -touchSlop && ((Pullable) content).canPullUp()) {
                        pull = PULL_UP;
                    }
                }
                if (pull != PULL_NONE) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (pull != PULL_NONE) {
                shiftContent(pull == PULL_DOWN ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pull != PULL_NONE) {
                float dy = ev.getY() - downY;
                int released = pull;
                pull = PULL_NONE;
                boolean far = released == PULL_DOWN ? dy >= triggerDistance : -dy >= triggerDistance;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && far && listener != null) {
                    if (released == PULL_DOWN) {
                        shiftContent(triggerDistance / 2);
                        listener.onRefresh(this);
                    } else {
                        shiftContent(-triggerDistance / 2);
                        listener.onLoadMore(this);
                    }
                } else {
                    shiftContent(0);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void shiftContent(float offset) {
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
