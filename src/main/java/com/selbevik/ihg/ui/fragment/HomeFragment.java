/*
 * Builds the home screen: a ListView whose header holds ad strips, a paged category grid, featured
 * group-buy items and shopping-centre tiles, sitting above a distance-sorted list of nearby shops
 * that loads more pages on pull-up. Startup runs as a chain: initView asks for the city list, that
 * callback resolves the city through initCityChooseView or initCityView, and initCityView fetches
 * districts and calls refreshData. refreshData resets pageNo to 0, and when page 0 of shops
 * arrives, initListView reloads every header section, so a pull-down refresh redraws the whole
 * screen. City, district, category and top-centre data sit in static fields, so they outlive this
 * fragment and are shared with any other instance and with callers of the static getters. Taps
 * hand data to the next screen through static setters on the target fragment before opening it.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopsAdapter;
import com.selbevik.ihg.adapter.ViewPageAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.BusinessTypeResponse;
import com.selbevik.ihg.entity.CityObject;
import com.selbevik.ihg.entity.CityObjectResponce;
import com.selbevik.ihg.entity.DistrictObject;
import com.selbevik.ihg.entity.DistrictObjectResponse;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopCenter;
import com.selbevik.ihg.entity.ShopCenterListResponse;
import com.selbevik.ihg.entity.ShopCenterResponse;
import com.selbevik.ihg.entity.ShopListResponse;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
	@ViewInject(R.id.listView)
	private ListView listView;
	/**
	 * Holds the ad strips, category pager, dot row and centre tiles; initDots looks up the dot row
	 * inside it.
	 */
	private LinearLayout listHeaderView;// ListView折页头部
	/**
	 * Set in onCreate so other classes can reach the most recently created instance through
	 * getInstance.
	 */
	private static HomeFragment instance;
	//列表
	private ShopsAdapter shopsAdapter;
	@ViewInject(R.id.shopCenterLayout)
	private LinearLayout shopCenterLayout;
	private List<AdObject> adObjects = new ArrayList<AdObject>();
	@ViewInject(R.id.adItemList)
	private RelativeLayout adItemList;
	@ViewInject(R.id.ad0GList)
	private RelativeLayout ad0GList;
	@ViewInject(R.id.shopCenterLayoutView)
	private LinearLayout shopCenterLayoutView;
	/**
	 * Static, so the last loaded categories outlive the fragment and are handed out by
	 * getBusinessTypes; each category response clears and refills it in place.
	 */
	private static List<BusinessType> businessTypes = new ArrayList<BusinessType>();
	/**
	 * Up to three featured centres from the last top-centres response; the tile click handlers
	 * index into it and guard by its size.
	 */
	private static List<ShopCenter> ShopCentersTop = new ArrayList<ShopCenter>();
	/**
	 * Default city, used until initCityView or a city pick replaces it; initShopCenterData,
	 * getAllShopCentersData and initCityEreaData read its code without a null check, so it must
	 * stay non-null.
	 */
	private static CityObject selectCityObject = new CityObject("广州市", "440100");
	/**
	 * Null means no district filter; a district tap sets it and a new city pick clears it.
	 */
	private static DistrictObject selectDistrictObject;
	/**
	 * Replaced wholesale by each district response rather than refilled; cityCurLayoutClick uses
	 * its emptiness to decide whether to fetch.
	 */
	private static List<DistrictObject> districtObjects = new ArrayList<DistrictObject>();
	/**
	 * Zero-based shop page last requested; getAllShopCentersData also reads it, and the callbacks
	 * use it to tell a refresh from a load-more.
	 */
	private int pageNo = 0;// 当前页
	/**
	 * One entry per category page; the entry whose view is disabled marks the selected page.
	 */
	private ImageView[] dots;
	/**
	 * Index in dots of the page currently marked as selected.
	 */
	private int currentIndex;
	private List<View> views;
	private List<YunItemListObject> yunItemListObjects = new ArrayList<YunItemListObject>();
	private List<View> businessTypePageViews = new ArrayList<View>();
	@ViewInject(R.id.yungouLayout)
	private LinearLayout yungouLayout;
	@ViewInject(R.id.zeroGuoLastThree)
	private LinearLayout zeroGuoLastThree;
	@ViewInject(R.id.viewpagerCategory)
	private ViewPager viewpagerCategory;
	@ViewInject(R.id.distictLayout)
	private GridView distictLayout;
	@ViewInject(R.id.cityLayout)
	private LinearLayout cityLayout;
	@ViewInject(R.id.city)
	private TextView city;
	@ViewInject(R.id.currentCity)
	private TextView currentCity;
	@ViewInject(R.id.LingQianTv)
	private TextView LingQianTv;
	@ViewInject(R.id.MaiDanTv)
	private TextView MaiDanTv;
	@ViewInject(R.id.mSearchBtn)
	private EditText mSearchBtn;
	/**
	 * Cities from the server; initCityView matches the stored city name against this list to take
	 * the server's CityObject.
	 */
	private List<CityObject> cityObjects = new ArrayList<CityObject>();
	private boolean hasNextPage;
	@ViewInject(R.id.titleLayout)
	private RelativeLayout titleLayout;
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;

	@ViewInject(R.id.shopCenterNameTvOne)
	private TextView shopCenterNameTvOne;
	@ViewInject(R.id.recommendCountTwo)
	private TextView recommendCountTwo;
	@ViewInject(R.id.recommendCountThree)
	private TextView recommendCountThree;
	@ViewInject(R.id.shopCenterNameTvThree)
	private TextView shopCenterNameTvThree;
	@ViewInject(R.id.shopCenterNameTvTwo)
	private TextView shopCenterNameTvTwo;
	@ViewInject(R.id.shopCenterNameImgOne)
	private ImageView shopCenterNameImgOne;
	@ViewInject(R.id.shopCenterNameImgTwo)
	private ImageView shopCenterNameImgTwo;
	@ViewInject(R.id.shopCenterNameImgThree)
	private ImageView shopCenterNameImgThree;
	@ViewInject(R.id.shoppingCenterCount)
	private TextView shoppingCenterCount;
	/**
	 * Every shopping centre loaded for the city; it is passed to ShopCenterSearchResultFragment,
	 * and its size is shown in shoppingCenterCount.
	 */
	private List<ShopCenter> shopCenterListObjects = new ArrayList<ShopCenter>();
	/**
	 * Backing list of the shop ListView; it is cleared on page 0, appended to on later pages and
	 * re-sorted by distance after each response.
	 */
	private List<Shop> shops = new ArrayList<Shop>();
	
	/**
	 * Eight icons, indexed by position within a category page; a page holds at most eight entries,
	 * so the index stays in range, and the same icons repeat on every page.
	 */
	private  int[] icoImgs = {
		      R.drawable.icon_category_1,R.drawable.icon_category_2, 
		      R.drawable.icon_category_3,R.drawable.icon_category_4,
		      R.drawable.icon_category_5,R.drawable.icon_category_6,
		      R.drawable.icon_category_7,R.drawable.icon_category_8,};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		// Binds the @ViewInject fields and @OnClick handlers whose views are in the fragment
		// layout.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitleLayoutVisibility(false);
		mBaseActivity.setHomeActivity(true);
		mBaseActivity.setSlideRightBackEnable(false);
		// ListView 头部
		listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity)
				.inflate(R.layout.fragment_home_header, null);
		// A second injection against the header, because the header is a separately inflated view
		// and its views, such as the centre tiles and the category pager, are not inside rootView.
		ViewUtils.inject(this, listHeaderView);
		listView.addHeaderView(listHeaderView);
		// Pull-down restarts from page 0; pull-up asks loadMore whether another page may exist.
		msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				refreshData();
			}
			@Override			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				loadMore();
			}
		});
		// 开启定位
		App.mLocationClient.start();
		// Fake bold draws these two labels thicker through the paint, with no bold typeface
		// needed.
		TextPaint tp1 = LingQianTv.getPaint();
		tp1.setFakeBoldText(true);
		TextPaint tp2 = MaiDanTv.getPaint();
		tp2.setFakeBoldText(true);
		// Shows the stored city name at once; initCityView overwrites it after the city list
		// arrives.
		city.setText(App.sPreferences.getCityName());
		// The first shop load is not started here: the city list callback leads to initCityView,
		// which calls refreshData.
		initCityListData();
	}

	private void refreshData() {
		// Resetting to page 0 makes the shop callback clear the list and makes initListView reload
		// the header sections.
		pageNo = 0;
		initListData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the location client that initView starts.
		App.mLocationClient.stop();
	}

	/**
	 * @function  热门类别数据
	 */
	private void initHotCategoryData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getBusinessType.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// This category request also drives the pull-to-refresh indicator,
						// alongside the shop request.
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
					}
					@Override
					public void onCancelled() {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						BusinessTypeResponse rsp = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										BusinessTypeResponse.class);
						// Clears and refills the static list in place, so references obtained
						// through getBusinessTypes see the new data.
						businessTypes.clear();
						businessTypes.addAll(rsp.getBody());
						initBusinessTypeView();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}
	/**
	 * Sizes the centre block and the two ad strips from the screen width. With a screen 1080 px
	 * wide and 10 dp equal to 30 px, the centre block is (1080 - 4*30) / 3 = 320 px tall, fitting
	 * three square tiles with four gaps, and each ad strip is (int)(1080 / 2.18) = 495 px tall.
	 */
	private void initViewHeight() {
		WindowManager wm = (WindowManager) mBaseActivity
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int shopCenterHeight = (width - UnitUtils.dip2px(mBaseActivity,
				10) * 4) / 3;
		int adItemListHeight = (int) (width / 2.18);
		LinearLayout.LayoutParams shopCenterParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, shopCenterHeight);
		LinearLayout.LayoutParams adItemListParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, adItemListHeight);
		// 10 dp on every side, the same gap that is subtracted four times in the height above.
		shopCenterParams.setMargins(UnitUtils.dip2px(mBaseActivity,
				10), UnitUtils.dip2px(mBaseActivity, 10),
				UnitUtils.dip2px(mBaseActivity, 10), UnitUtils
						.dip2px(mBaseActivity, 10));
		shopCenterLayoutView.setLayoutParams(shopCenterParams);
		adItemList.setLayoutParams(adItemListParams);
		// Both ad strips share one LayoutParams object, so they get the same height.
		ad0GList.setLayoutParams(adItemListParams);
	}
	/**
	 * Rebuilds the category pager by sorting categories into pages of eight and creating one
	 * GridView per page.
	 */
	private void initBusinessTypeView() {
		businessTypePageViews.clear();
		List<List<BusinessType>> businessTypePages = new ArrayList<List<BusinessType>>();
		List<BusinessType> businessTypeSubs = new ArrayList<BusinessType>();
		// 按类别编码 1、2、3… 的顺序分页，每页 8 个
		for (int i = 0; i < businessTypes.size(); i++) {
			// For each i, the inner loop finds the first category whose code is the text of i+1,
			// so only codes from 1 up to the list size are taken, and a duplicated code adds only
			// its first match. With codes 1 to 10, this gives pages of 8 and 2; with codes 1, 2
			// and 5 in a list of three, code 5 is dropped.
			for (int j = 0; j < businessTypes.size(); j++) {
				if (businessTypes.get(j).getCode()
						.equals(String.valueOf(i + 1))) {
					businessTypeSubs.add(businessTypes.get(j));
					if (businessTypeSubs.size() == 8) {
						businessTypePages.add(businessTypeSubs);
						businessTypeSubs = new ArrayList<BusinessType>();
					}
					// Stops at the first match, so each outer pass adds at most one item.
					break;
				}
			}
		}
		if (businessTypeSubs.size() > 0) {// 不满 8 个的最后一页
			businessTypePages.add(businessTypeSubs);
		}
		for (int i = 0; i < businessTypePages.size(); i++) {
			// Final copy, so this page's anonymous adapter and click listener keep their own page
			// list.
			final List<BusinessType> businessTypeSubLists=businessTypePages.get(i);
			GridView gridView = (GridView)LayoutInflater.from(mBaseActivity).inflate(
					R.layout.fragment_home_header_grid, null);
			gridView.setAdapter(new BaseAdapter() {
				public int getCount() {
					return businessTypeSubLists.size();
				}
				public Object getItem(int position) {
					return businessTypeSubLists.get(position);
				}
				public long getItemId(int position) {
					// Parses the code as a long; codes that reach here equal i+1, so they are
					// numeric.
					return Long.valueOf(businessTypeSubLists.get(position).getCode());
				}
				// 自定义视图
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView=LayoutInflater.from(mBaseActivity).inflate(
								R.layout.fragment_home_header_grid_subview, null);
					}
					// The tag carries the category to the click listener, which reads it back from
					// the clicked view.
					convertView.setTag(businessTypeSubLists.get(position));
					TextView text = (TextView) convertView
							.findViewById(R.id.ItemText);
					text.setText(businessTypeSubLists.get(position).getName());
					ImageView image = (ImageView) convertView
							.findViewById(R.id.ItemImage);
					// The position is the index inside this page, 0 to 7.
					image.setImageResource(icoImgs[position]);
					return convertView;
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position,
						long id) {
					//点击类别列表， 进入的是XiaoFeiSearchResultFragment
					XiaoFeiSearchResultFragment.setSelectedBusinessTypeCode(((BusinessType)(v.getTag())).getCode());
					XiaoFeiSearchResultFragment.setSelectedBusinessTypeName(((BusinessType)(v.getTag())).getName());
					CommUtil.openSingleFragmentActivity(mBaseActivity,
							XiaoFeiSearchResultFragment.class);
				}
			});
			businessTypePageViews.add(gridView);
		}
		// *****初始化小圆点
		dots = new ImageView[businessTypePages.size()];
		// initDots reads businessTypePageViews, which is filled just above, so the pages must be
		// built first.
		initDots();
		// A new adapter is set on each rebuild, over the page view list that was cleared and
		// refilled above.
		viewpagerCategory.setAdapter(new ViewPageAdapter(
				businessTypePageViews));
		viewpagerCategory.getAdapter().notifyDataSetChanged();
		// Keeps the dot row in step with the page the user swipes to.
		viewpagerCategory.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override			public void onPageSelected(int position) {
				// 设置底部小点图片
				setCurDot(position);
			}
			@Override			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		views = new ArrayList<View>();
		LinearLayout ll_dots = (LinearLayout) listHeaderView
				.findViewById(R.id.ll_dots);
		// 根据页面数判断是否显示小圆点
		if (businessTypePageViews.size() < 2) {
			// With one page or none, the dot row is hidden and the dots entries stay null.
			ll_dots.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < dots.length; i++) {
				// The dot row layout holds two dots; a further page gets one more like the first.
				if (ll_dots.getChildAt(i) == null) {
					ImageView dot = new ImageView(mBaseActivity);
					dot.setImageResource(R.drawable.dot_bg);
					ll_dots.addView(dot, new LinearLayout.LayoutParams((LinearLayout.LayoutParams) ll_dots.getChildAt(0).getLayoutParams()));
				}
				dots[i] = (ImageView) ll_dots.getChildAt(i);
				dots[i].setEnabled(true);// 都设为灰色
			}
			// Each rebuild marks the first page as selected, matching the freshly set adapter.
			currentIndex = 0;
			dots[currentIndex].setEnabled(false); // 设置为白色，即选中状态
		}
	}
	/**
	 * -- 设置当前的引导页
	 */
	private void setCurDot(int positon) {
		// Ignores positions outside the dots array and a repeat of the current page; otherwise it
		// disables the new dot and enables the old one. Swiping from page 0 to page 2 disables
		// dots[2], enables dots[0] and sets currentIndex to 2.
		if (positon < 0 || positon > dots.length - 1
				|| currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	private void initYunguoAdListData() {
	}
	/**
	 * Fetches the first six group-buy items for the featured row; only a success touches the
	 * refresh indicator.
	 */
	private void initYunguoListData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pageNo", "0");
		paramMap.put("pageSize", "6");
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getReadyOpenItems.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						YunItemListObjectResponse rsp = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										YunItemListObjectResponse.class);
						// The earlier items are dropped, so the row reflects only the latest
						// response.
						yunItemListObjects.clear();
						yunItemListObjects.addAll(rsp.getBody());
						initYunGuoListView();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * Rebuilds the featured row from scratch, inflating one view per item, with each view carrying
	 * its item as the click tag.
	 */
	private void initYunGuoListView() {
		zeroGuoLastThree.removeAllViews();
		for (YunItemListObject yunItem : yunItemListObjects) {
			RelativeLayout yunSubView = (RelativeLayout) LayoutInflater.from(mBaseActivity).inflate(
					R.layout.fragment_home_yun_item_subview, null);
			// Below the image, the remaining count is total minus attended, and the bar shows
			// attended/total rounded half-up to two decimals, then multiplied by 100. For example,
			// 50 of 200 gives 150 left and a bar of 25, and 1 of 3 gives 0.33, so 33. Both counts
			// must parse as whole numbers and the total must be non-zero for the parsing and
			// division to succeed.
			App.imageLoader.displayImage(yunItem.getThumbnailUrl(),
					(ImageView) yunSubView.findViewById(R.id.yungouImg));
			((TextView) yunSubView.findViewById(R.id.yungouName))
					.setText(yunItem.getItemName());// 商品
			((TextView) yunSubView.findViewById(R.id.attendanceNo))
					.setText(yunItem.getAttandanceNumber());// 已参与
			((TextView) yunSubView.findViewById(R.id.totalRequireNo))
					.setText(yunItem.getRequiredTotalNumber());// 总需
			((TextView) yunSubView.findViewById(R.id.balenceNo))
					.setText(String.valueOf(Integer.valueOf(yunItem
							.getRequiredTotalNumber())
							- Integer.valueOf(yunItem.getAttandanceNumber())));// 剩余
			((ProgressBar) yunSubView.findViewById(R.id.yunProgress))
					.setProgress((new BigDecimal(yunItem.getAttandanceNumber())
							.divide(new BigDecimal(yunItem
									.getRequiredTotalNumber()), 2,
									BigDecimal.ROUND_HALF_UP))
							.multiply(new BigDecimal("100")).intValue());
			// The tag lets the listener recover this item from the clicked view.
			yunSubView.setTag(yunItem);
			yunSubView.setOnClickListener(new View.OnClickListener() {
				@Override				public void onClick(View v) {
					YunItemListObject yunItem=(YunItemListObject) v.getTag();
					//点击推荐的好货，  进入的是YunGuoItemDetailFragment
					YunGuoItemDetailFragment.setYunItemListObject(yunItem);
					CommUtil.openSingleFragmentActivity(mBaseActivity,
							YunGuoItemDetailFragment.class);
				}
			});
			zeroGuoLastThree.addView(yunSubView);
		}
	}
	/**
	 * 列表数据
	 */
	private void initListData() {
		// Requests one page of nearby shops for the current location; the city and district are
		// sent only when one is chosen.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("latitude", CommUtil.getLatitude());
		paramMap.put("longitude", CommUtil.getLongitude());
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		if (selectCityObject != null) {
			paramMap.put("cityCode", selectCityObject.getCityCode());
		}
		if (selectDistrictObject != null) {
			paramMap.put("district", selectDistrictObject.getCode());
		}

		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getNearShops.html",
				paramMap,
				new RequestCallBack<String>() {
					@Override public void onStart() {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
					}
					@Override public void onCancelled() {
						msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
					}
					@Override public
					void onSuccess(ResponseInfo<String> responseInfo) {
						// pageNo shows which gesture started this request, so the matching
						// indicator is the one finished.
						if (pageNo == 0) {
							msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else {
							msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						ShopListResponse rsp = JsonUtils
								.parseJsonStrToObject(
										responseInfo.result,
										ShopListResponse.class);
						// The response body is read without a null check, so a success must carry
						// one.
						hasNextPage = rsp.getBody().isHasNext();
						if (pageNo == 0) {
							shops.clear();// 下拉刷新时要清空数据。
						}
						shops.addAll(rsp.getBody().getData());
						// Sorting and the header reloads happen in initListView.
						initListView();
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						if (pageNo == 0) {
							msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						} else {
							msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							// A failed load-more rolls the page back, so the next pull-up asks for
							// the same page again.
							pageNo--;
						}
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}
	/**
	 * Requests the next page only when the list holds a full page for every page so far. If the
	 * page size were 10 and pageNo 0, 10 shops lead to a request for page 1, while 7 shops mean
	 * the last page was short, and the pull-up ends with a toast. COMMON_PAGE_SIZE must parse as
	 * an integer.
	 */
	private void loadMore() {
		if (shops.size() >= Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE) * (pageNo + 1)) {// 表示可能有更多数据
			pageNo++;
			initListData();
		} else {
			ToastUtils.toast(mBaseActivity, "没有更多数据");
			msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
		}
	}
	private void initListView() {
		// All loaded shops, not just the new page, are re-sorted ascending by distance, so later
		// pages merge into the order; each distance must parse as a BigDecimal.
		Collections.sort(shops, new Comparator<Shop>() {
			@Override
			public int compare(Shop shop, Shop t1) {
				return new BigDecimal(shop.getDistance())
						.compareTo(new BigDecimal(t1.getDistance()));
			}
		});
		// The adapter and its listeners are set up once; later responses only notify it.
		if (shopsAdapter == null) {
			shopsAdapter = new ShopsAdapter(mBaseActivity, shops);
			listView.setAdapter(shopsAdapter);
			listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> parent, View view,
														  int position, long id) {
							// 列表有头部，位置减一
							if(position < 1){
								return;
							}
							ShopDetailFragment.setShop(shops.get(position-1));
							CommUtil.openSingleFragmentActivity(mBaseActivity,ShopDetailFragment.class);
						}
					});			listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
		}
		// Only a page-0 load rebuilds the header, fetching layout sizes, both ad strips,
		// categories, featured items and shopping centres again.
		if (pageNo == 0) {
			initViewHeight();
			CommUtil.initAdListData(mBaseActivity, "1", adItemList);
			initHotCategoryData();
			CommUtil.initAdListData(mBaseActivity, "2", ad0GList);
			initYunguoListData();
			initShopCenterData();
			getAllShopCentersData();
		}
		// Runs after the sort, so the list redraws in distance order.
		shopsAdapter.notifyDataSetChanged();
	}
	/**
	 * Loads the top shopping centres near the current location for the selected city, then fills
	 * the tiles.
	 */
	private void initShopCenterData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("latitude", CommUtil.getLatitude());
		paramMap.put("longitude", CommUtil.getLongitude());
		paramMap.put("city", selectCityObject.getCityCode());
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getTop3ShopCenters.html",
				paramMap, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ShopCenterResponse rsp = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										ShopCenterResponse.class);
						// Static list refilled in place; the tile click handlers read it.
						ShopCentersTop.clear();
						ShopCentersTop.addAll(rsp.getBody());
						initShopCentersView();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * Loads the shopping centres for the selected city using the shop list's pageNo; from
	 * initListView it runs only when pageNo is 0.
	 */
	public void getAllShopCentersData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("latitude", CommUtil.getLatitude());
		paramMap.put("longitude", CommUtil.getLongitude());
		paramMap.put("pageNo", String.valueOf(pageNo));
		paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		paramMap.put("city", selectCityObject.getCityCode());
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopCenters.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ShopCenterListResponse rep = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										ShopCenterListResponse.class);
						// Page 0 replaces the list; any other page appends to it.
						if (pageNo == 0) {
							shopCenterListObjects.clear();
						}
						if (rep.getBody() != null) {
							shopCenterListObjects.addAll(rep.getBody()
									.getData());
							// The count is the size of the loaded list, not a separate total from
							// the response.
							shoppingCenterCount.setText("全部"
									+ shopCenterListObjects.size() + "家");
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * Fills up to three tiles by index, ignoring any extra entries; with fewer entries, the unused
	 * tiles keep whatever they showed before. The first tile shows no offer count.
	 */
	private void initShopCentersView() {
		if (ShopCentersTop.size() != 0) {
			for (int i = 0; i < ShopCentersTop.size(); i++) {
				final ShopCenter shopCenter = ShopCentersTop.get(i);
				if (i == 0) {
					shopCenterNameTvOne.setText(shopCenter.getMallName());
					App.bitmapUtils.display(shopCenterNameImgOne,
							shopCenter.getThumbnailUrl());
					shopCenterNameImgOne
					.setScaleType(ImageView.ScaleType.CENTER);
				} else if (i == 1) {
					shopCenterNameTvTwo.setText(shopCenter.getMallName());
					recommendCountTwo.setText(shopCenter.getTotalShops()
							+ "家优惠");
					App.bitmapUtils.display(shopCenterNameImgTwo,
							shopCenter.getThumbnailUrl());
					shopCenterNameImgTwo
					.setScaleType(ImageView.ScaleType.CENTER);
				} else if (i == 2) {
					shopCenterNameTvThree.setText(shopCenter.getMallName());
					recommendCountThree.setText(shopCenter.getTotalShops()
							+ "家优惠");
					App.bitmapUtils.display(shopCenterNameImgThree,
							shopCenter.getThumbnailUrl());
					shopCenterNameImgThree
					.setScaleType(ImageView.ScaleType.CENTER);
				}
			}
		}
	}
	/**
	 * Opens the full centre list only after the top centres have loaded, passing the city code and
	 * the loaded centre list.
	 */
	@OnClick(R.id.shoppingCenterLayout)
	public void shoppingCenterLayoutClick(View view) {
		if (ShopCentersTop.size() != 0) {
			ShopCenterSearchResultFragment.setCityCode(selectCityObject.getCityCode());
			ShopCenterSearchResultFragment.setShopCenters(shopCenterListObjects);
			CommUtil.openSingleFragmentActivity(mBaseActivity,ShopCenterSearchResultFragment.class);
		}
	}
	/**
	 * This handler and the next two each check that their index exists in ShopCentersTop, then
	 * hand that centre plus the current city and district to the detail fragment.
	 */
	@OnClick(R.id.recommendCenterLayoutOne)
	public void recommendCenterLayoutOneClick(View view) {
		if (ShopCentersTop.size() != 0) {
			ShopCenterDetailFragment.setShopCenter(ShopCentersTop.get(0));
			ShopCenterDetailFragment.setCityShopCenter(selectCityObject);
			ShopCenterDetailFragment.setDistrictShopCenter(selectDistrictObject);
			CommUtil.openSingleFragmentActivity(mBaseActivity,ShopCenterDetailFragment.class);
		}
	}
	@OnClick(R.id.recommendCenterLayoutTwo)
	public void recommendCenterLayoutTwoClick(View view) {
		if (ShopCentersTop.size() > 1) {
			ShopCenterDetailFragment.setShopCenter(ShopCentersTop.get(1));
			ShopCenterDetailFragment.setCityShopCenter(selectCityObject);
			ShopCenterDetailFragment.setDistrictShopCenter(selectDistrictObject);
			CommUtil.openSingleFragmentActivity(mBaseActivity,ShopCenterDetailFragment.class);
		}
	}
	@OnClick(R.id.recommendCenterLayoutThree)
	public void recommendCenterLayoutThreeClick(View view) {
		if (ShopCentersTop.size() > 2) {
			ShopCenterDetailFragment.setShopCenter(ShopCentersTop.get(2));
			ShopCenterDetailFragment.setCityShopCenter(selectCityObject);
			ShopCenterDetailFragment.setDistrictShopCenter(selectDistrictObject);
			CommUtil.openSingleFragmentActivity(mBaseActivity,ShopCenterDetailFragment.class);
		}
	}
	@OnClick(R.id.homeShareBtn)
	public void homeShareBtnClick(View view) {
		CommUtil.openSingleFragmentActivity(mBaseActivity,WeDeShareFragment.class);
	}
	/**
	 * This handler and the next two switch MainTabActivity tabs by index, using getInstance
	 * without a null check, so that activity must already exist.
	 */
	@OnClick(R.id.jumpYunGou)
	public void jumpYunGouClick(View view) {
		MainTabActivity.getInstance().setCurrentTab(2);
	}
	@OnClick(R.id.jumpLingQiang)
	public void jumpLingQiangClick(View view) {
		MainTabActivity.getInstance().setCurrentTab(3);
	}
	@OnClick(R.id.jumpYunguo)
	public void jumpYunguoClick(View view) {
		MainTabActivity.getInstance().setCurrentTab(1);
	}
	@OnClick(R.id.mSearchBtn)
	public void mSearchBtnClick(View view) {
		CommUtil.openSingleFragmentActivity(mBaseActivity,//点击搜索按钮，进入的是XiaoFeiSearchFragment
				XiaoFeiSearchFragment.class);
	}
	/**
	 * Tapping the panel itself closes it.
	 */
	@OnClick(R.id.cityLayout)
	public void cityLayoutClick(View view) {
		cityLayout.setVisibility(View.GONE);
	}
	/**
	 * Registers a listener with CityChooseFragment, opens it and closes the district panel. On a
	 * pick, the picked city becomes the selection, the district filter is cleared and both stored
	 * city names get the picked name.
	 */
	@OnClick(R.id.changeCityBtn)
	public void changeCityBtnClick(View view) {
		CityChooseFragment.addOnCitySelectedListener(new CityChooseFragment.onCitySelectedListener(){
			@Override public void onCitySelected(CityObject cityObject) {
				selectCityObject =cityObject;
				selectDistrictObject = null;
				App.sPreferences.setLastCityName(selectCityObject.getCityName());
				App.sPreferences.setCityName(selectCityObject.getCityName());
				// With both names just set to the same value, initCityChooseView shows no prompt
				// and goes straight to initCityView, which matches the name against the city list
				// and reloads the districts.
				if(App.sPreferences.getCityName()!=null){
					initCityChooseView();
				}else{
					initCityView();
				}
				refreshData();
			}
		});
		CommUtil.openSingleFragmentActivity(mBaseActivity,CityChooseFragment.class);
		cityLayout.setVisibility(View.GONE);
	}
	/**
	 * Toggles the district panel; on opening, districts are fetched only when none are loaded.
	 */
	@OnClick(R.id.cityCurLayout)
	public void cityCurLayoutClick(View view) {
		if (cityLayout.getVisibility() == View.GONE) {
			cityLayout.setVisibility(View.VISIBLE);
			if (districtObjects.isEmpty()) {
				initCityEreaData();
			}
		} else {
			cityLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Loads the districts of the selected city; a null body leaves the old list and grid in place.
	 */
	private void initCityEreaData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cityCode", selectCityObject.getCityCode());
		ServiceHelper.send(mBaseActivity,
				"http://203.0.113.10/rest/getDistrictByCityCode.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DistrictObjectResponse rsp = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										DistrictObjectResponse.class);
						if (rsp.getBody() != null) {
							// Replaces the static reference, so lists obtained earlier from
							// getDistrictObjects keep the old districts.
							districtObjects = rsp.getBody();
							initDistrctView();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * Binds the district grid to the static districtObjects; each district response calls this
	 * again with a fresh adapter.
	 */
	private void initDistrctView() {
		distictLayout.setAdapter(new BaseAdapter() {
			public int getCount() {
				return districtObjects.size();
			}
			public Object getItem(int position) {
				return districtObjects.get(position);
			}
			public long getItemId(int position) {
				return Long.valueOf(districtObjects.get(position).getCode());
			}
			// 自定义视图
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mBaseActivity).inflate(
							R.layout.fragment_xiaofei_district_hot_item, null);
				}
				convertView.setTag(districtObjects.get(position));
				// The item layout's root must be a TextView, because the recycled view is cast
				// directly.
				TextView text = (TextView) convertView;
				text.setText(districtObjects.get(position).getName());
				return convertView;
			}
		});
		distictLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// Picking a district reloads the list from page 0 and narrows later list requests to
				// that district.
				selectDistrictObject = (DistrictObject) v.getTag();
				cityLayout.setVisibility(View.GONE);
				city.setText(selectDistrictObject.getName());
				refreshData();
			}
		});
	}
	/**
	 * Loads the city list once, from initView. A success leads into the city resolution chain even
	 * when the body is null, keeping the previous cities; on failure, nothing further runs from
	 * here.
	 */
	private void initCityListData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getCities.html", paramMap,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CityObjectResponce rsp = JsonUtils
								.parseJsonStrToObject(responseInfo.result,
										CityObjectResponce.class);
						if (rsp.getBody() != null) {
							cityObjects.clear();
							cityObjects.addAll(rsp.getBody());
						}
						// A stored city name means a city was chosen before, so it is compared
						// with the last city; otherwise initCityView uses the default city.
						if(App.sPreferences.getCityName()!=null){
							initCityChooseView();
						}else{
							initCityView();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * When a last city name is stored and differs from the current one, the header shows the last
	 * name, the selection follows the current stored city, and a two-button alert asks which to
	 * keep. The first listener makes the last city current again; the second records the current
	 * city as last. Either way the two names then agree and initCityView runs; with no difference,
	 * it runs at once.
	 */
	private void initCityChooseView() {
		if(App.sPreferences.getLastCityName()!=null&&!App.sPreferences.getCityName().equals(App.sPreferences.getLastCityName())){
			city.setText(App.sPreferences.getLastCityName());
			selectCityObject=new CityObject(App.sPreferences.getCityName(),App.sPreferences.getCityCode());
			CommUtil.showTwoSelectAlert(mBaseActivity, "检测到您当前所在城市已改变 \n 是否定位到当前城市", "取消", "确定",				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.sPreferences.setCityName(App.sPreferences.getLastCityName());
					App.sPreferences.setCityCode(App.sPreferences.getLastCityCode());
					initCityView();
				}
			},new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.sPreferences.setLastCityName(App.sPreferences.getCityName());
					App.sPreferences.setLastCityCode(App.sPreferences.getCityCode());
					initCityView();
				}
			});
		}else{
			initCityView();
		}
	}
	/**
	 * Resolves the city to show, then loads its districts and shops. A non-empty stored name
	 * overrides the default; the selection is built from the stored name and code, then replaced
	 * by the server's CityObject whose name matches ignoring case, and with no match the stored
	 * code is kept.
	 */
	private void initCityView() {
		String cityName = selectCityObject.getCityName();
		if (StringUtil.isNotEmpty(App.sPreferences.getCityName())) {
			cityName = App.sPreferences.getCityName();
			selectCityObject=new CityObject(App.sPreferences.getCityName(),App.sPreferences.getCityCode());
			for(CityObject co:cityObjects){ 
				if(cityName.equalsIgnoreCase(co.getCityName())){
					cityName=App.sPreferences.getCityName();
					selectCityObject=co;
					break; }
			
			}
			
		}
		// Districts are fetched for the resolved city, and refreshData starts the first shop load
		// and, through it, the header sections.
		initCityEreaData();
		city.setText(cityName);
		currentCity.setText("所在城市："+cityName);
		refreshData();
	}
	/**
	 * These getters return the static lists themselves; businessTypes is refilled in place, while
	 * districtObjects is replaced on each district response.
	 */
	public static List<BusinessType> getBusinessTypes() {
		return businessTypes;
	}
	public static List<DistrictObject> getDistrictObjects() {
		return districtObjects;
	}
	public static HomeFragment getInstance() {
		return instance;
	}
}
