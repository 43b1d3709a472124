/*
 * Shows the records used to compute a result for one item period, together with the calculation
 * itself. The records' data values are summed, the sum is divided by the total participation
 * count, and 10000000 is added to the remainder. The item comes from the static setters, either
 * setYunItemListObject together with setPeriod or setLuckUserListObject; if both are set, the item
 * wins. Paging works as in the other record lists: refresh resets pageNo, load-more increments it,
 * and a failed load-more rolls it back. Each success recomputes the calculation text from all
 * accumulated records and then notifies the adapter.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.YunJiSuanResultRecordsAdapter;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.LuckUserListObject;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunJiSuanResultObject;
import com.selbevik.ihg.entity.YunJiSuanResultObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class YunGuoCalculationRecordsFragment extends BaseFragment {

	private static YunGuoCalculationRecordsFragment instance;// 单例模式
	/**
	 * Static request sources that are shared by all instances; the request is sent only if at
	 * least one of them is set.
	 */
	private static YunItemListObject yunItemListObject;
	private static LuckUserListObject luckUserListObject;

	/**
	 * Used only together with yunItemListObject; when luckUserListObject is the source, its own
	 * period is sent.
	 */
	private static int period;// 期数为多少

	@ViewInject(R.id.listView)
	private ListView listView;
	private View listHeaderView;// listView的header
	private View listFooterView;// listView的foot
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;// 可下拉刷新的ListView
	@ViewInject(R.id.lastBuyTime)
	private TextView lastBuyTime; // 最后购买时间
	@ViewInject(R.id.calculationResult)
	private TextView calculationResult; // 计算步骤

	private YunJiSuanResultRecordsAdapter yunJiSuanResultRecordsAdapter;
	private List<YunJiSuanResultObject> yunJiSuanResultObjects = new ArrayList<YunJiSuanResultObject>();
	private int pageNo = 0;

	private String lastAttenTime;
	/**
	 * A long, because it sums every accumulated record; it is reset to 0 on each recomputation.
	 */
	private long sum = 0; // 计算步骤中的求和
	/**
	 * The divisor for the remainder step, read from each response; 0 skips the calculation.
	 */
	private int totalAtten = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_yunguo_calculation_records, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(
				R.string.yun_guo_calculat_records));
		// 显示标题并设置标题
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);
		// 云计算listView的头部和脚部
		listHeaderView = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.fragment_yun_jisuan_header, null);
		// Injected again with the header root, so any @ViewInject fields whose views live in this
		// inflated layout are bound too.
		ViewUtils.inject(this, listHeaderView);

		listFooterView = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.fragment_yun_jisuan_footer, null);
		// Injected again with the footer root for the same reason as the header.
		ViewUtils.inject(this, listFooterView);

		listView.addHeaderView(listHeaderView);
		listView.addFooterView(listFooterView);

		msgListRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					// 刷新监听
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						pageNo = 0;
						initCalculationRecordsData();
					}

					// 加载监听
					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// 获取更多数据
						loadMore();
					}
				});

		// Loads the first page directly rather than through autoRefresh; pageNo starts at 0.
		initCalculationRecordsData();
	}

	/**
	 * 获取更多数据
	 */
	private void loadMore() {
		pageNo++;
		initCalculationRecordsData();
	}

	public void initCalculationRecordsData() {
		// yunItemListObject takes priority; luckUserListObject is used only when the item is null.
		if (yunItemListObject != null || luckUserListObject != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			if (yunItemListObject != null) {
				paramMap.put("itemId", yunItemListObject.getItemId());
				// The period comes from setPeriod, not from the item object.
				paramMap.put("period", String.valueOf(period));
			} else if (luckUserListObject != null) {
				paramMap.put("itemId", luckUserListObject.getItemId());
				paramMap.put("period", String.valueOf(luckUserListObject.getPeriod()));
			}
			paramMap.put("pageNo", String.valueOf(pageNo));
			paramMap.put("pageSize",
					ExtraKeyConstant.COMMON_PAGE_SIZE);
			ServiceHelper.send(mBaseActivity,
					"http://203.0.113.10/rest/getJiuanResult.html", paramMap,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							msgListRefreshLayout
									.refreshFinish(PullToRefreshLayout.REFRESHING);
						}

						@Override
						public void onCancelled() {
							msgListRefreshLayout
									.refreshFinish(PullToRefreshLayout.DONE);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (pageNo == 0) {
								msgListRefreshLayout
										.refreshFinish(PullToRefreshLayout.SUCCEED);
							} else {
								msgListRefreshLayout
										.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
							// Only the "body" sub-object is parsed, and it carries both the
							// attendance list and the total count.
							YunJiSuanResultObjectResponse rep = JsonUtils
									.parseJsonStrToObject(JsonUtils
											.getJsonSubStringByKey(
													responseInfo.result, "body"),
											YunJiSuanResultObjectResponse.class);
							if (pageNo == 0) {
								yunJiSuanResultObjects.clear();
							}

							yunJiSuanResultObjects.addAll(rep
									.getAttendanceList());
							Log.d("aa", String.valueOf(yunJiSuanResultObjects));
							// Converts the response's total attendance count into the divisor used
							// in initListHeaderFooter.
							totalAtten = Integer.valueOf(rep
									.getAttendanceNumber()); // 总购买次数

							initCalculationRecordsView();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (pageNo == 0) {
								msgListRefreshLayout
										.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								msgListRefreshLayout
										.loadmoreFinish(PullToRefreshLayout.FAIL);
								pageNo--;
							}
						}
					});
		}
	}

	private void initCalculationRecordsView() {
		// Runs before the notify call because it sorts the shared list in place, so the adapter
		// then shows it in time order.
		initListHeaderFooter();
		if (yunJiSuanResultRecordsAdapter == null) {
			yunJiSuanResultRecordsAdapter = new YunJiSuanResultRecordsAdapter(
					mBaseActivity, yunJiSuanResultObjects);

			listView.setAdapter(yunJiSuanResultRecordsAdapter);
		}

		yunJiSuanResultRecordsAdapter.notifyDataSetChanged();
	}

	private void initListHeaderFooter() {
		// Skips the calculation when there are no records or the total is 0, which would otherwise
		// divide by zero; the previous text stays as it was.
		if (yunJiSuanResultObjects.isEmpty() || totalAtten == 0) {
			return;
		}
		// 进行时间排序(由小到大)
		Collections.sort(yunJiSuanResultObjects,
				new Comparator<YunJiSuanResultObject>() {
					public int compare(YunJiSuanResultObject o1,
							YunJiSuanResultObject o2) {
						// Compares the time strings lexicographically, which matches time order
						// only if they share a fixed-width format.
						return (o1.getTime().compareTo(o2.getTime()));
					}
				});

		// After the ascending sort, the last element carries the latest time.
		lastAttenTime = yunJiSuanResultObjects.get(yunJiSuanResultObjects.size() - 1).getTime();
		sum = 0;
		for (YunJiSuanResultObject object : yunJiSuanResultObjects) {
			// Each record's data is parsed as a long, and records from every loaded page are
			// included.
			sum += Long.valueOf(object.getData());
		}
		// Example: sum 1234567 with totalAtten 100 gives mod 67, so result is 10000067.
		int mod = (int) (sum % totalAtten); // 取余数

		int result = mod + 10000000;
		
		lastBuyTime.setText("最后购买时间 " + lastAttenTime);
		// Writes out the three steps with the actual numbers, so the displayed text matches the
		// values computed above.
		calculationResult.setText("取以上数值计算步骤\n1、求和：" + sum
				+ "(以上100条0购记录时间取值之各)\n2、取余数：" + sum + "%" + totalAtten + "（"
				+ "本商品总参与人次" + "）＝ " + mod + "（" + "余数" + "）\n3、计算结果：" + mod
				+ " + 10000000 = " + result);
	}

	public static void setYunItemListObject(YunItemListObject yunItemListObject) {
		YunGuoCalculationRecordsFragment.yunItemListObject = yunItemListObject;
	}

	/**
	 * Alternative source used only when no item is set; it supplies its own item id and period.
	 */
	public static void setLuckUserListObject(LuckUserListObject luckUserListObject) {
		YunGuoCalculationRecordsFragment.luckUserListObject = luckUserListObject;
	}
	
	/**
	 * Period sent with yunItemListObject; it has to be set together with that item.
	 */
	public static void setPeriod(int period) {
		YunGuoCalculationRecordsFragment.period = period;
	}

	/**
	 * Returns null until an instance has been created.
	 */
	public static YunGuoCalculationRecordsFragment getInstance() {
		return instance;
	}
}
