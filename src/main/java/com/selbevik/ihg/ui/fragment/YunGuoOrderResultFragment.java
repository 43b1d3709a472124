/*
 * Shows the outcome of one participation attempt, using a deal and an item that callers set
 * through the static setters before opening it. A non-null deal means success: the success text is
 * shown and initData fills the item image, name, remaining count, coin price, time, pay method and
 * order number. A null deal shows the failure text and leaves the detail views untouched. Whenever
 * the fragment pauses, it marks YunGuoOrderConfirmFragment for refresh and gives it the item back.
 * The two buttons either open the attendance records for the item or set the confirm fragment's
 * continue flag and close this activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.YunDealObject;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.utils.DateTools;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 云购单结果
 * 
 * 
 */
public class YunGuoOrderResultFragment extends BaseFragment {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.submitResult)
	private TextView submitResult;
	@ViewInject(R.id.yungouImg)
	private ImageView yungouImg;
	@ViewInject(R.id.itemName)
	private TextView itemName;
	@ViewInject(R.id.itemDetail)
	private TextView itemDetail;
	@ViewInject(R.id.itemPrice)
	private TextView itemPrice;
	@ViewInject(R.id.orderTime)
	private TextView orderTime;
	@ViewInject(R.id.payMethod)
	private TextView payMethod;
	@ViewInject(R.id.orderNo)
	private TextView orderNo;

	/**
	 * Must be non-null whenever yunDealObject is non-null, because initData reads it
	 * unconditionally on success.
	 */
	private static YunItemListObject yunItemListObject;
	/**
	 * Null stands for a failed attempt; it decides both the result text and whether details are
	 * filled.
	 */
	private static YunDealObject yunDealObject;

	private static YunGuoOrderResultFragment instance;

	public YunGuoOrderResultFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yunguo_order_result, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.yun_guo_order_detail));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		// The text depends only on whether a deal object is present; nothing else about the deal
		// is checked.
		if (yunDealObject != null) {
			submitResult.setText("恭喜！参与0购成功！");
		} else {
			submitResult.setText("参与失败！请确认金币是否足够或本期名额是否已满。");
		}
		initData();
	}

	private void initData() {
		// A failed deal has no order details to show
		if (yunDealObject == null) {
			return;
		}
		// Uses the first thumbnail only; an empty thumbnail list makes get(0) throw
		// IndexOutOfBoundsException.
		App.imageLoader.displayImage(yunItemListObject.getThumbnailUrls().get(0).getUrl(), yungouImg);
		// The period comes from the item but the name comes from the deal, e.g. "第12期" followed by
		// the deal's item name.
		itemName.setText("第" + yunItemListObject.getPeriod() + "期" + yunDealObject.getItemName());
		// Same subtraction as on the order screen, e.g. 100 total and 40 attended show 60;
		// non-numeric strings throw NumberFormatException.
		itemDetail.setText("总共" + yunItemListObject.getRequiredTotalNumber() + "人次,还剩余:"
				+ (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer.valueOf(yunItemListObject.getAttandanceNumber())));
		itemPrice.setText(yunDealObject.getTransactionCoin() + "个");
		// The deal time is a numeric string parsed with Long.parseLong and formatted by DateTools;
		// any non-numeric value throws.
		orderTime.setText(DateTools.getDateTime2String(Long.parseLong(yunDealObject.getTime())));
		payMethod.setText("金币");
		orderNo.setText(yunDealObject.getOrderId());
	}

	@Override
	public void onPause() {
		// onPause also runs when either button opens or finishes an activity, so the confirm
		// fragment is flagged for refresh on every exit path.
		super.onPause();
		YunGuoOrderConfirmFragment.setIsRefresh(true);
		YunGuoOrderConfirmFragment.setYunItemListObject(yunItemListObject);
	}

	@OnClick(R.id.checkYunguoRecordBtn)
	public void onCheckYunguoRecordBtnClick(View view) {
		YunGuoAttenceRecordsFragment.setYunItemListObject(yunItemListObject);
		CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoAttenceRecordsFragment.class);
	}

	@OnClick(R.id.continueYunguoBtn)
	public void onContinueYunguoBtnClick(View view) {
		// Sets the continue flag and the item before finish, so they are already in place when the
		// previous screen resumes.
		YunGuoOrderConfirmFragment.setIsContinue(true);
		YunGuoOrderConfirmFragment.setYunItemListObject(yunItemListObject);
		mBaseActivity.finish();
	}

	/**
	 * Pass null to record a failed attempt; set it before the fragment is created.
	 */
	public static void setYunDealObject(YunDealObject yunDealObject) {
		YunGuoOrderResultFragment.yunDealObject = yunDealObject;
	}

	public static void setYunItemListObject(YunItemListObject yunItemListObject) {
		YunGuoOrderResultFragment.yunItemListObject = yunItemListObject;
	}

	public static YunGuoOrderResultFragment getInstance() {
		return instance;
	}

}
