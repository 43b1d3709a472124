/*
 * Shows one coin-exchange item and starts its purchase. When the view is built, the item id from
 * the static list object is sent to the goods-detail endpoint. The reply's "body" is parsed into a
 * detail object, which fills the title, prices, sold count, rating, HTML description and images. A
 * touch listener on the scroll view shows the floating buy bar once the inline bar has scrolled
 * past. Both buy buttons check login and then coin balance, and hand the detail object and express
 * price to HuanGouOrderConfirmFragment through its static setters before opening it;
 * setShopItemListObject must be called before this fragment builds its view.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.ShopItemDetailObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ThumbnailUrls;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.UnitUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuanGouItemDetailFragment extends BaseFragment {

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.listView)
	private ListView listView;

	// item
	@ViewInject(R.id.shopIcon)
	private RelativeLayout shopIcon;
	@ViewInject(R.id.shopTitle)
	private TextView shopTitle;
	@ViewInject(R.id.shop_sub_title)
	private TextView shop_sub_title;
	@ViewInject(R.id.currentPrice)
	private TextView currentPrice;
	@ViewInject(R.id.saledNumber1)
	private TextView saledNumber1;
	@ViewInject(R.id.transformPrice)
	private TextView transformPrice;
	@ViewInject(R.id.shopStar)
	private TextView shopStar;
	@ViewInject(R.id.last_comment)
	private TextView last_comment;

	// item2
	@ViewInject(R.id.currentPrice2)
	private TextView currentPrice2;
	@ViewInject(R.id.transformPrice2)
	private TextView transformPrice2;

	// view2
	@ViewInject(R.id.buttonBuyLayout1)
	private RelativeLayout buttonBuyLayout1;
	@ViewInject(R.id.buttonBuyLayout2)
	private RelativeLayout buttonBuyLayout2;

	@ViewInject(R.id.buyBtn)
	private Button buyBtn;// 底部按钮
	@ViewInject(R.id.buyBtn2)
	private Button buyBtn2;// 浮动按钮

	// webView
	@ViewInject(R.id.webView)
	private WebView webView;

	/**
	 * Static, so it must be set through setShopItemListObject before the view is created; the
	 * detail request reads its item id and the buy handlers copy its shop.
	 */
	private static ShopItemListObject shopItemListObject;// 首页传递过来的值
	/**
	 * Null until the detail request succeeds and parses; while it is null, both buy handlers stop
	 * after the login check.
	 */
	private ShopItemDetailObject shopItemDetailObject;// 商店详情

	@ViewInject(R.id.scrollview_shop_detail)
	private ScrollView scrollview_shop_detail;

	private LinearLayout listHeaderView;

	/**
	 * Assigned in onCreate, so getInstance returns the most recently created fragment of this
	 * class.
	 */
	private static HuanGouItemDetailFragment instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop_item_detail,
				container, false);
		// Injection must come before initView, because refreshData and initScrollView use the
		// injected views.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		refreshData();
		initScrollView();// 商店顶部状态
	}

	/**
	 * The threshold is the bottom edge of the inline buy bar; for example, top 400 and height 120
	 * give 520, so scrollY 530 shows the floating bar and 500 hides it. The listener returns
	 * false, so the ScrollView still handles the touch and scrolls.
	 */
	private void initScrollView() {
		scrollview_shop_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int scollY = scrollview_shop_detail.getScrollY();
					int topY = buttonBuyLayout1.getTop()
							+ buttonBuyLayout1.getHeight();

					if (scollY > topY) {
						buttonBuyLayout2.setVisibility(View.VISIBLE);
					} else {
						buttonBuyLayout2.setVisibility(View.GONE);
					}
				}

				return false;
			}
		});
	}

	private void refreshData() {
		initShopItemDetailData();
	}

	/**
	 * The request is asynchronous, so the views are filled only later, from onSuccess, and not
	 * when initView returns.
	 */
	private void initShopItemDetailData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("goodsId", shopItemListObject.getItemId());

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getGoodsDetail.html",
				paramMap, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only the sub-string under the "body" key is parsed into the detail
						// object.
						shopItemDetailObject = JsonUtils.parseJsonStrToObject(
								JsonUtils.getJsonSubStringByKey(
										responseInfo.result, "body"),
										ShopItemDetailObject.class);
						initShopDetailView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onStart() {
					}
				});
	}

	/**
	 * Does nothing if parsing produced no object, leaving the layout as inflated.
	 */
	private void initShopDetailView() {
		if (shopItemDetailObject != null) {
			mBaseActivity.setTitle(shopItemDetailObject.getItemName(), 10);
			shopTitle.setText(shopItemDetailObject.getItemName());
			shop_sub_title.setText(shopItemDetailObject.getSummary());
			// The same price text, with the number in an orange font tag, goes to both the inline
			// and the floating buy bars.
			currentPrice.setText(Html
					.fromHtml("换购价格：<font color='#ff6700'>"
							+ shopItemDetailObject.getNewPrice() + "</font>金币"));
			currentPrice2.setText(Html
					.fromHtml("换购价格：<font color='#ff6700'>"
							+ shopItemDetailObject.getNewPrice() + "</font>金币"));
			Log.d("aaShopItem", "" + shopItemDetailObject);

			// A missing sold count is shown as zero rather than as the text "null".
			if (shopItemDetailObject.getSaledNumber() != null) {
				saledNumber1.setText("已换购"
						+ shopItemDetailObject.getSaledNumber() + "份");
			} else {
				saledNumber1.setText("已换购0份");
			}

			transformPrice.setText(Html.fromHtml("金币+"
					+ shopItemDetailObject.getExpressPrice()
					+ "元换购 <font color='#ff6700'>全国包邮</font>"));
			transformPrice2.setText(Html.fromHtml("金币+"
					+ shopItemDetailObject.getExpressPrice()
					+ "元换购 <font color='#ff6700'>全国包邮</font>"));
			// Rounds the rank to one decimal, half-down: 4.25 shows as 4.2 and 4.26 as 4.3.
			shopStar.setText(new BigDecimal(shopItemDetailObject.getRank())
					.setScale(1, BigDecimal.ROUND_HALF_DOWN).toString());

			// Putting the literal first makes the comparison null-safe; only payId "1" gets the
			// larger price text.
			if ("1".equalsIgnoreCase(shopItemDetailObject.getPayId())) {
				currentPrice.setTextSize(UnitUtils.dip2px(mBaseActivity, 18f));
			}

			// webview加载内容
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// 对图片自适应屏幕处理
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			// Every "<img " gets width 100% so images fit the view width. A viewport meta tag at
			// device width with zoom disabled is then appended before the HTML is loaded with no
			// base URL.
			String data = shopItemDetailObject.getDetail();
			data = data.replaceAll("\\<img ",
					"\\<img width='100%' "); // 这样就可以实现页面中的图片的自适应

			StringBuffer sb = new StringBuffer(data)
					.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"> ");
			data = sb.toString();
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			
			// 商品图片加载
			if (shopItemDetailObject.getThumbnailUrls() != null) {
				initThumbnailUrls();
			} else {
				App.bitmapUtils.display(shopIcon,
						shopItemDetailObject.getThumbnailUrl());
			}
		}
		
	}
	
	//商品图片加载 URL
	private void initThumbnailUrls() {
		// Collects only the URL strings, in list order, for CommUtil's page builder.
		List<String> urls = new ArrayList<String>();
		for (ThumbnailUrls url : shopItemDetailObject.getThumbnailUrls()) {
			urls.add(url.getUrl());
		}
		CommUtil.initScrollViewPages(mBaseActivity, shopIcon, urls, null);
	}

	/**
	 * If the user is not logged in, a two-choice dialog opens; "登录" starts the login fragment in
	 * SingleFragmentActivity with finish_activity set and closes this activity, and cancel does
	 * nothing.
	 */
	@OnClick(R.id.buyBtn)
	public void onBuyBtnClick(View view) {
		if (!App.sPreferences.isLoginIn()) {
			CommUtil.showTwoSelectAlert(mBaseActivity, "您还未登录，是否登录", "登录",
					"取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mBaseActivity,
									SingleFragmentActivity.class);
							intent.putExtra("fragment", LoginFragment.class);
							intent.putExtra("finish_activity", true);
							startActivity(intent);
							mBaseActivity.finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		} else if (shopItemDetailObject != null) {
			// Balance and price are strings parsed as ints. A missing value counts as too little,
			// and the comparison is strict: balance "80" against price "100" opens the dialog,
			// while "100" against "100" proceeds.
			if (App.sPreferences.getCoinBalance() == null||shopItemDetailObject.getNewPrice() == null||Integer
						.parseInt(App.sPreferences.getCoinBalance()) < Integer
						.parseInt(shopItemDetailObject.getNewPrice())) {
				// The second listener switches the main tabs to index 0 and closes this activity,
				// and the third opens the recharge center; the first does nothing.
				CommUtil.showThreeCustomSelectAlert(mBaseActivity,
						R.layout.two_button_custom_dialog, "到首页去消费", "充值金币",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 到首页去购物
								MainTabActivity.getInstance().setCurrentTab(0);
								mBaseActivity.finish();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 充值金币
								CommUtil.openSingleFragmentActivity(
										mBaseActivity,
										WeDeRechargeCenterFragment.class);
								
							}
						});
			} else {
				// Copies the shop from the list object into the detail object. The confirm
				// fragment reads the statics set here while it builds its view, so they must be
				// set before it is opened.
				shopItemDetailObject.setShop(shopItemListObject.getShop());
				HuanGouOrderConfirmFragment
						.setTransformPrice(String
								.valueOf(shopItemDetailObject.getExpressPrice()));
				HuanGouOrderConfirmFragment
						.setShopItemDetailObject(shopItemDetailObject);
				CommUtil.openSingleFragmentActivity(mBaseActivity,
						HuanGouOrderConfirmFragment.class);
			}
		}
	}

	/**
	 * Same checks as onBuyBtnClick, but it returns right after the login prompt, and a low balance
	 * shows a single-button notice instead of the three-choice dialog.
	 */
	@OnClick(R.id.buyBtn2)
	public void onBuyBtn2Click(View view) {
		if (!App.sPreferences.isLoginIn()) {
			CommUtil.showTwoSelectAlert(mBaseActivity, "您还未登录，是否登录", "登录",
					"取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mBaseActivity,
									SingleFragmentActivity.class);
							intent.putExtra("fragment", LoginFragment.class);
							intent.putExtra("finish_activity", true);
							startActivity(intent);
							mBaseActivity.finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			return;
		}
		if (shopItemDetailObject != null && (App.sPreferences.getCoinBalance() == null || shopItemDetailObject.getNewPrice() == null || Integer.parseInt(App.sPreferences.getCoinBalance()) < Integer
				.parseInt(shopItemDetailObject.getNewPrice()))) {
			CommUtil.showAlert(mBaseActivity, "温馨提醒", "您的金币不足，您可以消费换取金币或充值金币",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		} else if (shopItemDetailObject != null) {
			shopItemDetailObject.setShop(shopItemListObject.getShop());
			HuanGouOrderConfirmFragment.setTransformPrice(String
					.valueOf(shopItemDetailObject.getExpressPrice()));
			HuanGouOrderConfirmFragment
					.setShopItemDetailObject(shopItemDetailObject);
			CommUtil.openSingleFragmentActivity(mBaseActivity,
					HuanGouOrderConfirmFragment.class);
		}
	}

	/**
	 * Must be called before this fragment is shown; the value is static, so it stays for any later
	 * instance until replaced.
	 */
	public static void setShopItemListObject(
			ShopItemListObject shopItemListObject) {
		HuanGouItemDetailFragment.shopItemListObject = shopItemListObject;
	}
	public static HuanGouItemDetailFragment getInstance() {
		return instance;
	}
}
