/*
 * Receives the result of a payment started by WeixinPay.sendPayReq. onCreate and onNewIntent pass
 * each intent to an IWXAPI built with the appId that sendPayReq saved, and the SDK then calls
 * onResp. On success, "0" goes to the static listener if one is set. A cancel or any other code
 * shows a toast instead, and the activity finishes in every case.
 */
package com.selbevik.ihg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selbevik.ihg.pay.PayUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付完成后打开本页，把结果告诉发起支付的界面后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/** 用户取消 */
	private static final int ERR_USER_CANCEL = -2;

	/**
	 * Static, so one listener serves every instance until it is replaced; while it is null, a
	 * success only finishes the activity.
	 */
	private static PayUtil.OnPayCompleteListener onPayCompleteListener;

	private IWXAPI api;

	public static void setOnPayCompleteListener(PayUtil.OnPayCompleteListener listener) {
		onPayCompleteListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeixinPay.sAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			if (onPayCompleteListener != null) {
				onPayCompleteListener.onPayComplete(String.valueOf(resp.errCode));
			}
		} else if (resp.errCode == ERR_USER_CANCEL) {
			ToastUtils.toast(this, "支付取消");
		} else {
			ToastUtils.toast(this, "支付失败");
		}
		finish();
	}
}
