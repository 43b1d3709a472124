/*
 * Lets the user pick a recharge amount and a payment method, submits a gold recharge order to the
 * server, then starts the chosen payment. Checkboxes in three row layouts carry the amount in
 * their tag and are kept to one checked box by hand. Radio buttons carry a method number in their
 * tag. The pay button checks both choices and posts the order; on success the parsed order goes
 * into a static field that handlePay reads once the user clicks through the confirmation alert.
 * Each payment path ends by showing a finish dialog and closing the host activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.pay.PayUtil;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.selbevik.ihg.utils.UnitUtils;
import com.selbevik.ihg.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class WeDeRechargeCenterFragment extends BaseFragment {

	@ViewInject(R.id.userMobile)
	private TextView userMobile;
	@ViewInject(R.id.submitPayBtn) private Button submitPayBtn;
	
	@ViewInject(R.id.cashBalancePay)	private RadioButton cashBalancePay;
	@ViewInject(R.id.aliyPay)			private RadioButton aliyPay;
	@ViewInject(R.id.weixingPay)		private RadioButton weixingPay;
	@ViewInject(R.id.payMethodGroup)	private RadioGroup payMethodGroup;
	
	@ViewInject(R.id.rgLayout1)			private LinearLayout rgLayout1;
	@ViewInject(R.id.rgLayout2)			private LinearLayout rgLayout2;
	@ViewInject(R.id.rgLayout3)			private LinearLayout rgLayout3;
	
	/**
	 * The three row layouts, filled in initView. Every child of each must be a CheckBox whose tag
	 * parses as an integer, since both listeners cast and parse without checks.
	 */
	private LinearLayout group[];
	private CheckBox tv;
	/**
	 * Tag of the checkbox most recently changed, which initButton uses to find the box to uncheck;
	 * null until the first change.
	 */
	private String lastitle;
	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment, or null before
	 * any is created.
	 */
	private static WeDeRechargeCenterFragment instance;   
	/**
	 * Order returned by the recharge request. It is static and shared across instances, written in
	 * onSuccess and read by handlePay.
	 */
	private static XiaoFeiOrderConfirmObject xiaoFeiOrderConfirmObject;  
	/**
	 * Amount taken from the checked box's tag; 0 means none chosen yet, which submitPayBtnClick
	 * rejects.
	 */
	private int selectCount = 0;
	/**
	 * Method number taken from the checked radio's tag; it stays -1 until a radio is checked.
	 */
	private int selectPayMethod = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wede_recharge_center, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.we_de_recharge_center));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		
		initView();
		initRadioBtn();
		payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio's tag holds the number that handlePay switches on: 0, 1 or 2.
				String selectMethod = group.findViewById(checkedId).getTag().toString();
				selectPayMethod = Integer.valueOf(selectMethod);
				// The button is enabled once any method is picked; the amount is still checked on
				// click.
				submitPayBtn.setEnabled(true);
			}
		});
	}

	
	private void initView() {
		// mask the middle digits of the user's mobile number
		StringBuffer sb = new StringBuffer(App.sPreferences.getUserName());
		// Keeps the first three characters, puts eight asterisks in place of characters 3 to 10,
		// and leaves anything after the eleventh.
		sb.replace(3, 11, "********");
		userMobile.setText(sb);
		
		group = new LinearLayout[]{rgLayout1,rgLayout2,rgLayout3};
		for(int i = 0; i < group.length;i++){
			for(int j = 0;j < group[i].getChildCount();j++){
				// The field tv is overwritten on every pass, so after the loop it holds only the
				// last box; each listener reaches its own box through buttonView instead.
				tv = ((CheckBox) group[i].getChildAt(j));
				tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						String title = buttonView.getTag().toString();
						if(isChecked){
							selectCount = Integer.parseInt(title);
							submitPayBtn.setText("立即支付:¥"+selectCount+"元");
						}
						// This runs before lastitle is updated, so initButton still sees the
						// previous tag. Example: with "10" checked, checking "20" unchecks "10".
						// That nested callback finds lastitle equal to its own title and does
						// nothing, and lastitle ends as "20".
						initButton(title);
						lastitle = title;
					}
				});
			}
		}
	}
	
	
	// unchecks the previously checked box so only one amount stays selected
	private void initButton(String title){
		// The first change has nothing to uncheck. When title equals lastitle, as in the nested
		// callback fired by setChecked(false), the loop changes nothing.
		if (lastitle != null) {
			for(int i = 0; i < group.length;i++){
				LinearLayout lay = group[i];
				for(int j = 0;j < lay.getChildCount();j++){
					if(!lastitle.equals(title)){
						CheckBox child = ((CheckBox) lay.getChildAt(j));
						if(child.getTag().toString().equals(lastitle)){
							child.setChecked(false);
						}
					}
				}
			}
		}
	}
	
	
	@OnClick(R.id.submitPayBtn)
	public void submitPayBtnClick(View view){
		// The guards run in this order, so a missing amount is reported before a missing method.
		if (selectCount == 0) {
			ToastUtils.toast(mBaseActivity, "您还未选择购买的金币数量");
			return;
		}
		if (selectPayMethod == -1) {
			ToastUtils.toast(mBaseActivity, "请选择支付方式");
			return;
		}
		submitGoldCoinBuyOrder();
	}
	
	

	private void submitGoldCoinBuyOrder() {
		HashMap<String, String> params = new HashMap<String,String>();
		// The server gets ten times the chosen amount as a string; a box tagged 50 sends money
		// "500".
		params.put("money",String.valueOf(selectCount*10));
		params.put("rechargeType", "gold");
		
		// Only method 0 adds useBalance. Methods 1 and 2 send just money and rechargeType.
		if (selectPayMethod == 0) params.put("useBalance", "Y");
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/recharge.html", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The progress dialog opened here is closed in each of onCancelled, onSuccess and
				// onFailure.
				mBaseActivity.showDialog("提交中...");
			}


			@Override
			public void onCancelled() {
				mBaseActivity.closeDialog();
			}


			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mBaseActivity.closeDialog();
				// Only the body value of the JSON response is parsed into the order, which is kept
				// in the static field so handlePay can read it later.
				xiaoFeiOrderConfirmObject = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), XiaoFeiOrderConfirmObject.class);
				Log.d("Coin", ""+xiaoFeiOrderConfirmObject);
				CommUtil.showAlert(mBaseActivity, "下单成功", "下单成功，即将跳到支付界面",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Payment starts only when the alert's button is clicked, after the order
						// has been stored.
						handlePay();
					}
				});

			}


			@Override
			public void onFailure(HttpException error, String msg) {
				mBaseActivity.closeDialog();
				ToastUtils.toast(mBaseActivity, msg);
			}
			
		});
		
		
	}
	
	
	private void handlePay() {
		// A value other than 0, 1 or 2 matches no case and does nothing.
		switch (selectPayMethod) {
		// Method 0 makes no client payment call, because the order was placed with useBalance. It
		// shows the finish dialog right away and then closes the activity.
		case 0:
			CommUtil.showTwoCustomSelectAlert(mBaseActivity, R.layout.two_button_pay_finish_dialog, "返回", "分享", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeShareFragment.class);
				}
			});
			mBaseActivity.finish();
			break;
		case 1:
			// Passes the stored order's name, id, order number and pay amount plus a notify
			// address. The finish dialog and the activity close wait for the completion callback.
			PayUtil.requestAlipay(mBaseActivity, xiaoFeiOrderConfirmObject.getName(), 
					xiaoFeiOrderConfirmObject.getId(), xiaoFeiOrderConfirmObject.getOrderNo(), 
					xiaoFeiOrderConfirmObject.getPayMoney(), "http://203.0.113.10/rest/alipayNotifyGoldRecharge.html",new PayUtil.OnPayCompleteListener() {
				
				@Override
				public void onPayComplete(String resultStr) {
					CommUtil.showTwoCustomSelectAlert(mBaseActivity, R.layout.two_button_pay_finish_dialog, "返回", "分享", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeShareFragment.class);
						}
					});
					mBaseActivity.finish();
				}
			});
			break;
		case 2:
			// The completion listener is registered with WXPayEntryActivity before the payment
			// request is made, so it is in place when that activity reports the result.
			WXPayEntryActivity.setOnPayCompleteListener(new PayUtil.OnPayCompleteListener() {
				
				@Override
				public void onPayComplete(String resultStr) {
					CommUtil.showTwoCustomSelectAlert(mBaseActivity, R.layout.two_button_pay_finish_dialog, "返回", "分享", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeShareFragment.class);
						}
					});
					mBaseActivity.finish();
				}
			});
			
			PayUtil.requestWeixinpay(mBaseActivity, xiaoFeiOrderConfirmObject.getOrderNo(), 
					xiaoFeiOrderConfirmObject.getName(), "金币", xiaoFeiOrderConfirmObject.getPayMoney(), "");
			

			break;
		}
		
		
	}
	
	  private void initRadioBtn(){
		 int iconSize = UnitUtils.dip2px(mBaseActivity, 32);
		 int sideSize = UnitUtils.dip2px(mBaseActivity, 40);
		 
	        Drawable db1l = getResources().getDrawable(R.drawable.pay_money);
	        // setCompoundDrawables draws each drawable at its own bounds, so each is given bounds
	        // first. Icons are 32dp square, and radio indicators are 32dp wide by 40dp tall.
	        db1l.setBounds(0, 0, iconSize, iconSize);
	        Drawable db1r = getResources().getDrawable(android.R.drawable.btn_radio);
	        db1r.setBounds(0, 0, iconSize, sideSize);
	        cashBalancePay.setCompoundDrawables(db1l, null, db1r, null);
	        
	        Drawable db2l = getResources().getDrawable(R.drawable.pay_alipay);
	        db2l.setBounds(0, 0, iconSize, iconSize);
	        Drawable db2r = getResources().getDrawable(android.R.drawable.btn_radio);
	        db2r.setBounds(0, 0, iconSize, sideSize);
	        aliyPay.setCompoundDrawables(db2l, null, db2r, null);
	        
	        Drawable db3l = getResources().getDrawable(R.drawable.pay_wechat);
	        db3l.setBounds(0, 0, iconSize, iconSize);
	        Drawable db3r = getResources().getDrawable(android.R.drawable.btn_radio);
	        db3r.setBounds(0, 0, iconSize, sideSize);
	        weixingPay.setCompoundDrawables(db3l, null, db3r, null);
	        
	    }
	  
	  public static WeDeRechargeCenterFragment getInstance() {
			return instance;
		}


	
}
