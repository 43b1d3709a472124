/*
 * Shows one draw item with a tab per period, its progress toward the required total and the winner
 * of a finished period. The caller sets the static item before opening the screen. Each resume
 * starts a refresh, and the refresh listener runs initYunGuoDetailData, which fetches the newest
 * period, points lastPeriod and selectPeriod at it, rebuilds the tabs and fills in the detail.
 * Tapping an older tab fetches that period's winner by item id and period and switches the
 * layouts. The buttons hand the current item to other screens through their static setters before
 * opening them.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.LuckUserObject;
import com.selbevik.ihg.entity.ThumbnailUrls;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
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

public class YunGuoItemDetailFragment extends BaseFragment {
	private static YunGuoItemDetailFragment instance;
	@ViewInject(R.id.progressLayout)
	private LinearLayout progressLayout;
	@ViewInject(R.id.oldPeriodLayout)
	private LinearLayout oldPeriodLayout;
	@ViewInject(R.id.submitYunguoLayout)
	private LinearLayout submitYunguoLayout;
	@ViewInject(R.id.pullToRefreshLayout)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.adItemList)
	private RelativeLayout adItemList;

	@ViewInject(R.id.itemName)
	private TextView itemName;
	@ViewInject(R.id.ItemText)
	private TextView ItemText;
	@ViewInject(R.id.itemValue)
	private TextView itemValue;
	@ViewInject(R.id.balenceNo)
	private TextView balenceNo;
	@ViewInject(R.id.totalRequireNo)
	private TextView totalRequireNo;
	@ViewInject(R.id.attendanceNo)
	private TextView attendanceNo;
	@ViewInject(R.id.yunProgress)
	private ProgressBar yunProgress;

	@ViewInject(R.id.submitYunguoBtn)
	private Button submitYunguoBtn;

	@ViewInject(R.id.periodLayout)
	private LinearLayout periodLayout;
	@ViewInject(R.id.selectPeriodBlock)
	private View selectPeriodBlock;
	@ViewInject(R.id.newPeriodTips)
	private TextView newPeriodTips;
	@ViewInject(R.id.luckerImg)
	private ImageView luckerImg;
	@ViewInject(R.id.luckerName)
	private TextView luckerName;
	@ViewInject(R.id.luckerTotal)
	private TextView luckerTotal;
	@ViewInject(R.id.luckerNumber)
	private TextView luckerNumber;
	@ViewInject(R.id.luckerTime)
	private TextView luckerTime;

	/**
	 * Static and never cleared here, so a winner fetched for an older period stays until the next
	 * period fetch replaces it.
	 */
	private static LuckUserObject luckUserObject;

	private static String areaCode = null;
	/**
	 * lastPeriod is the newest period reported by the server and selectPeriod is the one on
	 * display. Their difference places the tab indicator and decides between the current and
	 * finished layouts.
	 */
	private int lastPeriod = 1;
	private int selectPeriod = 1;
	/**
	 * Set from outside via setIsClosed; when true, the next onResume finishes the hosting activity
	 * instead of refreshing.
	 */
	private static boolean isClosed = false;
	private static boolean isRefresh = false;

	private static YunItemListObject yunItemListObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yunguo_item_detail,
				container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	/**
	 * View初期化操作
	 *
	 */
	private void initView(View rootView) {
		// 初期化topTitle
		mBaseActivity.setTitle(getResources().getString(
				R.string.yun_guo_item_detail));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						refreshData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// There are no pages to append, so load-more is closed as succeeded right
						// away.
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isClosed){
			mBaseActivity.finish();
			// Cleared after use, so the next time this screen is shown it refreshes instead of
			// closing again.
			isClosed = false;
		} else {
			pullToRefreshLayout.autoRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The area code lasts as long as the screen; closing it drops it, so it must be set again
		// before the next item opens.
		areaCode = null;
	}

	private void refreshData() {
		initYunGuoDetailData();
	}

	/**
	 * 初期化云购详细
	 */
	private void initYunGuoDetailData() {
		if (yunItemListObject != null) {
			// The submit button stays disabled from the request until a successful parse, so no
			// order can start from a half-loaded item. With no item set, nothing is sent.
			submitYunguoBtn.setEnabled(false);
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("itemId", yunItemListObject.getItemId());
			ServiceHelper.send(mBaseActivity,
					"http://203.0.113.10/rest/getLuckItemById.html", paramMap,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// loadmoreFinish is called with codes 4 and DONE here, while the success
							// and failure paths call refreshFinish with SUCCEED and FAIL.
							pullToRefreshLayout
									.loadmoreFinish(4);
						}

						@Override
						public void onCancelled() {
							pullToRefreshLayout
									.loadmoreFinish(PullToRefreshLayout.DONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							pullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.SUCCEED);
							yunItemListObject = JsonUtils.parseJsonStrToObject(
									JsonUtils.getJsonSubStringByKey(
											result.result, "body"),
									YunItemListObject.class);
							// Both periods follow the newest period reported, so every refresh
							// returns the view to the current period. A non-numeric period string
							// throws NumberFormatException.
							lastPeriod = Integer.valueOf(yunItemListObject.getPeriod());
							selectPeriod = lastPeriod;
							initPeriodView(lastPeriod);
							initShopDetailView();
							submitYunguoBtn.setEnabled(true);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							pullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.FAIL);
							ToastUtils.toast(mBaseActivity, msg);
							// Stays disabled after a failed load; only a later successful load
							// enables it again.
							submitYunguoBtn.setEnabled(false);
						}
					});
		}
	}

	private void initPeriodView(int newestPeriod) {
		// Old tabs are removed first so that repeated refreshes do not stack duplicates.
		periodLayout.removeAllViews();
		RelativeLayout periodView;
		// Tabs are added newest first. For newestPeriod 3 the children read periods 3, 2, 1, so a
		// tab's child index equals lastPeriod minus its period. A value of 0 or less adds no tabs.
		for(int i = newestPeriod; i > 0; i --) {
			periodView = (RelativeLayout) LayoutInflater.from(mBaseActivity).inflate(
					R.layout.yunguo_period_single_text, null);
			((TextView) periodView.findViewById(R.id.itemName)).setText("第"+i+"期");
			periodLayout.addView(periodView);
			// The tag carries the period number, which the click handler reads back through
			// toString.
			periodView.setTag(i);
			periodView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int selectP = Integer.valueOf(view.getTag().toString());
					// The newest tab reloads the whole detail, which also resets selectPeriod. An
					// older tab moves the indicator first and then fetches that period's winner.
					if(selectP == lastPeriod) {
						initYunGuoDetailData();
					} else {
						selectPeriod = selectP;
						updatePeriodViewStatus();
						getLuckItemByIdAndPeriod(selectP);
					}
				}
			});
		}
		updatePeriodViewStatus();
		// Called here so the layouts match selectPeriod, which the rebuild has just set to
		// lastPeriod.
		initLuckUserView();
	}

	/**
	 * 更新期数的选择状态
	 */
	private void updatePeriodViewStatus(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				UnitUtils.dip2px(mBaseActivity, 60),
				UnitUtils.dip2px(mBaseActivity, 2));
		// The indicator is 60dp wide and sits 33dp down, stepping 60dp to the right per tab. For
		// lastPeriod 5 and selectPeriod 3 the offset is 2 times 60dp, which is 120dp, under the
		// third tab.
		lp.setMargins((lastPeriod - selectPeriod) * UnitUtils.dip2px(mBaseActivity, 60),
				UnitUtils.dip2px(mBaseActivity, 33),0,0);
		selectPeriodBlock.setLayoutParams(lp);
	}

	/**
	 * 服务器返回的数据
	 */
	private void initShopDetailView() {
		initThumbnailUrls();
		itemName.setText("第" + yunItemListObject.getPeriod() + "期"
				+ yunItemListObject.getItemName());
		ItemText.setText(yunItemListObject.getItemName());
		itemValue.setText(yunItemListObject.getRequiredTotalNumber() + "元");
		attendanceNo.setText(yunItemListObject.getAttandanceNumber());
		totalRequireNo.setText(yunItemListObject.getRequiredTotalNumber());
		// The remaining count is required minus attended, e.g. 100 - 37 = 63. Both strings must
		// parse as integers.
		balenceNo.setText(String.valueOf(Integer.valueOf(yunItemListObject
				.getRequiredTotalNumber())
				- Integer.valueOf(yunItemListObject.getAttandanceNumber())));
		// The ratio is rounded half-up to two decimals before scaling, so 37/100 gives 0.37 and
		// then 37, and 1/3 gives 0.33 and then 33. A required total of 0 makes divide throw
		// ArithmeticException.
		yunProgress.setProgress(new BigDecimal(
				yunItemListObject.getAttandanceNumber())
				.divide(new BigDecimal(yunItemListObject
						.getRequiredTotalNumber()), 2, BigDecimal.ROUND_HALF_UP)
				.multiply(new BigDecimal("100")).intValue());
	}

	/**
	 * 初期化画像滚轮事件
	 */
	private void initThumbnailUrls() {
		List<String> urls = new ArrayList<String>();
		// Only each thumbnail's url is passed on to build the image pager.
		for (ThumbnailUrls url : yunItemListObject.getThumbnailUrls()) {
			urls.add(url.getUrl());
		}
		CommUtil.initScrollViewPages(mBaseActivity, adItemList, urls, null);
	}

	/**
	 * 通过商品号ID和期数ID获得获奖及参加记录
	 */
	private void getLuckItemByIdAndPeriod(int selectP) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Reads the loaded item's id. The older-period tabs, the only caller, are built only
		// inside a successful detail fetch.
		paramMap.put("itemId", yunItemListObject.getItemId());
		paramMap.put("period", String.valueOf(selectP));
		ServiceHelper.send(mBaseActivity,
				"http://203.0.113.10/rest/getLuckItemByIdAndPeroid.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						// The winner is stored in the shared static field, and the view is
						// refilled from it.
						luckUserObject = JsonUtils
								.parseJsonStrToObject(
										JsonUtils.getJsonSubStringByKey(
												result.result,
												"body"),
										LuckUserObject.class);
						initLuckUserView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 初期化获奖用户的View
	 */
	private void initLuckUserView() {
		// Winner fields are filled whenever a winner is stored, even while the newest period is
		// selected; the visibility switch below decides whether they are seen.
		if (luckUserObject != null) {
			luckerName.setText(StringUtil.hideMobileNo(luckUserObject.getLuckUerName()));
			luckerTotal.setText(luckUserObject.getYunGouTimes());
			luckerNumber.setText(luckUserObject.getLuckNo());
			luckerTime.setText(luckUserObject.getTime());
			newPeriodTips.setText("本期已结束，第"+lastPeriod+"期正在进行中");
		}
		// The newest period shows progress and the submit area; any older period shows the
		// finished-period layout instead.
		if(selectPeriod == lastPeriod) {
			progressLayout.setVisibility(View.VISIBLE);
			oldPeriodLayout.setVisibility(View.GONE);
			submitYunguoLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
			oldPeriodLayout.setVisibility(View.VISIBLE);
			submitYunguoLayout.setVisibility(View.GONE);
		}
	}

	/********************* 以下是点击事件定义 **********************/

	/**
	 * 提交云购
	 * @param v
	 */
	@OnClick(R.id.submitYunguoBtn)
	public void onSubmitYunguoBtnClick(View v) {
		// When not logged in, confirming opens the login screen in a SingleFragmentActivity
		// flagged with finish_activity and finishes this activity. Cancelling does nothing.
		if (!App.sPreferences.isLoginIn()) {
			CommUtil.showTwoSelectAlert(mBaseActivity, "您还未登录，是否登录", "登录",
					"取消", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mBaseActivity,
									SingleFragmentActivity.class);
							intent.putExtra("fragment",
									LoginFragment.class);
							intent.putExtra("finish_activity", true);
							startActivity(intent);
							mBaseActivity.finish();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
						}
					});
		} else if(yunItemListObject == null){
			ToastUtils.toast(mBaseActivity,
					"产品信息没加载完成或已过期，请下拉刷新最新产品信息。");
		}else {
			// The area code is forwarded only when it was set since the last onDestroy; otherwise
			// the confirm screen keeps whatever it already had.
			if(areaCode != null)
				YunGuoOrderConfirmFragment
						.setAreaCode(areaCode);
			// The item is handed over through the confirm screen's static setter, not intent
			// extras, before that screen is opened.
			YunGuoOrderConfirmFragment
					.setYunItemListObject(yunItemListObject);
			CommUtil.openSingleFragmentActivity(
					mBaseActivity, YunGuoOrderConfirmFragment.class);
		}
	}

	/**
	 * 查看记录
	 * @param v
	 */
	@OnClick(R.id.yunguoRecords)
	public void onYunguoRecordsClick(View v) {
		YunGuoAttenceRecordsFragment
				.setYunItemListObject(yunItemListObject);
		CommUtil.openSingleFragmentActivity(
				mBaseActivity, YunGuoAttenceRecordsFragment.class);
	}

	/**
	 * 商品描述
	 * @param v
	 */
	@OnClick(R.id.ricText)
	public void onRicTextClick(View v) {
		YunGuoDescFragment
				.setYunItemListObject(yunItemListObject);
		// Clearing the shop name makes the description screen fall back to its default detail
		// title.
		YunGuoDescFragment.setShopName(null);
		CommUtil.openSingleFragmentActivity(
				mBaseActivity, YunGuoDescFragment.class);
	}

	/**
	 * 查看云购结果
	 * @param v
	 */
	@OnClick(R.id.checkResultBtn)
	public void checkResultBtnClick(View v) {
		YunGuoCalculationRecordsFragment
				.setYunItemListObject(yunItemListObject);
		// Passes the period on display, which is not necessarily the newest, so the results match
		// the selected tab.
		YunGuoCalculationRecordsFragment
				.setPeriod(selectPeriod);
		CommUtil.openSingleFragmentActivity(
				mBaseActivity, YunGuoCalculationRecordsFragment.class);
	}

	/**
	 * 刷新最新一期的记录
	 * @param v
	 */
	@OnClick(R.id.attendanceBtn)
	public void attendanceBtnClick(View v) {
		// Reloads the newest period, which also moves the selection back to it.
		initYunGuoDetailData();
	}

	/************************ 以下是定义的Setter & Getter ***********************/

	public static void setYunItemListObject(YunItemListObject yunItemListObject_) {
		yunItemListObject = yunItemListObject_;
	}

	public static void setAreaCode(String areaCode_) {
		areaCode = areaCode_;
	}

	/**
	 * A true value makes the next onResume finish this screen, and onResume then resets it to
	 * false.
	 */
	public static void setIsClosed(boolean isClosed_) {
		isClosed = isClosed_;
	}

	public static void setIsRefresh(boolean isRefresh_) {
		isRefresh = isRefresh_;
	}

	/**
	 * Returns the fragment created last, or null before any has been created.
	 */
	public static YunGuoItemDetailFragment getInstance() {
		return instance;
	}

}
