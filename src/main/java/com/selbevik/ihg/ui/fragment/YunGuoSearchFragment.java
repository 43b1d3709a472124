/*
 * Lists items with pull-to-refresh and paging, filtered by a category picked from a drop-down list
 * that is also loaded from the server. A refresh resets to page 0 and requests both the item list
 * and the categories. In initListData, a successful response replaces the list when pageNo is 0
 * and appends otherwise, and a failed later page rolls pageNo back. loadMore asks for the next
 * page only when the items loaded so far fill every page requested. The chosen category lives in a
 * static field, so it persists across instances, and its "-1" entry means no filter. Tapping an
 * item hands it to YunGuoItemDetailFragment through a static setter.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.YunGuoItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.GoodCategoryItemListObjectResponse;
import com.selbevik.ihg.entity.GoodCategoryObject;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunItemListObjectResponse;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云购商品搜索
 * 
 */
public class YunGuoSearchFragment extends BaseFragment {

	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;
	@ViewInject(R.id.categoryLayout)
	private LinearLayout categoryLayout;
	@ViewInject(R.id.categorySelectLayout)
	private LinearLayout categorySelectLayout;
	@ViewInject(R.id.categoryBtn)
	private Button categoryBtn;
	@ViewInject(R.id.categoryListView)
	private ListView categoryListView;

	private static YunGuoSearchFragment instance;

	/**
	 * The adapter gets this same list, so it is only cleared and refilled in place, never
	 * replaced, and notifyDataSetChanged shows the changes.
	 */
	private List<YunItemListObject> yunItemListObjects = new ArrayList<>();
	/**
	 * Static, so every instance shares one category list; each category fetch rebuilds it
	 * completely.
	 */
	private static List<GoodCategoryObject> goodCategoryObjects = new ArrayList<>();

	private YunGuoItemListAdapter yunGuoItemListAdapter;
	/**
	 * Zero-based page index. Callbacks read it when the response arrives, not when the request is
	 * sent, so it also picks which indicator to finish.
	 */
	private int pageNo = 0;

	private List<BusinessType> businessTypes = new ArrayList<>();
	private List<View> businessTypePageViews = new ArrayList<>();

	/**
	 * Static, so the filter survives new instances; null and the "-1" entry both mean no category
	 * filter.
	 */
	private static GoodCategoryObject selectGoodCategory;

	public YunGuoSearchFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_huan_gou_search_result, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources().getString(R.string.title_zero_guo));
		msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadMore();
			}
		});
		msgListRefreshLayout.autoRefresh();
		// Starts on the same label as the "-1" entry appended to the category list.
		categoryBtn.setText("全部");
	}

	private void refreshData() {
		// With pageNo back at 0, a successful response replaces the list instead of appending to
		// it.
		pageNo = 0;
		initListData();
		initHotCategoryData();
	}

	/**
	 * 初始化热门目录数据
	 */
	private void initHotCategoryData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// All callbacks but onSuccess are empty, so a failed category request shows nothing and
		// the drop-down keeps its previous entries.
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getYunTypeList.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				GoodCategoryItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result,
						GoodCategoryItemListObjectResponse.class);
				// Cleared before refilling so that repeated refreshes don't duplicate entries.
				goodCategoryObjects.clear();
				goodCategoryObjects.addAll(rsp.getBody());
				// The "all" entry is appended last, so it is always the final row, and its "-1" id
				// is the one initListData skips.
				goodCategoryObjects.add(new GoodCategoryObject("-1", "全部"));
				initHotCategoryView();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 初始化列表数据
	 */
	private void initListData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The comparison ignores case; with no selection or the "-1" entry, no category parameter
		// is sent and all items are requested.
		if (selectGoodCategory != null && !"-1".equalsIgnoreCase(selectGoodCategory.getId())) {
			paramMap.put("category", selectGoodCategory.getId());
		}
		// Example: the second load-more sends pageNo "2".
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getReadyOpenItems.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Runs for load-more requests too, which also put the pull-down indicator into its
				// refreshing state.
				msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
			}

			@Override
			public void onCancelled() {
				msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pageNo == 0) {
					msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else {
					msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				YunItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, YunItemListObjectResponse.class);
				// Page 0 replaces the contents; later pages append to them, so positions in the
				// ListView match indexes in yunItemListObjects.
				if (pageNo == 0) {
					yunItemListObjects.clear();
				}
				yunItemListObjects.addAll(rsp.getBody());
				initListView();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pageNo == 0) {
					msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				} else {
					msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					// Rolls back the increment made in loadMore, e.g. pageNo goes from 1 to 2 and
					// back to 1 on failure, so the next load-more retries the same page.
					pageNo--;
				}
				ToastUtils.toast(mBaseActivity, msg);
			}
		});
	}

	private void initListView() {
		// The adapter and click listener are created only for the first response; later responses
		// just notify the existing adapter.
		if (yunGuoItemListAdapter == null) {
			yunGuoItemListAdapter = new YunGuoItemListAdapter(mBaseActivity, yunItemListObjects);
			listView.setAdapter(yunGuoItemListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The clicked position indexes straight into the backing list, which is
					// correct because the list view shows no header rows.
					YunGuoItemDetailFragment.setYunItemListObject(yunItemListObjects.get(i));
					CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoItemDetailFragment.class);
				}
			});
		}
		// Pauses image loading while the list scrolls or flings; the listener is set again on
		// every response.
		listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
		yunGuoItemListAdapter.notifyDataSetChanged();
	}

	private void loadMore() {
		// A further page is assumed only when the current one came back full. With a page size of
		// 10 and pageNo 0, 10 items give 10 >= 10 and page 1 is requested; 7 items give 7 < 10 and
		// "no more data" is shown. The page size constant must parse as an int.
		if (yunItemListObjects.size() >= Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE) * (pageNo + 1)) {
			pageNo = pageNo + 1;
			initListData();
		} else {
			ToastUtils.toast(mBaseActivity, "没有更多数据");
			msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
		}
	}

	private void initHotCategoryView() {
		categoryListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return goodCategoryObjects.size();
			}

			@Override
			public Object getItem(int i) {
				return goodCategoryObjects.get(i);
			}

			@Override
			public long getItemId(int i) {
				// Every row reports id 0; the click listener works from the position instead.
				return 0;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup viewGroup) {
				if (convertView == null) {
					// Rows are inflated without a parent and reused through convertView, so each
					// call only resets the text.
					convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
				}
				TextView itemNameTV = (TextView) convertView.findViewById(R.id.itemName);
				itemNameTV.setText(goodCategoryObjects.get(i).getName());
				return convertView;
			}
		});

		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The category is stored in the static field before the list reloads from page 0;
				// the category list itself is not fetched again.
				selectGoodCategory = goodCategoryObjects.get(i);
				categoryBtn.setText(selectGoodCategory.getName());
				categoryLayout.setVisibility(View.GONE);
				pageNo = 0;
				initListData();
			}
		});
	}

	@OnClick(R.id.categoryBtn)
	public void onCategoryClick(View view) {
		// isShown is also false when an ancestor is hidden, in which case this call makes the
		// layout visible.
		if (categoryLayout.isShown()) {
			categoryLayout.setVisibility(View.GONE);
		} else {
			categoryLayout.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.categoryLayoutMask)
	public void categoryLayoutMaskClick(View view) {
		// Tapping the mask closes the drop-down without changing the selection.
		categoryLayout.setVisibility(View.GONE);
	}

	public static YunGuoSearchFragment getInstance() {
		return instance;
	}
}
