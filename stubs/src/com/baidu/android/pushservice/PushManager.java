// Stand-in for the Baidu push SDK's PushManager (a push service): nothing is pushed; the calls are
// only logged (tag "PushManager").
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        Log.i(TAG, "setNotificationBuilder id=" + id);
    }
}
