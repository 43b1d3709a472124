/*
 * Runs the order-confirmation screen for joining a draw item, where each entry costs 10 coins.
 * Callers set the static item, an optional area code and the refresh flags before showing the
 * fragment. Building the view requests the coin balance and the default address and fills product
 * details from the static item. The quantity field and the minus/plus buttons drive `number`;
 * holding a button starts a thread that steps the count every 200 ms while the shared
 * isOnLongClick flag stays true, posting text updates through the handler. Submitting checks the
 * cost against the right balance, asks for confirmation, posts the order and passes the reply to
 * YunGuoOrderResultFragment through its static setters.
 */
package com.selbevik.ihg.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.entity.AddressObjectResponse;
import com.selbevik.ihg.entity.CoinSum;
import com.selbevik.ihg.entity.CoinSumResponse;
import com.selbevik.ihg.entity.YunDealObject;
import com.selbevik.ihg.entity.YunDealObjectResponse;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.DateTools;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class YunGuoOrderConfirmFragment extends BaseFragment{
	/**
	 * Set in onCreate and returned by getInstance, so it points at the most recently created
	 * fragment.
	 */
	private static YunGuoOrderConfirmFragment instance;
	/**
	 * Set from other screens through setIsContinue; onResume reads it together with isRefresh,
	 * refreshes once, then clears both.
	 */
	private static boolean isContinue = false;
	private static boolean isRefresh = false;
	/**
	 * Null means the general coin balance is used; non-null switches checks and display to the
	 * area balance and is sent with the coin request. onDestroy resets it to null.
	 */
	private static String areaCode;
	/**
	 * Supplied through setYunItemListObject and replaced by the server copy in
	 * initYunGuoDetailData. Remaining entries are required total minus attendance, both parsed
	 * from strings, e.g. 100 - 95 = 5.
	 */
	private static YunItemListObject yunItemListObject;
	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.productIcon)
	private ImageView productIcon;
	
	@ViewInject(R.id.minusBtn)
	private Button minusBtn;
	@ViewInject(R.id.buyNumber)
	private EditText buyNumber;
	/**
	 * Current quantity, written by the text watcher, both hold threads and the limit-alert
	 * callbacks, which set it to 0.
	 */
	private  int number = 1;
	private MiusThread miusThread;
	private PlusThread plusThread;
	/**
	 * Created with the fragment on the UI thread, so runnables posted from the hold threads touch
	 * views there.
	 */
	private Handler handler = new Handler();
	/**
	 * Loop condition shared by both hold threads; cleared on ACTION_UP or when a thread reaches
	 * its bound.
	 */
	public boolean isOnLongClick = false;
	/**
	 * Stops the limit alert from being stacked while one is already open; reset when its button is
	 * pressed.
	 */
	public boolean isOpen = false;

	@ViewInject(R.id.productName)
	private TextView productName;
	
	@ViewInject(R.id.dealTime)
	private TextView dealTime;
	
	@ViewInject(R.id.orderDetail)
	private TextView orderDetail;
	
	@ViewInject(R.id.priceCoin)
	private TextView priceCoin;
	
	@ViewInject(R.id.addressInfoLayout)
	private LinearLayout addressInfoLayout;
	@ViewInject(R.id.coinLayout)
	private RelativeLayout coinLayout;
	@ViewInject(R.id.specialCoinLayout)
	private LinearLayout specialCoinLayout;
	
	@ViewInject(R.id.addressTips)
	private TextView addressTips;
	@ViewInject(R.id.addressContacter)
	private TextView addressContacter;
	@ViewInject(R.id.addressMobile)
	private TextView addressMobile;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.coinBalance)
	private TextView coinBalance;
	@ViewInject(R.id.specialCoinBalance)
	private TextView specialCoinBalance;
	@ViewInject(R.id.remindCount)
	private TextView remindCount;
	/**
	 * Stays null until getCoinSum succeeds with a body; until then balances come from
	 * App.sPreferences.
	 */
	private CoinSum coinSum;
	private AddressObject selectAddress;
	
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	@ViewInject(R.id.submitYunguoBtn)
	private Button submitYunguoBtn;
	
	@ViewInject(R.id.addBtn)
    private Button addBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yunguo_order_confirm, container, false);
		// Must run before initView, because injection fills the @ViewInject fields that initView
		// and its helpers write to.
		ViewUtils.inject(this, rootView);
		this.initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView) {
		// Both requests answer asynchronously and update their views later; initOrderInfo renders
		// at once and only if an item was set.
		this.getCoinSum();
		this.initDefaultAddress();
		this.initOrderInfo();
		this.mBaseActivity.setTitle(this.getResources().getString(R.string.yun_guo_order_confirm));
		this.mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both flags are cleared after refreshing, so a later resume without a new flag does not
		// reload.
		if (isContinue || isRefresh){
			this.refreshData();
			isContinue = false;
			isRefresh = false;
		}
	}

	private void refreshData() {
		this.getCoinSum();
		this.initYunGuoDetailData();
	}
	
	/**
	 * Becomes true the first time the quantity field gains focus and stays true in this class; the
	 * limit alerts clear the field only when it is true.
	 */
	private boolean isFocus;
	private void initBtnNumber() {
		Editable etext = buyNumber.getText();
		// Puts the cursor after the current text.
		Selection.setSelection(etext, etext.length());
		buyNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the field is emptied so a fresh count can be typed; on losing
				// focus a blank field is put back to "1".
				if (hasFocus) {
					isFocus = true;
					buyNumber.setText("");
					Selection.setSelection(buyNumber.getText(), buyNumber.getText().length());
					buyNumber.setSelectAllOnFocus(true);
				} else if (StringUtil.isBlank(buyNumber.getText().toString())) {
					buyNumber.setText("1");
				}
			}
		});
		// Each callback recomputes the price as count × 10, e.g. "3" shows 30, and an empty field
		// shows 0. onTextChanged copies the count into number only below the remaining entries,
		// but afterTextChanged copies it in any case.
		buyNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!buyNumber.getText().toString().equals("")){
					priceCoin.setText(String.valueOf(Integer.valueOf(buyNumber.getText().toString()) * 10));
					number = Integer.parseInt(buyNumber.getText().toString());
				} else {
					priceCoin.setText("0");
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!buyNumber.getText().toString().equals("")){
					priceCoin.setText(String.valueOf(Integer.valueOf(buyNumber.getText().toString()) * 10));
					if (Integer.parseInt(buyNumber.getText().toString()) < (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject
							.getAttandanceNumber()))) {
						number = Integer.parseInt(buyNumber.getText().toString());
					} 
				}else {
					priceCoin.setText("0");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!buyNumber.getText().toString().equals("")){
					priceCoin.setText(String.valueOf(Integer.valueOf(buyNumber.getText().toString()) * 10));
					number = Integer.parseInt(buyNumber.getText().toString());
					if (number > (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject
							.getAttandanceNumber()))){
					}
				} else {
					priceCoin.setText("0");
				}
			}
			
		});   
		// Dropping focus here keeps the focus listener from emptying the field at setup.
		buyNumber.clearFocus();
	}
		
	/**
	 * 获取我的金币总数
	 */
	private void getCoinSum() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", App.sPreferences.getUserId());
		// The area code is sent only when set, so the request is scoped to the area when one
		// applies.
		if (areaCode != null) {
			paramMap.put("areaCode", areaCode);
		}
		ServiceHelper.send(this.mBaseActivity, "http://203.0.113.10/rest/getCoinSum.html", paramMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {}

			@Override
			public void onCancelled() {}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body leaves coinSum null and the views unchanged; failures are ignored.
				CoinSumResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, CoinSumResponse.class);
				coinSum = rep.getBody();
				if (coinSum != null) {
					initCoinView();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static code stops the next instance from inheriting this area unless
		// setAreaCode is called again.
		areaCode = null;
	}
	
	/**
	 * 用户默认地址信息查询
	 */
	private void initDefaultAddress() {
		// Sends no parameters and shows the first address whose defAddr equals "1", ignoring case;
		// if none matches, nothing on screen changes.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		ServiceHelper.send(this.mBaseActivity, "http://203.0.113.10/rest/getMyAddress.html", paramMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AddressObjectResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, AddressObjectResponse.class);
				if (rep.getBody() != null) {
					for (AddressObject addressObject : rep.getBody()) {
						if ("1".equalsIgnoreCase(addressObject.getDefAddr())) {
							selectAddress = addressObject;
							initAddressView();
							return;
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {}
		});
	}
	
	/**
	 * 地址显示
	 */
	private void initAddressView() {
		// With an address the detail block is shown and the tip hidden; without one it is the
		// reverse.
		if (selectAddress != null) {
			addressInfoLayout.setVisibility(View.VISIBLE);
			addressTips.setVisibility(View.GONE);
			addressContacter.setText("收件人：" + selectAddress.getReceiver());
			addressMobile.setText("电话：" + selectAddress.getMobile());
			address.setText("地址：" + selectAddress.getAddress());
		} else {
			addressInfoLayout.setVisibility(View.GONE);
			addressTips.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 金币的显示
	 */
	private void initCoinView() {
		// The threshold 10 is the cost of one entry; below it a dialog offers to leave. With an
		// area code the area balance is checked instead of the total.
		coinBalance.setText(coinSum.getCoinTotal() + "金币");
		if(areaCode == null){
			specialCoinLayout.setVisibility(View.GONE);
			if (coinSum.getCoinTotal() < 10) {
				String Specialmessage = "您的金币余额不足，无法参加。\n 您可充值金币或进行消费获取金币再参加0购";
				initSpecialDialog(Specialmessage);
			}
		} else {
			specialCoinLayout.setVisibility(View.VISIBLE);
			specialCoinBalance.setText(coinSum.getCoinArea() + "金币");
			if (coinSum.getCoinArea() < 10){
				String Specialmessage = "您的专场金币余额不足，无法参加。\n 您可充值金币或进行消费获取金币再参加0购";
				initSpecialDialog(Specialmessage);
			}
		}
	}
	
	/**
	 * OK tells YunGuoItemDetailFragment the flow was closed and finishes the host activity; Cancel
	 * records false and keeps the screen open.
	 */
	private void initSpecialDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle("温馨提醒")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				YunGuoItemDetailFragment.setIsClosed(true);
				mBaseActivity.finish();
			}  
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		  
		    public void onClick(DialogInterface dialog, int whichButton) {
				YunGuoItemDetailFragment.setIsClosed(false);
		    }  
		});  
		builder.create();
		builder.show();
	}
	
	/**
	 * Both buttons share one listener class, which dispatches by view id.
	 */
	private void initNumberChange(){
		minusBtn.setOnTouchListener(new CompentOnTouch());
		addBtn.setOnTouchListener(new CompentOnTouch());
	}
	
	class CompentOnTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch event on both buttons.
			switch (v.getId()) {
				case R.id.minusBtn:
					onTouchChange("mius", event.getAction());
					break;
				case R.id.addBtn:
					onTouchChange("plus", event.getAction());
					break;
			}
			return true;
		}
		
	}

	/**
	 * Starts or stops the repeating minus/plus thread for a touch on the matching button.
	 */
	private void onTouchChange(String methodName,int action){
		// ACTION_DOWN starts a new thread per press; ACTION_UP clears the shared flag so the loop
		// ends after its current 200 ms sleep; ACTION_MOVE sets it true again. Because the flag is
		// shared, releasing either button stops whichever thread is running.
		if ("mius".equals(methodName)){
			if (action == MotionEvent.ACTION_DOWN) {
				miusThread = new MiusThread();
				isOnLongClick = true;
				miusThread.start();
			} else if (action == MotionEvent.ACTION_UP){
				if (miusThread != null) {
					isOnLongClick = false;
				}
			} else if (action == MotionEvent.ACTION_MOVE){
				if (miusThread != null) {
					isOnLongClick = true;
				}
			}
		} else if ("plus".equals(methodName)){
			if (action == MotionEvent.ACTION_DOWN) {
				plusThread = new PlusThread();
				isOnLongClick = true;
				plusThread.start();
			} else if (action == MotionEvent.ACTION_UP){
				if (plusThread != null) {
					isOnLongClick = false;
				}
			} else if (action == MotionEvent.ACTION_MOVE){
				if (plusThread!= null) {
					isOnLongClick = true;
				}
			}
		}
	}
	
	/**
	 * Every 200 ms adds one while number is below the remaining entries, e.g. remaining 5 and
	 * number 3 reach 5 after two steps; the next step stops the loop and posts the over-limit
	 * alert once.
	 */
	class PlusThread extends Thread {
		
		@Override
		public void run() {
			while (isOnLongClick) {
				try {
					Thread.sleep(200);
					if (number < (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject.getAttandanceNumber())) ){
						++number;
						handler.post(new Runnable() {
							@Override
							public void run() {
								buyNumber.setText(number + "");
							}	
						});
					} else {
						isOnLongClick = false;
						if (!isOpen){
							isOpen = true;
							handler.post(new Runnable() {
								@Override
								public void run() {
									CommUtil.showAlert(mBaseActivity, "温馨提醒", "参与的次数不能超过剩余人次",  new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// After dismissal a field that has had focus is
											// emptied and number set to 0.
											if (isFocus) {
												buyNumber.setText("");
												number = 0;
											}
											isOpen = false;
										}
									});
								}
							});
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				super.run();
			}
		}
	}
	
	/**
	 * Mirrors PlusThread with a lower bound of 1: each 200 ms step subtracts one while number
	 * exceeds 1, then stops and posts the under-limit alert. Here isOpen is checked inside the
	 * posted runnable, on the UI thread.
	 */
	class MiusThread extends Thread{
		
		@Override
		public void run() {
			while (isOnLongClick) {
				try {
					Thread.sleep(200);
					if (number > 1) {
						--number;
						handler.post(new Runnable() {
							@Override
							public void run() {
								buyNumber.setText(number + "");
							}
						});
					} else {
						isOnLongClick = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!isOpen) {
									isOpen = true;
									CommUtil.showAlert(mBaseActivity, "温馨提醒", "参与的次数不能低于1次",  new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											if (isFocus) {
												buyNumber.setText("");
												number = 0;
											}
											isOpen = false;
										}
									});
								}
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				super.run();
			}
		}
	}
    
	/**
	 * Reloads the item by id when one is set: the reply's "body" object replaces the static item,
	 * then initOrderInfo renders again. Failures show the message as a toast.
	 */
	private void initYunGuoDetailData() {
		if (yunItemListObject != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("itemId", yunItemListObject.getItemId());
			ServiceHelper.send(this.mBaseActivity, "http://203.0.113.10/rest/getLuckItemById.html", paramMap, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onCancelled() {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					yunItemListObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), YunItemListObject.class);
					initOrderInfo();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.toast(mBaseActivity, msg);
				}
			});
		}
	}
	
	/**
	 * Uses the first thumbnail, so the item needs at least one. The price is computed from the
	 * field's current text, which must parse as an integer.
	 */
	private void initOrderInfo() {
		if (yunItemListObject != null) {

			App.imageLoader.displayImage(yunItemListObject.getThumbnailUrls().get(0).getUrl(), this.productIcon);

			this.productName.setText("["+yunItemListObject.getPeriod()+"] " + yunItemListObject.getItemName());
			this.orderDetail.setText("总共" + yunItemListObject.getRequiredTotalNumber() + "人次 还剩余："	+ (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject.getAttandanceNumber())));
			this.remindCount.setText((Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject.getAttandanceNumber())) + "");
			this.dealTime.setText(DateTools.getCurrentDateTime());
			priceCoin.setText(String.valueOf(Integer.valueOf(buyNumber.getText().toString()) * 10));
			// Until the coin request succeeds, the cached balance from preferences is shown.
			if (coinSum == null) {
				this.coinBalance.setText(App.sPreferences.getCoinBalance() + "金币");
			}
			// Listeners are attached on each render, including after every refresh.
			this.initBtnNumber();
			this.initNumberChange();
		}
	}
	
	/**
	 * Filled on click and read later by submitOrder, so the submitted count is the one checked
	 * here.
	 */
	private String message;
	private String buyNo;
	@OnClick(R.id.submitYunguoBtn)
	public void onSubmitYunguoBtnClick(View view){
		// A blank count shows a toast. Otherwise the cost is count × 10 coins, checked against the
		// cached balance when coinSum is null, else against the total or area balance. For example
		// "3" costs 30: a balance of 25 shows the alert, 30 passes, because only a larger cost is
		// refused.
		if (yunItemListObject != null) {
			buyNo = buyNumber.getText().toString();
			String message1 = " 您的金币余额不足，无法参加。\n您可充值金币或进行消费获取金币再参加0购";
			String message2 = " 您的专场金币余额不足，无法参加。\n您可充值金币或进行消费获取金币再参加0购";
			if (areaCode == null) {
				message = message1;
			} else {
				message = message2;
			}
			if (StringUtil.isBlank(buyNo)) {
				ToastUtils.toast(mBaseActivity, "请输入参与人次");
			} else if (coinSum == null) {
				// Without a cached cash balance in preferences this branch does nothing.
				if (App.sPreferences.getCashBalance() != null) {
					if (Integer.parseInt(buyNo) * 10 > Integer.parseInt(App.sPreferences.getCoinBalance())) {
						CommUtil.showAlert(mBaseActivity, "温馨提醒", message, null);
					} else {
						CommUtil.showTwoSelectAlert(mBaseActivity, "是否参加0购", "确定", "取消",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitOrder();
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
				}
			} else {
				if (areaCode == null && Integer.parseInt(buyNo) * 10 > coinSum.getCoinTotal()) {
					CommUtil.showAlert(mBaseActivity, "温馨提醒", message, null);
				} else if (areaCode != null && Integer.parseInt(buyNo) * 10 > coinSum.getCoinArea()) {
					CommUtil.showAlert(mBaseActivity, "温馨提醒", message, null);
				} else {
					CommUtil.showTwoSelectAlert(mBaseActivity, "是否参加0购", "确定", "取消",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitOrder();
						}
					},new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		}
		
	}
	
	private void submitOrder() {
		// Disabled until the reply arrives, so a second tap cannot send the same order again; both
		// callbacks turn it back on.
		submitYunguoBtn.setEnabled(false);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("itemId", yunItemListObject.getItemId());
		paramMap.put("userId", App.sPreferences.getUserId());
		paramMap.put("number",buyNo);
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitYunGouDeal.html", paramMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mBaseActivity.showDialog("正在提交中");
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mBaseActivity.closeDialog();
				submitYunguoBtn.setEnabled(true);
				YunDealObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, YunDealObjectResponse.class);
				// A result code of 0 is treated as success; otherwise the server's message is
				// shown.
				if (rsp.getResultCode() != 0) {
					ToastUtils.toast(mBaseActivity, rsp.getResultMessage());
				} else {
					YunDealObject dealObject = rsp.getBody();
					// A missing body is replaced by an empty deal so period and item name can
					// still be copied in for the result screen.
					if (dealObject == null) {
						dealObject = new YunDealObject();
					}
					dealObject.setPeriod(yunItemListObject.getPeriod());
					dealObject.setItemName(yunItemListObject.getItemName());
					// The result screen reads these static values, so they are set before it
					// opens.
					YunGuoOrderResultFragment.setYunDealObject(dealObject);
					YunGuoOrderResultFragment.setYunItemListObject(yunItemListObject);
					CommUtil.openSingleFragmentActivity(mBaseActivity,YunGuoOrderResultFragment.class);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mBaseActivity.closeDialog();
				submitYunguoBtn.setEnabled(true);
				ToastUtils.toast(mBaseActivity, msg);
			}
		});
		
	}
	
	@OnClick(R.id.addressLayout)
	public void addressLayoutClick(View view) {
		// The picker reports back through this static listener, so it is registered before the
		// picker opens.
		WeDeAddresssFragment.setOnSelectedListener(new WeDeAddresssFragment.OnSelectedListener() {
			@Override
			public void onSelected(AddressObject addressObject) {
				selectAddress = addressObject;
				initAddressView();
			}
		});
		CommUtil.openSingleFragmentActivity(this.mBaseActivity, WeDeAddresssFragment.class);
	}
	
	@OnClick(R.id.specialCoinLayout)
	private void onSpecialCoinLayoutBtn(View v) {
		// The area code and balance are passed only when both are known; otherwise the records
		// screen opens without them.
		if (areaCode != null && coinSum != null) {
			WeDeCoinRecordsFragment.setAreaCode(areaCode);
			WeDeCoinRecordsFragment.setCoinArea(coinSum.getCoinArea());
		}
		CommUtil.openSingleFragmentActivity(this.mBaseActivity, WeDeCoinRecordsFragment.class);
	}
	
	/**
	 * Must be called before the view is built, since initOrderInfo renders nothing when the item
	 * is null.
	 */
	public static void setYunItemListObject(
			YunItemListObject yunItemListObject) {
		YunGuoOrderConfirmFragment.yunItemListObject = yunItemListObject;
	}
	public static void setIsContinue(boolean isContinue) {
		YunGuoOrderConfirmFragment.isContinue = isContinue;
	}
	public static void setIsRefresh(boolean isRefresh) {
		YunGuoOrderConfirmFragment.isRefresh = isRefresh;
	}
	
	/**
	 * Returns null until an instance has gone through onCreate.
	 */
	public static YunGuoOrderConfirmFragment getInstance() {
		return instance;
	}
	public static void setAreaCode(String areaCode) {
		YunGuoOrderConfirmFragment.areaCode = areaCode;
	}
	
}
