// Stand-in for the JPush SDK's JPushInterface (a push service): nothing is pushed; the calls are
// only logged (tag "JPushInterface").
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    /**
     * Only logs, where JPush records the resume for its usage statistics.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
