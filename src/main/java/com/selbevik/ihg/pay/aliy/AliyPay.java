/*
 * Builds a quoted key=value order string from the caller's fields, runs the payment SDK's
 * PayTask.pay on a new thread, and handles the returned status back on the UI thread. setmContext
 * must be called before pay, because both the worker thread and the result handling use that
 * activity. Only the success status reaches the listener. A cancel and every other status only
 * show a toast.
 */
package com.selbevik.ihg.pay.aliy;

import com.alipay.sdk.app.PayTask;
import com.selbevik.ihg.pay.PayUtil;
import com.selbevik.ihg.ui.activity.BaseActivity;
import com.selbevik.ihg.utils.ToastUtils;

/**
 * 支付宝支付：按参数拼订单信息，交给支付宝 SDK（PayTask 会阻塞，放在子线程），结果回到主线程处理。
 */
public class AliyPay {
	/** 支付成功 */
	private static final String RESULT_SUCCESS = "9000";
	/** 用户取消 */
	private static final String RESULT_CANCEL = "6001";

	private BaseActivity mContext;
	private PayUtil.OnPayCompleteListener listener;

	public void setmContext(BaseActivity mContext) {
		this.mContext = mContext;
	}

	public void setListener(PayUtil.OnPayCompleteListener listener) {
		this.listener = listener;
	}

	public void pay(String productName, String description, String price, String tradeNo, String notifyUrl) {
		final String orderInfo = getOrderInfo(productName, description, price, tradeNo, notifyUrl);

		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mContext);
				final String result = payTask.pay(orderInfo);
				// The toast and the listener touch the UI, so the result is handed back to the
				// main thread before it is handled.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(result);
					}
				});
			}
		}).start();
	}

	private void handleResult(String result) {
		// For a result such as resultStatus={9000};memo={};result={...}, getValue returns 9000. If
		// the status is missing it gives null, which matches neither constant and so ends in the
		// failure toast.
		String resultStatus = getValue(result, "resultStatus");
		if (RESULT_SUCCESS.equals(resultStatus)) {
			// Without a listener, a successful payment produces no visible reaction.
			if (listener != null) {
				listener.onPayComplete(result);
			}
		} else if (RESULT_CANCEL.equals(resultStatus)) {
			ToastUtils.toast(mContext, "支付取消");
		} else {
			ToastUtils.toast(mContext, "支付失败");
		}
	}

	/** 订单信息：key="value" 用 & 连接 */
	private String getOrderInfo(String subject, String body, String price, String tradeNo, String notifyUrl) {
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("out_trade_no=\"").append(tradeNo).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"").append(price).append("\"");
		orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		return orderInfo.toString();
	}

	/** 从 resultStatus={9000};memo={...};result={...} 里取 key 的值 */
	private String getValue(String result, String key) {
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={")) {
				// Skips the key and the two characters "={" and stops before the last "}" of the
				// part. For example, resultStatus={6001} yields 6001. If no part starts with the
				// key, the method returns null.
				return part.substring(key.length() + 2, part.lastIndexOf("}"));
			}
		}
		return null;
	}
}
