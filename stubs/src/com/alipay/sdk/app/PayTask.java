// Stand-in for the Alipay SDK's PayTask (billing): no payment is made. It always answers "cancelled
// by the user" (6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers at once; the app calls it off the main thread as the real SDK requires. */
    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
