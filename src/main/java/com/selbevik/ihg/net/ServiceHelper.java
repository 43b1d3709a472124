/*
 * Sends the app's POST requests to the REST server, relays each outcome to a caller's
 * RequestCallBack, and holds the endpoint URL constants those calls use. send adds the stored
 * token and device code, rewrites the URL with toServer, posts through the shared App.http client
 * and sorts each reply by its JSON envelope into success, failure or expired login. On an expired
 * login, handleSessionExpire and reLogin log in again with the credentials kept in
 * App.sPreferences and replay the original request with the same callback. upload posts a head
 * image as a multipart form from a background AsyncTask.
 */
package com.selbevik.ihg.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.App;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.Response;
import com.selbevik.ihg.entity.UserObjectResponse;
import com.selbevik.ihg.ui.fragment.LoginFragment;
import com.selbevik.ihg.utils.FileUtils;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {

	/**
	 * Root used by toServer whenever the system property ihg.server is unset; the
	 * SERVER_ADDRESS-based constants below are built from it once, when the class loads.
	 */
	public static final String SERVER_ROOT = "https://203.0.113.10/rest/";
	public static final String SERVER_ADDRESS = SERVER_ROOT;

	/** 服务器根地址取自系统属性 ihg.server（默认 SERVER_ROOT），请求前把 http(s)://<host>/rest/ 指向它 */
	public static String toServer(String uri) {
		// Replaces everything up to and including the first /rest/ after the host with the
		// configured root, so the constants stay fixed while the target server can change.
		// quoteReplacement keeps any $ or \ in the property value literal. A URI with no /rest/
		// right after the host comes back unchanged.
		return uri.replaceFirst("^https?://[^/]+/rest/",
				Matcher.quoteReplacement(System.getProperty("ihg.server", SERVER_ROOT)));
	}

	//// 获取最新版本
	public static final String GET_APK_LAST_VERSION = "http://203.0.113.10/rest/getAppLastVersion.do";

	public static final String LOGIN = SERVER_ADDRESS + "login.html";
	public static final String ADD_COMMENT_LIST = SERVER_ADDRESS
			+ "addCommentList.html";
	public static final String SEARCH_SHOP = SERVER_ADDRESS + "searchShop.html";
	/**
	 * This constant and GET_JIUAN_RESULT resolve to the same path. So do the two ready-open-items
	 * constants, the two comment-list constants and the two gold-coin-record constants below.
	 */
	public static final String GET_JI_SUAN_RESULT = SERVER_ADDRESS
			+ "getJiuanResult.html"; // 获取惠购计算数据
	public static final String GET_JIUAN_RESULT = SERVER_ADDRESS
			+ "getJiuanResult.html";
	public static final String GET_MY_DEALS = SERVER_ADDRESS + "getMyDeals.html";
	public static final String CANCEL_ORDER = SERVER_ADDRESS
			+ "cancelOrder.html";
	public static final String PAY_BY_CASH = SERVER_ADDRESS + "payByCash.html";// 余额支付
	public static final String GET_COIN_HISTORY = SERVER_ADDRESS
			+ "getCoinHistory.html";
	public static final String GET_COIN_HISTORY_DETAIL = SERVER_ADDRESS
			+ "getCoinHistoryDetail.html";
	public static final String GET_CASH_HISTORY = SERVER_ADDRESS
			+ "getCashHistory.html";

	public static final String GET_CASH_TIXIANG_HISTORY = SERVER_ADDRESS
			+ "getCashTiXiHistory.html";// 提现历史
	public static final String GET_CASH_TIXIANG_HISTORY_DETAIL = SERVER_ADDRESS
			+ "getCashTiXiHistoryDetail.html";// 提现历史详情
	
	public static final String GET_DEAL_HISTORY_DETAIL = SERVER_ADDRESS
			+ "getDealHistoryDetail.html";// 购物历史详情
	public static final String GET_VERIFYCODE = SERVER_ADDRESS
			+ "getVerifyCode.html";// 获取验证码
	public static final String CHECK_VERIFY_CODE = SERVER_ADDRESS
			+ "checkVerifyCode.html";// 检查验证码
	public static final String REGISTER_WITH_PASSWORD = SERVER_ADDRESS
			+ "submitPassword.html";// 提交密码
	public static final String SUBIT_INVITOR_MOBILE = SERVER_ADDRESS
			+ "submitInvitorMobile.html";// 提交推荐人
	public static final String GET_NEAR_SHOPS = SERVER_ADDRESS
			+ "getNearShops.html";
	public static final String GET_CITYS = SERVER_ADDRESS
			+ "getCities.html";
	
	public static final String GET_ADS_BANNERS = SERVER_ADDRESS
			+ "getAdsBanners.html";
	public static final String GET_BUSINESS_HOT_TYPE = SERVER_ADDRESS
			+ "getBusinessType.html";

	public static final String GET_DISTRICT_BY_CITY_CODE = SERVER_ADDRESS
			+ "getDistrictByCityCode.html";
	public static final String GET_MY_PROFILE = SERVER_ADDRESS + "getMyProfile.html";
	public static final String GET_MY_MIAN_DAN_PRODILE = SERVER_ADDRESS + "getMyLingQianProfile.html";
	public static final String GET_MY_ADDRESS = SERVER_ADDRESS + "getMyAddress.html";
	public static final String SUBMIT_ADDRESS = SERVER_ADDRESS
			+ "saveAddress.html";
	public static final String GET_DELETE_ADDRESS = SERVER_ADDRESS
			+ "deleteAddress.html";
	public static final String SUBMIT_DEAL = SERVER_ADDRESS
			+ "submitDeal.html";
	public static final String GET_COMMENT_LIST = SERVER_ADDRESS
			+ "getCommentList.html";

	public static final String GET_COMMON_QUESTION_LIST = SERVER_ADDRESS
			+ "getCommonQuestionList.html";

	public static final String GET_COMMON_QUESTION_BY_ID = SERVER_ADDRESS
			+ "getCommonQuestionById.html";
	public static final String GET_CHOU_JIAN_RECORDS = SERVER_ADDRESS
			+ "getChouJiangRecords.html";
	public static final String SUBMIT_YUN_GUO_DEAL = SERVER_ADDRESS
			+ "submitYunGouDeal.html";
	public static final String GET_DEFAULT_SHOP_PRODUCTS = SERVER_ADDRESS
			+ "getDefaultShopProducts.html";
	public static final String GET_READY_OPEN_ITEMS = SERVER_ADDRESS
			+ "getReadyOpenItems.html";
	public static final String GET_LUCK_ITEM_BY_ID_AND_PEROID = SERVER_ADDRESS
			+ "getLuckItemByIdAndPeroid.html";// 幸运购物幸运儿
	public static final String GET_LUCK_ITEM_BY_ID = SERVER_ADDRESS
			+ "getLuckItemById.html";// 幸运购物物品详情
	public static final String GET_GOODS_DETAIL = SERVER_ADDRESS
			+ "getGoodsDetail.html";// 商品详情
	public static final String GET_ABOUT = SERVER_ADDRESS + "getAbout.html";// 关于我们

	public static final String GET_LING_QIANG_SUMMARY = SERVER_ADDRESS
			+ "getLingQianSummary.html";
	public static final String GET_LASH_LUCK_USERS = SERVER_ADDRESS
			+ "getLastLuckUsers.html";
	public static final String GET_COINSUM = SERVER_ADDRESS
			+ "getCoinSum.html";
	public static final String GET_MY_CASH_RECORDS = SERVER_ADDRESS
			+ "getMyCashRecords.html";
	public static final String GET_MY_GOLD_COIN_RECORDS = SERVER_ADDRESS
			+ "getMyGoldCoinRecords.html";
	public static final String GET_LING_QIANG_RULE = SERVER_ADDRESS
			+ "getLingQianRule.html";
	public static final String GET_CHOU_JIAN_HISTORY_By_ITEMID_PERIOD = SERVER_ADDRESS
			+ "getChouJiangHistoryByItemIdAndPeriod.html";
	public static final String GET_ADS_DETAIL = SERVER_ADDRESS
			+ "getAdsDetail.html";
	public static final String GET_SHOP_DETAIL = SERVER_ADDRESS
			+ "getShopDetail.html";
	public static final String GET_CHECK_APK_VERSION = SERVER_ADDRESS
			+ "checkVersion.html";
	public static final String GET_CHOU_JIANG_ITEM_DETAIL = SERVER_ADDRESS
			+ "getChouJiangItemDetail.html";// 抽奖物品详情
	public static final String GET_CHOU_JIAN_HISTORY = SERVER_ADDRESS
			+ "getChouJiangHistory.html";// 抽奖历史
	public static final String GET_CHOU_JIAN_LUCK_HISTORY = SERVER_ADDRESS
			+ "getChouJiangLuckHistory.html";// 抽奖历史幸运者
	public static final String GET_YUN_TYPE_LIST = SERVER_ADDRESS
			+ "getYunTypeList.html";// 获取幸运购物分类 
	public static final String GET_YUN_GUO_READY_OPEN_ITEMS = SERVER_ADDRESS
			+ "getReadyOpenItems.html"; // 获取预开种
	public static final String SUBMIT_HEADER_IMAGE = SERVER_ADDRESS
			+ "submitHeaderImage.html";// 上传用户头像
	public static final String GET_USER_HEADER_IMG = SERVER_ADDRESS
			+ "getHeaderImage.html";// 获取用户头像
	public static final String GET_HOT_SEARCH = SERVER_ADDRESS
			+ "getHotSearch.html";// 获取热词搜索
	public static final String GET_LING_QIAN_LASTEST_RECORDS = SERVER_ADDRESS
			+ "getLingQianLatestRecords.html";// 获取最近的个领钱幸运者
	public static final String SUBMIT_LING_QIANG = SERVER_ADDRESS
			+ "submitToLingQian.html";// 提交领钱
	public static final String GET_LING_QIANG_MY_RECORDS = SERVER_ADDRESS
			+ "getLingQianMyRecords.html";// 我的领钱

	public static final String SUBMIT_HUO_GUO_JI_SHUAN_RULE = SERVER_ADDRESS
			+ "getHuanGouJiSuanRule.html"; // 获取惠购计算规则
	public static final String SUBMIT_USER_NAME = SERVER_ADDRESS
			+ "submitUserName.html"; // 提交用户名
	public static final String GET_SHOP_CENTERS = SERVER_ADDRESS
			+ "getShopCenters.html"; // 获取reg 列表
	public static final String GET_SHOP_CENTERS_DETAIL = SERVER_ADDRESS
			+ "getShopCenterDetail.html"; // 获取reg 详情
	public static final String GET_SHOPLIST_BY_SHOP_CENTERS_ID = SERVER_ADDRESS
			+ "getShopListByShopCenterId.html";// 通过慧选铺id获取商品

	public static final String GET_TOP_SHOP_CENTERS = SERVER_ADDRESS
			+ "getTop3ShopCenters.html"; // 获取top 三个 reg
	public static final String SUBMIT_GOLD_PAYMENT = SERVER_ADDRESS
			+ "goldPayment.html";
	public static final String GET_SHOP_CENTER_CATEGORYS = SERVER_ADDRESS
			+ "getShopCenterCategorys.html";
	public static final String WX_PREPAY = SERVER_ADDRESS + "wxPrepay.html"; // 微信预支付
	/**
	 * Has no /rest/ right after the host, so toServer leaves this URL as it is.
	 */
	public static final String GET_WX_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?"; // 获取微信access_token
	public static final String GET_MY_COLD_COIN_RECORDS = SERVER_ADDRESS
			+ "getMyGoldCoinRecords.html";// 我的金币
	public static final String GET_MY_COUPONS = SERVER_ADDRESS
			+ "getMyCoupons.html";// 我的优惠卷
	public static final String SUBMIT_GOLD_COIN_BUY_ORDER = SERVER_ADDRESS
			+ "recharge.html";// 提交购买金币的订单
	public static final String ALIYPAY_NOTIFY = SERVER_ADDRESS
			+ "alipayNotify.html";// 接收支付宝支付结果
	public static final String ALIPAY_NOTIFY_GOLD_RECHARGE = SERVER_ADDRESS
			+ "alipayNotifyGoldRecharge.html";// 接收支付宝支付充值金币结果;
	public static final String SUBMIT_CASH_TIXIANG = SERVER_ADDRESS
			+ "submitCashTiXi.html";// 提现
	public static final String GET_PRODUCT_CATOGERY = SERVER_ADDRESS
			+ "getGoodsTypeList.html"; // 获取商品分类
	public static final String GET_COMMENT_PRODUCT_LIST = SERVER_ADDRESS
			+ "getCommentList.html";
	public static final String SUBMIT_ORDER_COMMENT = SERVER_ADDRESS
			+ "submitOrderComment.html";
	public static final String GET_ORDER_COMMENT = SERVER_ADDRESS
			+ "getOrderComment.html";

	/**
	 * Posts paramMap as form fields and forwards onStart and onCancelled straight to callBack. A
	 * non-null paramMap is changed in place. A null paramMap sends a request with no body fields
	 * at all, not even the token and device code.
	 */
	public static void send(final Context context, final String uri,
			final HashMap<String, String> paramMap,
			final RequestCallBack<String> callBack) {
		// 获取基本参数
		if (paramMap != null) {
			// Only missing keys are filled, so a caller's own token or devicecode is kept.
			// reLogin's login map also passes through here and gets the current values added.
			if (!paramMap.containsKey("token")) {
				paramMap.put("token", App.sPreferences.getToken());

			}
			if (!paramMap.containsKey("devicecode")) {

				paramMap.put("devicecode", App.deviceIdString);
			}
		}

			RequestParams params = new RequestParams();

			Log.i("", "ServiceHelper send:" + uri);
			if (paramMap != null) {
				Set<String> keyset = paramMap.keySet();
				for (String key : keyset) {
					params.addBodyParameter(key, paramMap.get(key));
				}
			}

			// Sets a 10 s (1000 * 10 ms) cache expiry on the shared client just before this send.
			App.http.configCurrentHttpCacheExpiry(1000 * 10);
			// The URL passes through toServer at send time, so a new ihg.server value applies to
			// the next request.
			App.http.send(HttpRequest.HttpMethod.POST, toServer(uri), params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							callBack.onStart();
						}

						@Override
						public void onCancelled() {
							callBack.onCancelled();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("",
									"ServiceHelper response:"
											+ responseInfo.result);
							try {
								// Every reply is first parsed into the common Response envelope. A
								// parse error, a null result, or a head with result 1 but a null
								// message all throw, and the catch below reports them as a failure
								// with code 0.
								Response response = JsonUtils
										.parseJsonStrToObject(responseInfo.result,
												Response.class);

								// The login check runs before resultCode is read. A reply whose
								// head has result 1 and a message containing the login-needed text
								// goes to re-login even if its resultCode is positive. Any other
								// resultCode above 0 becomes a failure carrying that code, and a
								// code of 0 or below passes the raw response on.
								if (response.getHead() != null
										&& response.getHead().getResult() == 1
										&& response.getHead().getMessage()
												.contains("需要登录")) {
									handleSessionExpire(context, uri, paramMap,
											callBack);
								} else if (response.getResultCode() > 0) {
									callBack.onFailure(new HttpException(response
											.getResultCode()), response
											.getResultMessage());
								} else {
									callBack.onSuccess(responseInfo);
								}

							} catch (Exception e) {
								e.printStackTrace();
								callBack.onFailure(new HttpException(0), e.toString());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("", "ServiceHelper false:" + error + "-" + msg);
							// A null message is replaced with the exception's text so that the
							// contains check below cannot throw.
							if (msg == null) msg = String.valueOf(error);
							// A connect timeout is recognised by its class name inside the message
							// and offers a retry dialog, whose button repeats send with the same
							// URI, map and callback. The failure is still passed to callBack at
							// once, whether or not the dialog appears.
							if(msg.contains("org.apache.http.conn.ConnectTimeoutException")) {
								CommUtil.showAlert(context, "", "连接服务器超时，是否重新请求?", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										send(context, uri, paramMap, callBack);
									}
								});
							}
							callBack.onFailure(error, msg);
						}
					});

	}

	/**
	 * Re-login needs both a stored user name and a stored password. If either is empty, the caller
	 * gets failure code 1 with the login-needed message and nothing is sent.
	 */
	private static void handleSessionExpire(Context context, final String uri,
			final HashMap<String, String> paramMap,
			final RequestCallBack<String> callBack) {
		if (StringUtils.isNotEmpty(App.sPreferences.getUserName())
				&& StringUtils.isNotEmpty(App.sPreferences.getPsw())) {
			reLogin(context, App.sPreferences.getUserName(),
					App.sPreferences.getPsw(), uri, paramMap, callBack);
		} else {
			callBack.onFailure(new HttpException(1), "需要登录");
		}
	}

	private static String getUrlParameter(String urlParameterStr,
			String parameterName) {
		String parameterValue = "";
		String[] parameterArray = urlParameterStr.split("&");
		for (String paramString : parameterArray) {
			if (paramString.startsWith(parameterName)) {
				if (paramString.split("=").length > 1)
					parameterValue = paramString.split("=")[1];
				else
					parameterValue = "";
			}
		}
		return parameterValue;
	}

	// 获取重定向后的真实url地址
	private static String getRealUrl(String orgUrl) {
		String realUrl = "";
		try {
			URL url = new URL(orgUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.getResponseCode();
			realUrl = conn.getURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realUrl;
	}

	private static String prepareTestData(String uri) {
		return "";
	}

	/**
	 * Logs in through send itself, so the login reply is checked like any other reply. On success
	 * the original request is sent again with the caller's callback, which then receives the
	 * outcome of that second send.
	 */
	private static void reLogin(final Context context, final String username,
			final String password, final String uri,
			final HashMap<String, String> paramMap,
			final RequestCallBack<String> callBack) {

		HashMap<String, String> paramMapLogin = new HashMap<String, String>();
		paramMapLogin.put("username", username);
		paramMapLogin.put("pwd", password);
		// The empty onStart and onCancelled mean the caller is not told when the login request
		// starts or is cancelled.
		send(context, LOGIN, paramMapLogin, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String responseString = responseInfo.result;
				Log.i("", responseString);
				UserObjectResponse userInfo = JsonUtils
						.parseJsonStrToObject(responseString,
								UserObjectResponse.class);

				// A resultCode of 0 means the login worked. The name and id are taken from the
				// reply body, and the credentials and login flag are stored before the replay.
				if (userInfo.getResultCode() == 0) {
					App.sPreferences.setUserName(username);
					App.sPreferences.setName(userInfo.getBody().getName());
					App.sPreferences.setPsw(password);
					App.sPreferences.setUserId(userInfo.getBody().getId());
					App.sPreferences.setLoginIn(true);
					send(context, uri, paramMap, callBack);
				} else {
					// Any other result shows the server's message and opens the login screen with
					// the business flag set.
					ToastUtils.toast(context, userInfo.getResultMessage());
					LoginFragment.setIsLoginForbusiness(true);
					CommUtil.openSingleFragmentActivity(context,
							LoginFragment.class);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure of the login request itself shows a wrong-credentials alert and passes
				// that login failure, not the original request's, to the caller.
				CommUtil.showAlert(context, "登录失败", "用户名或密码不对", null);
				callBack.onFailure(error, msg);
			}
		});

	}

	/**
	 * Writes the bitmap to a file and posts it together with the stored user id. onPostExecute
	 * then shows a toast on the main thread, and nothing is returned to the caller.
	 */
	public static void upload(final Context context, final Bitmap bitmap,
			final String uri) {

		// 上传图片的异步任务
		new AsyncTask<Bitmap, Void, String>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// Without external storage no request is made and the task returns null, which
					// onPostExecute reports as an upload failure.
					if (FileUtils.sdCardIsExist()) {
						File dirFile = new File(
								FileUtils.getAbsPath("android", "cache"));
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						// Because the file name is fixed, each upload overwrites the previous
						// temporary image.
						File file = new File(dirFile, "photo.jpeg");
						// Uses JPEG quality 50 on a 0–100 scale, which trades detail for a smaller
						// upload. If compress returns false, the request is skipped.
						boolean isSaveSuccess = params[0].compress(
								Bitmap.CompressFormat.JPEG, 50,
								new FileOutputStream(file));
						if (isSaveSuccess) {
							System.out.println("保存图片成功");
							HttpClient client = new DefaultHttpClient();

							HttpPost httpPost = new HttpPost(toServer(uri));

							MultipartEntity entity = new MultipartEntity();

							// The form has two parts: the user id as text under userId and the
							// JPEG file under headImage.
							entity.addPart("userId",
									new StringBody(App.sPreferences.getUserId()));
							entity.addPart("headImage", new FileBody(file));

							httpPost.setEntity(entity);

							HttpResponse response = client.execute(httpPost);

							// Only an HTTP 200 reply is read; any other status falls through to
							// return null.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream in = response.getEntity()
										.getContent();
								// Reads the body in 1024-byte chunks and joins them as UTF-8 text,
								// which is trimmed before it is returned.
								byte[] buffer = new byte[1024];
								StringBuffer stringBuffer = new StringBuffer();
								int len;
								while ((len = in.read(buffer)) != -1) {
									stringBuffer.append(new String(buffer, 0,
											len, "utf-8"));
								}
								System.out.println("stringBuffer = "
										+ stringBuffer.toString().trim());
								// 不管上传结果是成功还是失败都删除图片缓存
								file.delete();
								return stringBuffer.toString().trim();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty result shows the failure toast. A JSON reply whose result field
				// reads "0" shows the success toast. Any other reply, or text that is not JSON,
				// shows nothing.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject != null
								&& "0".equals(jsonObject.optString("result"))) {
							ToastUtils.toast(context,
									"上传成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils
							.toast(context,
									"上传失败");
				}
			};
		}.execute(bitmap);

	}

}
