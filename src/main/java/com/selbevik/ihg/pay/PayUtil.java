/*
 * Starts three payment flows for a BaseActivity. Cash-balance payment posts the order id to the
 * server and passes the raw response to the listener. Alipay payment hands everything to a
 * configured AliyPay instance. WeChat payment asks the server for a prepay body, pulls the signed
 * fields out of it, and passes them to WeixinPay.sendPayReq. The two server-backed flows show the
 * activity's progress dialog in onStart and close it in every terminal callback.
 */
package com.selbevik.ihg.pay;

import android.util.Log;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.pay.aliy.AliyPay;
import com.selbevik.ihg.ui.activity.BaseActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.selbevik.ihg.wxapi.WeixinPay;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class PayUtil {

	/**
	 * Called with the payment outcome as a string; the cash flow passes the server's response body
	 * unparsed, so the receiver decides whether payment succeeded.
	 */
	public static interface OnPayCompleteListener {
		public void onPayComplete(String resultData);
	}

	/** 现金余额支付 */
	public static void requestCashBalancePay(final BaseActivity mBaseActivity, String tradeNo, final OnPayCompleteListener listener) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The trade number is sent under the key "orderId".
		paramMap.put("orderId", tradeNo);

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/payByCash.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mBaseActivity.showDialog("提交中...");
			}

			@Override
			public void onCancelled() {
				mBaseActivity.closeDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mBaseActivity.closeDialog();
				// The listener is optional; with null, a successful response is simply dropped.
				if (null != listener)
					listener.onPayComplete(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mBaseActivity.closeDialog();
				// On HTTP failure the listener is not notified; the user only sees an alert with
				// the library's message.
				CommUtil.showAlert(mBaseActivity, "请求出错", msg, null);
			}
		});
	}

	/** 支付宝 */
	public static void requestAlipay(BaseActivity mBaseActivity, String productName, String description, String tradeNo, String price,
			String notifyUrl, final OnPayCompleteListener listener) {

		AliyPay alipy = new AliyPay();
		alipy.setmContext(mBaseActivity);
		alipy.setListener(listener);
		// AliyPay.pay takes price before tradeNo, which is the reverse of this method's parameter
		// order.
		alipy.pay(productName, description, price, tradeNo, notifyUrl);
	}

	/** 微信 */
	public static void requestWeixinpay(final BaseActivity mBaseActivity, String tradeNo, String productName, String productDescription,
			String amount, String notifyURL) {

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("out_trade_no", tradeNo);

		// The "type" value comes from the description: "xiaofei" in any case gives an empty type,
		// text containing 金币 gives "jbcz", and text containing "yfzf" gives "yfzf". Any other text
		// sends no "type" key at all; for example "充值金币" gives "jbcz". The equalsIgnoreCase check
		// accepts null, but the later contains checks need a non-null description.
		if ("xiaofei".equalsIgnoreCase(productDescription)) {
			paramMap.put("type", "");
		} else if (productDescription.contains("金币")) {
			paramMap.put("type", "jbcz");
		} else if (productDescription.contains("yfzf")) {
			paramMap.put("type", "yfzf");
		}

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/wxPrepay.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mBaseActivity.showDialog("正在向微信请求支付信息...");
			}

			@Override
			public void onCancelled() {
				mBaseActivity.closeDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mBaseActivity.closeDialog();
				// The response's "body" value is itself JSON that holds the signed prepay fields;
				// each field is then extracted from it by key.
				final String prePayInfo = JsonUtils.getJsonSubStringByKey(responseInfo.result, "body");

				Log.d("aa", prePayInfo + "");
				// A missing or empty body ends the flow with a toast, and no payment request is
				// sent.
				if (StringUtils.isNotEmpty(prePayInfo)) {
					WeixinPay.sendPayReq(mBaseActivity, JsonUtils.getJsonSubStringByKey(prePayInfo, "appid"), JsonUtils.getJsonSubStringByKey(
							prePayInfo, "partnerid"), JsonUtils.getJsonSubStringByKey(prePayInfo, "prepayid"), JsonUtils.getJsonSubStringByKey(
							prePayInfo, "noncestr"), JsonUtils.getJsonSubStringByKey(prePayInfo, "timestamp"), JsonUtils.getJsonSubStringByKey(
							prePayInfo, "package"), JsonUtils.getJsonSubStringByKey(prePayInfo, "sign"));
				} else {
					ToastUtils.toast(mBaseActivity, "获取微信支付信息失败，请稍后再试。");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mBaseActivity.closeDialog();
				Log.d("aa", msg);
				ToastUtils.toast(mBaseActivity, msg);
			}
		});

	}
}
