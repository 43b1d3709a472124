// Stand-in for the WeChat SDK's WXAPIFactory (billing): no payment is made. sendReq records the
// request and, as the WeChat app would, starts <package>.wxapi.WXPayEntryActivity with the answer:
// cancelled by the user (errCode -2) unless a test has called setAnswerPaid(true), then done (0).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "wxapi_resp_errstr";

    private static volatile boolean answerPaid;
    private static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    /** Test hook: whether a pay request is answered done (true) or cancelled by the user (false, the default). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Test hook: every request passed to sendReq, oldest first. */
    public static List<BaseReq> getSentRequests() {
        return sentRequests;
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        public boolean registerApp(String appId) {
            Log.i("WXAPIFactory", "registerApp " + appId);
            return true;
        }

        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (answerPaid) {
                intent.putExtra(EXTRA_ERR_CODE, 0);
            } else {
                intent.putExtra(EXTRA_ERR_CODE, -2);
                intent.putExtra(EXTRA_ERR_STR, "用户取消");
            }
            context.startActivity(intent);
            return true;
        }

        /** Turns an intent started by sendReq into a PayResp for the handler; false for any other intent. */
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
