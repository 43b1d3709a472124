/*
 * Shows one shop item's detail page: building the view requests the item's details by the id held
 * in the static list object, parses the response's body into a detail object, and fills the title,
 * summary, prices, delivery cost, rating, HTML description and image area. setShopItemListObject
 * must be called before the view is created, because the request reads that object's id. The price
 * and buy bar exists twice, once inline and once as a floating copy that a scroll listener shows
 * after the inline one has scrolled past. Both buy buttons send a logged-out user to login and
 * otherwise pass the loaded detail to the order confirmation screen, while the comment entry opens
 * the item's comments.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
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

public class ShopItemDetailFragment extends BaseFragment {

	@ViewInject(R.id.shopIcon)
	private RelativeLayout shopIcon;

	@ViewInject(R.id.shopTitle)
	private TextView shopTitle;

	@ViewInject(R.id.shop_sub_title)
	private TextView shop_sub_title;

	@ViewInject(R.id.transformPrice)
	private TextView transformPrice;
	@ViewInject(R.id.transformPrice2)
	private TextView transformPrice2;

	@ViewInject(R.id.currentPrice)
	private TextView currentPrice;
	@ViewInject(R.id.currentPrice2)
	private TextView currentPrice2;

	@ViewInject(R.id.shopStar)
	private TextView shopStar;

	@ViewInject(R.id.saledNumber1)
	private TextView saledNumber1;

	@ViewInject(R.id.last_comment)
	private TextView last_comment;

	@ViewInject(R.id.buyBtn)
	private Button buyBtn;

	@ViewInject(R.id.buyBtn2)
	private Button buyBtn2;

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	@ViewInject(R.id.webView)
	private WebView webView;

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.scrollview_shop_detail)
	private ScrollView scrollview_shop_detail;

	@ViewInject(R.id.buttonBuyLayout1)
	private RelativeLayout buttonBuyLayout1;
	@ViewInject(R.id.buttonBuyLayout2)
	private RelativeLayout buttonBuyLayout2;

	private LinearLayout listHeaderView;

	/**
	 * Null until the detail request succeeds; the buy and comment handlers test it, so taps before
	 * loading do nothing.
	 */
	private ShopItemDetailObject shopItemDetailObject;
	/**
	 * Static, so it is shared by every instance and set from outside through
	 * setShopItemListObject; the detail request and the buy handlers read it.
	 */
	private static ShopItemListObject shopItemListObject;
	/**
	 * Points at the most recently created instance; null until onCreate first runs.
	 */
	private static ShopItemDetailFragment instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_shop_item_detail, container, false);
		// Injection must come before initView, which uses the annotated views.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(
				R.string.title_goods_detail));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		buyBtn.setText("立即购买");
		buyBtn2.setText("立即购买");
		// Starts the asynchronous detail request; the views are filled later in its success
		// callback.
		refreshData();
		initScrollView();
	}

	private void refreshData() {
		initShopItemDetailData();
	}

	private void initScrollView() {
		// Show the floating buy bar once the inline buy bar has scrolled out of view
		scrollview_shop_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Only drag moves re-check the position.
				if (action == MotionEvent.ACTION_MOVE) {
					int scollY = scrollview_shop_detail.getScrollY();
					// Bottom edge of the inline buy bar within its parent: a top of 600 plus a
					// height of 80 gives 680, so a scroll offset of 700 shows the floating bar and
					// 650 hides it.
					int topY = buttonBuyLayout1.getTop()+buttonBuyLayout1.getHeight();
					if (scollY > topY) {
						buttonBuyLayout2.setVisibility(View.VISIBLE);
					} else {
						buttonBuyLayout2.setVisibility(View.GONE);
					}
				}
				// Returning false leaves the event unconsumed so the ScrollView still scrolls.
				return false;
			}
		});

	}

	private void initShopItemDetailData() {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("goodsId", shopItemListObject.getItemId());
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getGoodsDetail.html",
				paramMap, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response's body value is parsed as the detail object; if that yields
						// null, initShopDetailView renders nothing.
						shopItemDetailObject = JsonUtils.parseJsonStrToObject(
								JsonUtils.getJsonSubStringByKey(
										responseInfo.result, "body"),
								ShopItemDetailObject.class);
						initShopDetailView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	private void initShopDetailView() {
		if (shopItemDetailObject != null) {
			App.bitmapUtils.display(shopIcon,
					shopItemDetailObject.getThumbnailUrl());
			shopTitle.setText(shopItemDetailObject.getItemName());

			shop_sub_title.setText(shopItemDetailObject.getSummary());

			// The new price is wrapped in an orange font tag and rendered through Html.fromHtml;
			// the inline and floating bars get the same text.
			currentPrice.setText(Html.fromHtml("现在价格：<font color='#ff6700'>"
					+ shopItemDetailObject.getNewPrice() + "</font>元"));
			currentPrice2.setText(Html.fromHtml("现在价格：<font color='#ff6700'>"
					+ shopItemDetailObject.getNewPrice() + "</font>元"));

			// Delivery type and cost joined by a colon, also written to both bars.
			transformPrice.setText(shopItemDetailObject.getExpressType()
					+ "："+ shopItemDetailObject.getExpressPrice()+"元");
			transformPrice2.setText(shopItemDetailObject.getExpressType()
					+ "："+ shopItemDetailObject.getExpressPrice()+"元");
			// Rating rounded to one decimal with ties going down, e.g. 4.25 becomes 4.2 and 4.26
			// becomes 4.3.
			shopStar.setText(new BigDecimal(shopItemDetailObject.getRank()).setScale(1, BigDecimal.ROUND_HALF_DOWN).toString());
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			String data = shopItemDetailObject.getDetail();
			// Gives every lowercase img tag followed by a space a full-width attribute, e.g. <img
			// src='a.png'> becomes <img width='100%' src='a.png'>; the backslashes escape the
			// angle bracket in both the pattern and the replacement.
			data = data.replaceAll("\\<img ", "\\<img width='100%' ");
			StringBuffer sb = new StringBuffer(data);
			// A viewport meta tag appended after the content pins the scale at 1 and turns off
			// zooming.
			sb.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no\"> ");
			data = sb.toString();
			// With a null base URL, relative links in the description have no base to resolve
			// against.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			// With a list of thumbnails the image area is rebuilt as a paged gallery from their
			// URLs; otherwise it shows the single thumbnail.
			if (shopItemDetailObject.getThumbnailUrls() != null) {
				initThumbnailUrls();
			} else {
				App.bitmapUtils.display(shopIcon,
						shopItemDetailObject.getThumbnailUrl());
			}
		}
	}

	private void initThumbnailUrls() {
		List<String> urls = new ArrayList<>();
		for (ThumbnailUrls url : shopItemDetailObject.getThumbnailUrls()) {
			urls.add(url.getUrl());
		}
		CommUtil.initScrollViewPages(mBaseActivity, shopIcon, urls, null);
	}

	@OnClick(R.id.buyBtn)
	public void onBuyBtnClick(View view) {
		// A logged-out user gets a two-choice dialog: confirming opens LoginFragment in a
		// SingleFragmentActivity with finish_activity set and finishes this activity, while
		// cancelling does nothing.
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
		} else {
			if(shopItemDetailObject != null) {
				// The shop from the list entry, when present, replaces the detail object's shop
				// before the object is handed to OrderConfirmFragment through its static setter.
				if (shopItemListObject.getShop() != null) shopItemDetailObject.setShop(shopItemListObject.getShop());
				OrderConfirmFragment.setShopItemDetailObject(shopItemDetailObject);
				CommUtil.openSingleFragmentActivity(mBaseActivity,
						OrderConfirmFragment.class);
			}
		}
	}
	/**
	 * Same flow as onBuyBtnClick, for the button in the floating bar.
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
		} else {
			if(shopItemDetailObject != null) {
				if (shopItemListObject.getShop() != null) shopItemDetailObject.setShop(shopItemListObject.getShop());
				OrderConfirmFragment.setShopItemDetailObject(shopItemDetailObject);
				CommUtil.openSingleFragmentActivity(mBaseActivity,
						OrderConfirmFragment.class);
			}
		}
	}

	@OnClick(R.id.commentLayoutBtn)
	public void commentLayoutBtn(View view) {
		if(shopItemDetailObject != null) {
			// Comments are looked up by the list entry's id, but only once the detail has loaded.
			WeDeCommentFragment.setItemId(shopItemListObject.getItemId());
			CommUtil.openSingleFragmentActivity(mBaseActivity,
					WeDeCommentFragment.class);
		}
	}

	public static void setShopItemListObject(ShopItemListObject object) {
		shopItemListObject = object;
	}

	public static ShopItemDetailFragment getInstance() {
		return instance;
	}

}
