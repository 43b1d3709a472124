/*
 * Shows a paged, filterable list of shopping centers fetched from a remote service, with a
 * drop-down for district and business area and another for category. Each filter click updates one
 * of the filter fields, hides the open drop-down and calls refreshData, which resets to page zero
 * and reissues the search. Pull-to-refresh and load-more go through the same request; the callback
 * tells them apart by pageNo. The result list, city code and district name are static, so they
 * outlive a single fragment instance, and other screens set them through the static setters.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopCenterAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.DistrictObject;
import com.selbevik.ihg.entity.ShopCenter;
import com.selbevik.ihg.entity.ShopCenterListResponse;
import com.selbevik.ihg.entity.ZoomObject;
import com.selbevik.ihg.entity.ZoomObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//搜索结果界面
public class ShopCenterSearchResultFragment extends BaseFragment {
    /**
     * Static so results survive fragment recreation: initView only triggers a fetch when this list
     * is empty, otherwise it redraws what is already here.
     */
    private static List<ShopCenter> shopCenterListObjects = new ArrayList<>();
    private static List<BusinessType> businessTypes = new ArrayList<>();
    private static List<DistrictObject> districtObjects = new ArrayList<>();

    @ViewInject(R.id.categoryLayout)
    private LinearLayout categoryLayout;
    @ViewInject(R.id.cityLayout)
    private LinearLayout cityLayout;
    @ViewInject(R.id.distictListView)
    private ListView distictListView;
    @ViewInject(R.id.busEreaListView)
    private ListView busEreaListView;
    @ViewInject(R.id.categoryListView)
    private ListView categoryListView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.emptyText)
    private TextView emptyText;

    @ViewInject(R.id.currentCity)
    private EditText currentCity;

    @ViewInject(R.id.locationBtn)
    private Button locationBtn;
    @ViewInject(R.id.categoryBtn)
    private Button categoryBtn;

    /**
     * Set in onCreate and returned by getInstance; it holds the most recently created fragment.
     */
    private static ShopCenterSearchResultFragment instance;
    /**
     * Supplied from outside through setCityCode and sent as the "city" parameter when non-empty.
     */
    private static String cityCode;
    /**
     * Remembered when a district is picked so the location button can show it again if the "all"
     * business-area row is chosen afterwards.
     */
    private static String districtName;
    private ShopCenterAdapter shopCenterAdapter;
    /**
     * Empty string and null both mean no filter, because getSearchShopCenters only adds these
     * parameters when StringUtil.isNotEmpty passes.
     */
    private String districtCode;
    private String categoryId;
    private String zoomCode;

    /**
     * Taken from the last successful response; false when the body is missing, which makes
     * load-more finish with DONE without a request.
     */
    private boolean hasNextPage;
    /**
     * Zero-based page sent to the server; 0 also tells the callbacks that the request was a
     * refresh rather than a load-more.
     */
    private int pageNo = 0;

    /**
     * Business areas of the selected district, replaced on each successful getBusEreaListData
     * response.
     */
    private List<ZoomObject> zoomObjects = new ArrayList<>();
    private List<ZoomObject> categoryObjects = new ArrayList<>();
    /**
     * Code given to the synthetic "all" row added to each drop-down; clicking a row with this code
     * clears the matching filter instead of setting it.
     */
    private static final String ALL_IND = "-100";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    protected View _onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopcenter_search_result, container, false);
        ViewUtils.inject(this, rootView);//注解
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
       mBaseActivity.setTitle("购物中心专场");
        //下拉刷新控件的监听
        msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With no further pages the footer is closed at once so the spinner does not hang.
                if (hasNextPage) {
                    loadMore();
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
                }
            }
        });

        if (shopCenterListObjects.size() == 0) {
            refreshData();
        } else {
            initShopCenterListView();
        }

        // Cleared before refilling so the "all" row appended in initDistrictView is not duplicated
        // when the view is rebuilt.
        districtObjects.clear();
        districtObjects.addAll(HomeFragment.getDistrictObjects());

        categoryBtn.setText("全部类别");
        initDistrictView();
        initCategory();
    }

    private void initListView() {

    }

    /**
     * Every filter change lands here, so new filters always start again at page zero and the list
     * is replaced rather than appended to.
     */
    private void refreshData() {
        pageNo = 0;
        getSearchShopCenters();
    }

    /**
     * Builds the query from location, paging and whichever filters are set, then posts it; the
     * callbacks settle the pull-to-refresh state and merge the page into the static list.
     */
    public void getSearchShopCenters() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("latitude",CommUtil.getLatitude());
        paramMap.put("longitude",CommUtil.getLongitude());
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        if (StringUtil.isNotEmpty(cityCode)) {
            paramMap.put("city", cityCode);
        }

        if (StringUtil.isNotEmpty(categoryId)) {
            paramMap.put("categoryId", categoryId);
        }
        if (StringUtil.isNotEmpty(districtCode)) {
            paramMap.put("district", districtCode);
        }
        if (StringUtil.isNotEmpty(zoomCode)) {
            paramMap.put("area", zoomCode);
        }
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopCenters.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // pageNo still holds the requested page here, so 0 means the header spinner is
                // finished and anything else the footer.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                ShopCenterListResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopCenterListResponse.class);
                hasNextPage = rsp.getBody() != null && rsp.getBody().isHasNext();
                // A first page replaces the list; later pages append, e.g. page 0 with 10 items
                // then page 1 with 10 leaves 20 rows.
                if (pageNo == 0)
                    shopCenterListObjects.clear();
                if (rsp.getBody() != null) {
                    shopCenterListObjects.addAll(rsp.getBody().getData());
                }
                initShopCenterListView();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Rolls back the increment made in loadMore so the next load-more asks for the
                    // same page again: a failed page 2 sets pageNo to 1, and the retry asks for 2.
                    pageNo--;
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Advances the page before the request; onFailure undoes this if the request fails.
     */
    private void loadMore() {
        pageNo++;
        getSearchShopCenters();
    }

    /**
     * Safe to call repeatedly: the adapter is made once over the current static list and later
     * calls only notify it of changes.
     */
    private void initShopCenterListView() {
      
        if (shopCenterAdapter == null) {
            shopCenterAdapter = new ShopCenterAdapter(mBaseActivity, shopCenterListObjects);
            listView.setAdapter(shopCenterAdapter);
            listView.setEmptyView(emptyText);
        }
        // The click position indexes the static list directly, so the adapter must show that list
        // in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               
                // The detail screen receives the item through a static setter before it is opened,
                // so the setter must run first.
                ShopCenterDetailFragment.setShopCenter(shopCenterListObjects.get(position));
                CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterDetailFragment.class);
            }
        });
        shopCenterAdapter.notifyDataSetChanged();
    }

    /**
     * 行政区域下拉框
     */
    private void initDistrictView() {
        // The "all" row is appended, then the list is sorted by code as strings; '-' sorts before
        // digits, so it comes before any code that begins with a digit.
        districtObjects.add(new DistrictObject("附近", ALL_IND));
        Collections.sort(districtObjects, new Comparator<DistrictObject>() {
            @Override
            public int compare(DistrictObject lhs, DistrictObject rhs) {
                return lhs.getCode().compareTo(rhs.getCode());
            }
        });
        distictListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return districtObjects.size();
            }

            @Override
            public Object getItem(int position) {
                return districtObjects.get(position);
            }

            @Override
            public long getItemId(int position) {

                // Ids are not used; the click handlers look items up by position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled; only the text is rebound for each position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
                itemName.setText(districtObjects.get(position).getName());
                return convertView;
            }
        });

        distictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "all" clears both district and business area and searches at once;
                // choosing a real district only loads its business areas, and the search waits for
                // a business-area pick.
                if (ALL_IND.equalsIgnoreCase(districtObjects.get(position).getCode())) {
                    districtCode = "";
                    zoomCode = "";
                    locationBtn.setText("附近");
                    refreshData();
                    hideCityCategoryLayout();
                } else {
                    districtCode = districtObjects.get(position).getCode();
                    districtName = districtObjects.get(position).getName();
                    getBusEreaListData();
                }

            }
        });
    }

    private void getBusEreaListData() {
        HashMap<String, String> paramMap = new HashMap<>();
        // The selected district code is sent under the "cityCode" key of this request.
        paramMap.put("cityCode", districtCode);//行政区域

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getDistrictByCityCode.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ZoomObjectResponce rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ZoomObjectResponce.class);
                // Cleared before refilling so the list holds only the newly chosen district's
                // areas plus one "all" row added by initZoomListView.
                zoomObjects.clear();
                if (rsp.getBody() != null) {
                    zoomObjects.addAll(rsp.getBody());

                }
                initZoomListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 商圈下拉框
     */
    private void initZoomListView() {

        // Added after the fetched areas and sorted with them by code, the same way as the district
        // list.
        zoomObjects.add(new ZoomObject("全部类别", ALL_IND));

        Collections.sort(zoomObjects, new Comparator<ZoomObject>() {
            @Override
            public int compare(ZoomObject lhs, ZoomObject rhs) {
                return lhs.getCode().compareTo(rhs.getCode());
            }
        });
        busEreaListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return zoomObjects.size();
            }

            @Override
            public Object getItem(int position) {
                return zoomObjects.get(position);
            }

            @Override
            public long getItemId(int position) {

                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
                itemName.setText(zoomObjects.get(position).getName());
                return convertView;
            }
        });
        busEreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "all" keeps the district filter and drops only the area filter, so the
                // button falls back to the stored district name.
                if (ALL_IND.equalsIgnoreCase(zoomObjects.get(position).getCode())) {
                    //如果点击了全部类别，那么将LocationBtn显示成行政区域名称
                    zoomCode = "";
                    locationBtn.setText(districtName);
                } else {
                    zoomCode = zoomObjects.get(position).getCode();
                    locationBtn.setText(zoomObjects.get(position).getName());
                }
                // The panel is hidden first, then the search is restarted at page zero with the
                // new area.
                hideCityCategoryLayout();
                refreshData();
            }
        });
    }

    /**
     * 类别下拉框
     */
    private void initCategory() {

        // The request has no parameters; it runs asynchronously, so the "all" row, sort and
        // adapter below are normally set before the callback fires.
        HashMap<String, String> paramMap = new HashMap<>();
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopCenterCategorys.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Entries are read under keys "1" to the map's size, each becoming a row whose
                // code is that key; e.g. a body of {"1":"A","2":"B"} adds (A,"1") then (B,"2").
                // They are appended after the earlier sort, so they stay in key order after the
                // "all" row.
                Map<String, String> map = JsonUtils.getJsonByKey(responseInfo.result, "body");
                for (int i = 0; i < map.size(); i++) {
                    String key = map.get("" + (i + 1));
                    ZoomObject zoomObject = new ZoomObject(key, "" + (i + 1));
                    categoryObjects.add(zoomObject);
                }
                ((BaseAdapter) categoryListView.getAdapter()).notifyDataSetChanged();


            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {

            }
        });

        // Seeds the list so the drop-down shows the "all" row even before or without the category
        // response.
        categoryObjects.add(new ZoomObject("全部类别", ALL_IND));

        Collections.sort(categoryObjects, new Comparator<ZoomObject>() {
            @Override
            public int compare(ZoomObject lhs, ZoomObject rhs) {
                return lhs.getCode().compareTo(rhs.getCode());
            }
        });
        categoryListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return categoryObjects.size();
            }

            @Override
            public Object getItem(int position) {
                return categoryObjects.get(position);
            }

            @Override
            public long getItemId(int position) {

                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
                itemName.setText(categoryObjects.get(position).getName());
                return convertView;
            }
        });

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "all" clears the category filter and restores the default button text; any other
                // row uses its numeric key as categoryId.
                if (ALL_IND.equalsIgnoreCase(categoryObjects.get(position).getCode())) {
                    categoryId = "";
                    categoryBtn.setText("全部类别");
                } else {
                    categoryId = categoryObjects.get(position).getCode();
                    categoryBtn.setText(categoryObjects.get(position).getName());
                }
                hideCityCategoryLayout();
                refreshData();
            }
        });
    }

    /**
     * The two drop-down panels toggle independently but never stay open together: opening one
     * always hides the other.
     */
    @OnClick(R.id.locationBtn)
    public void locationBtnClick(View v) {
        // isShown is also false when an ancestor is hidden, so in that case this opens the panel.
        if (cityLayout.isShown()) {
            cityLayout.setVisibility(View.GONE);
        } else {
            cityLayout.setVisibility(View.VISIBLE);
        }
        categoryLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.categoryBtn)
    public void categoryBtnClick(View v) {
        if (categoryLayout.isShown()) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
        cityLayout.setVisibility(View.GONE);
    }

    /**
     * Tapping the dim area around either panel closes both without changing any filter.
     */
    @OnClick(R.id.cityLayoutMask)
    public void cityLayoutMaskClick(View v) {
        hideCityCategoryLayout();
    }

    @OnClick(R.id.categoryLayoutMask)
    public void categoryLayoutMaskClick(View v) {
        hideCityCategoryLayout();
    }

    private void hideCityCategoryLayout() {
        cityLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Takes effect on the next search, since getSearchShopCenters reads the field each time it
     * builds the query.
     */
    public static void setCityCode(String cityCode) {
        ShopCenterSearchResultFragment.cityCode = cityCode;

    }

    /**
     * Replaces the static list reference; an adapter that already exists keeps the list it was
     * built with, while initView on a new view uses this one.
     */
    public static void setShopCenters(List<ShopCenter> shopCenterListObjects) {
        ShopCenterSearchResultFragment.shopCenterListObjects = shopCenterListObjects;
    }


    public static ShopCenterSearchResultFragment getInstance() {
        return instance;
    }



}
