/*
 * Shows the participation form for one item, which must be handed in through setYunItemListObject
 * before the fragment is created, since it is read from a static field. When the view is built,
 * the host activity's title bar is set up and the quantity field is configured: focusing it moves
 * the cursor to the end and selects all, and leaving it blank resets it to "1". initOrderInfo then
 * fills the icon, the "[period] name" line and the remaining count from that item. Submitting
 * validates the quantity and passes the same item on to YunGuoOrderConfirmFragment, opened in its
 * own single-fragment activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 云购下单
 * 
 * 
 */
public class YunGuoOrderFragment extends BaseFragment {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.productIcon)
	private ImageView productIcon;
	@ViewInject(R.id.productName)
	private TextView productName;
	@ViewInject(R.id.orderDetail)
	private TextView orderDetail;
	@ViewInject(R.id.buyNumber)
	private EditText buyNumber;

	/**
	 * Shared by every instance and kept until replaced; when it is null, initOrderInfo leaves the
	 * product views as the layout defines them.
	 */
	private static YunItemListObject yunItemListObject;

	/**
	 * Points at the most recently created instance and keeps pointing at it after that fragment is
	 * gone.
	 */
	private static YunGuoOrderFragment instance;

	public YunGuoOrderFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yunguo_order, container, false);
		// Injection has to run before initView, because the @ViewInject fields stay null until
		// then.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.yun_guo_order_confirm));
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		Editable etext = buyNumber.getText();
		// Puts the cursor after any text the layout pre-fills, so typing appends rather than
		// inserts at the start.
		Selection.setSelection(etext, etext.length());
		buyNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					Selection.setSelection(buyNumber.getText(), buyNumber.getText().length());
					buyNumber.setSelectAllOnFocus(true);
				} else {
					// Only a blank value is replaced; a non-numeric value survives the blur and is
					// caught at submit.
					if (StringUtil.isBlank(buyNumber.getText().toString())) {
						buyNumber.setText("1");
					}
				}
			}
		});
		buyNumber.clearFocus();
		initOrderInfo();
	}

	private void initOrderInfo() {
		if (yunItemListObject != null) {
			App.bitmapUtils.display(productIcon, yunItemListObject.getThumbnailUrl());
			// Example: period 12 and name "Phone" give "[12] Phone".
			productName.setText("[" + yunItemListObject.getPeriod() + "] " + yunItemListObject.getItemName());
			// Remaining = total minus attendance, both parsed as ints, e.g. 100 and 37 show 63; a
			// non-numeric string makes Integer.valueOf throw NumberFormatException.
			orderDetail
					.setText("总共"
							+ yunItemListObject.getRequiredTotalNumber()
							+ "人次 还剩余："
							+ (Integer.valueOf(yunItemListObject.getRequiredTotalNumber()) - Integer
									.valueOf(yunItemListObject.getAttandanceNumber())));
		}
	}

	@OnClick(R.id.submitYunguoBtn)
	public void onSubmitYunguoBtnClick(View view) {
		// Checked in order: empty shows a prompt and keeps the field, non-digit shows a prompt and
		// clears it, anything else proceeds.
		if (StringUtils.isEmpty(buyNumber.getText().toString())) {
			ToastUtils.toast(mBaseActivity, "请输入参与数量");
		} else if (!StringUtil.isDigit(buyNumber.getText().toString())) {
			ToastUtils.toast(mBaseActivity, "请输入数字类型的参与数量");
			buyNumber.getText().clear();
		} else {
			// The item has to be set on the confirm fragment's static field before the activity
			// opens, because that fragment reads it when it builds its view.
			YunGuoOrderConfirmFragment.setYunItemListObject(yunItemListObject);
			CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoOrderConfirmFragment.class);
		}
	}

	/**
	 * Must be called before this fragment is opened; the value stays for later instances until
	 * replaced.
	 */
	public static void setYunItemListObject(YunItemListObject yunItemListObject) {
		YunGuoOrderFragment.yunItemListObject = yunItemListObject;
	}

	public static YunGuoOrderFragment getInstance() {
		return instance;
	}

}
