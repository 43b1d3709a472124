/*
 * Confirms a coin-exchange order before payment. The view is filled from the static item and
 * shipping fee set by the detail screen, then the user's address list is requested and the first
 * entry marked as default is picked. Tapping the address row registers a selection listener on
 * WeDeAddresssFragment and opens it, and the chosen address replaces the current one. Submitting
 * needs an address; it passes item, address and fee to HuanGouOrderPayFragment through static
 * setters and opens it.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.entity.AddressObjectResponse;
import com.selbevik.ihg.entity.ShopItemDetailObject;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuanGouOrderConfirmFragment extends BaseFragment {

	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.listView)
	private ListView listView;

	// item
	@ViewInject(R.id.productName)
	private TextView productName;
	@ViewInject(R.id.price)
	private TextView price;
	@ViewInject(R.id.addressInfoLayout)
	private LinearLayout addressInfoLayout;
	@ViewInject(R.id.addressContacter)
	private TextView addressContacter;
	@ViewInject(R.id.addressMobile)
	private TextView addressMobile;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.buyNumber)
	private EditText buyNumber;
	@ViewInject(R.id.totalPayAmount)
	private TextView totalPayAmount;
	@ViewInject(R.id.transformPriceTv)
	private TextView transformPriceTv;

	// item1
	@ViewInject(R.id.contanctAddress)
	private TextView contanctAddress;
	@ViewInject(R.id.transformPriceTv2)
	private TextView transformPriceTv2;

	private LinearLayout listHeaderView;

	private View rootView;
	private XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;
	private List<AddressObject> addressObjects = new ArrayList<AddressObject>();

	/**
	 * Static values filled by HuanGouItemDetailFragment through the setters below; they must be
	 * set before this fragment builds its view, because initOrderlView reads them there.
	 */
	private static ShopItemDetailObject shopItemDetailObject;
	private static String transformPrice;
	/**
	 * Stays null until a default address arrives or the user picks one; submitOrder refuses to
	 * continue while it is null.
	 */
	private AddressObject selectAddress;

	private static HuanGouOrderConfirmFragment instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_huan_gou_order_confirm,
				container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(
				R.string.title_huan_gou_order_confirm));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		initOrderlView();
		initDefaultAddress();
	}

	/**
	 * Price and total both show the item's newPrice text unchanged, and the fee gets a "元" suffix;
	 * if no item was set, the views keep their layout text.
	 */
	private void initOrderlView() {
		if (shopItemDetailObject != null) {
			productName.setText(shopItemDetailObject.getItemName());
			price.setText(shopItemDetailObject.getNewPrice());
			totalPayAmount.setText(shopItemDetailObject.getNewPrice());
			transformPriceTv.setText(transformPrice + "元");
			transformPriceTv2.setText(transformPrice + "元");
		}
	}

	/**
	 * Sends an empty parameter map and parses the whole reply, not a "body" sub-string. It takes
	 * the first address whose defAddr is "1" and stops; if none matches, selectAddress stays null
	 * and the address views keep their inflated visibility.
	 */
	private void initDefaultAddress() {
		HashMap<String, String> paramMap = new HashMap<String, String>();

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyAddress.html",
				paramMap, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AddressObjectResponse rep = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										AddressObjectResponse.class);
						if (rep.getBody() != null) {
							for (AddressObject addressObject : rep.getBody()) {
								if ("1".equalsIgnoreCase(addressObject.getDefAddr())) {
									selectAddress = addressObject;
									initAddressView();
									break;
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only shows the library's message as a toast; the
						// address stays unselected.
						ToastUtils.toast(mBaseActivity, msg);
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
	 * Shows the filled address block or the empty-address placeholder, never both.
	 */
	private void initAddressView() {
		if (selectAddress != null) {
			addressInfoLayout.setVisibility(View.VISIBLE);
			contanctAddress.setVisibility(View.GONE);
			addressContacter.setText("收件人：" + selectAddress.getReceiver());
			addressMobile.setText("电话：" + selectAddress.getMobile());
			address.setText("地址：" + selectAddress.getAddress());
		} else {
			addressInfoLayout.setVisibility(View.GONE);
			contanctAddress.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.submitOrderBtn)
	public void onSubmitOrderBtnClick(View view) {
		submitOrder();
	}

	/**
	 * The listener is registered before the address screen opens, so a pick made there updates
	 * this fragment's selectAddress and views.
	 */
	@OnClick(R.id.addressLayout)
	public void addressLayoutClick(View view) {
		WeDeAddresssFragment.setOnSelectedListener(new WeDeAddresssFragment.OnSelectedListener() {
			
			@Override
			public void onSelected(AddressObject addressObject) {
				selectAddress = addressObject;
				initAddressView();
			}
		});
		CommUtil.openSingleFragmentActivity(mBaseActivity,
				WeDeAddresssFragment.class);
		
	}

	/**
	 * Without an address, a notice is shown and nothing is opened; otherwise the statics must be
	 * set before HuanGouOrderPayFragment opens and reads them.
	 */
	private void submitOrder() {
		if (selectAddress == null) {
			CommUtil.showAlert(mBaseActivity, "温馨提示", "您的地址不能为空", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		} else {
			HuanGouOrderPayFragment.setShopItemDetailObject(shopItemDetailObject);
			HuanGouOrderPayFragment.setSelectedAddress(selectAddress);
			HuanGouOrderPayFragment.setTransformPrice(transformPrice);
			CommUtil.openSingleFragmentActivity(mBaseActivity,
					HuanGouOrderPayFragment.class);
		}
	}

	public static void setShopItemDetailObject(
			ShopItemDetailObject shopItemDetailObject) {
		HuanGouOrderConfirmFragment.shopItemDetailObject = shopItemDetailObject;
	}

	/**
	 * Stored as the string form of the express price and shown with a "元" suffix.
	 */
	public static void setTransformPrice(String transformPrice) {
		HuanGouOrderConfirmFragment.transformPrice = transformPrice;
	}
	public static HuanGouOrderConfirmFragment getInstance() {
		return instance;
	}
}
