/*
 * Copies the prepay fields from the server into a PayReq and sends it through a newly created
 * IWXAPI registered with the same appId; the outcome arrives later at WXPayEntryActivity.
 */
package com.selbevik.ihg.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务端预支付返回的参数组 PayReq，交给微信；结果由 WXPayEntryActivity 收到。
 */
public class WeixinPay {
	/** 最近一次支付用的 appId，WXPayEntryActivity 用它接收结果 */
	static String sAppId;

	public static void sendPayReq(Context context, String appId, String partnerId, String prepayId,
			String nonceStr, String timeStamp, String packageValue, String sign) {
		// Set before sending because WXPayEntryActivity reads it when the result opens that
		// activity.
		sAppId = appId;
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = packageValue;
		req.sign = sign;
		api.sendReq(req);
	}
}
