// Stand-in for the Alipay SDK's PayTask (billing): no payment is made. It answers "cancelled by the
// user" (6001) unless a test has called setAnswerPaid(true), then "paid" (9000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether pay() answers paid (true) or cancelled by the user (false, the default). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Answers at once; the app calls it off the main thread as the real SDK requires. */
    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo);
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
