/*
 * Shows a paged list of shops from a search request whose filters (keyword, category code,
 * district, area and city) live in fields of this fragment. Several of those fields are static and
 * are set through the static setters before the view is built, since initView reads them and fires
 * the first search at once. Pull-to-refresh resets to page 0 and replaces the list, while
 * load-more steps the page and appends. Picking a district fetches its areas, and picking an area,
 * a category or the 附近 row clears the keyword where the handler does so, closes the drop-down
 * panels and searches again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopsAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.DistrictObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopResponse;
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

public class XiaoFeiSearchResultFragment extends BaseFragment {

    /**
     * Code given to the extra first row of the district and area lists to mark "no filter". Under
     * String compareTo '-' sorts before any digit, so this row lands ahead of codes that begin
     * with a digit.
     */
    private static final String ALL_IND = "-100";
    @ViewInject(R.id.distictLayout)
    private LinearLayout distictLayout;
    @ViewInject(R.id.distictListView)
    private ListView distictListView;
    @ViewInject(R.id.busEreaListView)
    private ListView busEreaListView;
    @ViewInject(R.id.categoryListView)
    private ListView categoryListView;
    @ViewInject(R.id.currentCity)
    private EditText currentCity;
    /**
     * The same list object goes to ShopsAdapter and is only cleared and appended in place, never
     * reassigned, so one adapter serves every page.
     */
    private List<Shop> shopItemListObjects = new ArrayList<Shop>();
    private List<String> hotSearchTexts;
    @ViewInject(R.id.listView)
    private ListView listView;
    private ShopsAdapter shopsAdapter;
    /**
     * Page index sent as currentSize: 0 means a fresh search that clears the list, and each
     * load-more adds one (0, 1, 2, …).
     */
    private int pageNo = 0;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    private LinearLayout listHeaderView;
    private static XiaoFeiSearchResultFragment instance;
    @ViewInject(R.id.emptyText)
    private TextView emptyText;
    @ViewInject(R.id.categoryBtn)
    private Button categoryBtn;
    @ViewInject(R.id.locationBtn)
    private Button locationBtn;
    @ViewInject(R.id.categoryLayout)
    private LinearLayout categoryLayout;
    @ViewInject(R.id.cityLayout)
    private LinearLayout cityLayout;
    @ViewInject(R.id.searchfailLayout)
    private RelativeLayout searchfailLayout;
    /**
     * Static, so a value set through a setter or chosen in an earlier instance carries over to
     * every later instance of this fragment.
     */
    private static String selectedBusinessTypeCode;
    /**
     * Label shown on the category button until a setter or a category click changes it.
     * getSearchShops also compares it with 全部分类 before it sends a category.
     */
    private static String selectedBusinessTypeName = "类别";
    private static String search;
    private static String districtCode;
    private static String districtName;
    /**
     * Refilled from HomeFragment in each initView, then sorted and extended in place by the list
     * builders below.
     */
    private static List<BusinessType> businessTypes = new ArrayList<>();
    private static List<DistrictObject> districtObjects = new ArrayList<>();
    /**
     * Areas of the district last picked, rebuilt by each area fetch.
     */
    private List<ZoomObject> zoomObjects = new ArrayList<>();
    /**
     * An empty or null value means no area filter is sent.
     */
    private String zoomCode;
    private String cityCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the latest instance for getInstance; it is replaced each time a new
        // instance is created.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_xiaofei_search_result,
                container, false);
        // Must run before initView, because the @ViewInject fields stay null until the injection
        // has bound them to views in rootView.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The title appends the current keyword, or nothing when there is none.
        mBaseActivity.setTitle("商铺搜索 "+(StringUtil.isNotEmpty(search)?search:""));
        msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                loadMore();
            }
        });

        // Clearing before copying keeps repeated initView calls from stacking earlier copies.
        // initDistrictView then adds its own row to this list.
        businessTypes.clear();
        businessTypes.addAll(HomeFragment.getBusinessTypes());
        districtObjects.clear();
        districtObjects.addAll(HomeFragment.getDistrictObjects());

        categoryBtn.setText(selectedBusinessTypeName);

        // The first search runs with whatever filters the static setters left, before the filter
        // lists are even built.
        refreshData();
        initDistrictView();
        initCategory();
    }

    /**
     * Page 0 tells the response handler to stop the refresh spinner and to replace, not append,
     * the results.
     */
    private void refreshData() {
        pageNo = 0;
        getSearchShops();
    }

    private void getSearchShops() {
        // Hidden before each request so a failure view from an earlier search doesn't linger over
        // new results.
        searchfailLayout.setVisibility(View.GONE);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("latitude", CommUtil.getLatitude());
        paramMap.put("longitude", CommUtil.getLongitude());
        paramMap.put("currentSize", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        // The category is sent only when a code is set and the stored label is not 全部分类. Picking
        // 全部分类 in the list sets the code to "", which the first test already drops.
        if (StringUtil.isNotEmpty(selectedBusinessTypeCode) && !selectedBusinessTypeName.equals("全部分类")) {
            paramMap.put("businessType", selectedBusinessTypeCode);
        }
        if (StringUtil.isNotEmpty(search)){
            paramMap.put("keyword",search);
        }
        // Area and district are both sent when set. Picking a district alone doesn't search; the
        // search runs only after an area or the 附近 row is chosen.
        if (StringUtil.isNotEmpty(zoomCode)){
            paramMap.put("area",zoomCode);
        }
        if (StringUtil.isNotEmpty(districtCode)){
            paramMap.put("district",districtCode);
        }
        if (StringUtil.isNotEmpty(cityCode)) {
            paramMap.put("cityCode",cityCode);
        }
        ServiceHelper.send(mBaseActivity, "http://203.0.113.1/rest/searchShop.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Reads pageNo when the response arrives to decide which spinner to stop, so it
                // relies on no other page change in between.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                ShopResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopResponse.class);
                if (pageNo == 0) {
                    shopItemListObjects.clear();
                }
                // When the body is null, nothing is added and the empty-result view stays
                // hidden; only a non-null body with no shops in total shows it.
                if (rep.getBody() != null) {
                    shopItemListObjects.addAll(rep.getBody().getData());
                    // Tests the whole list, not this page. For example, a load-more page with no
                    // shops after 20 earlier shops leaves the failure view hidden.
                    if (shopItemListObjects.size() > 0) {
                        // Runs on every response that has shops, and it builds the adapter only
                        // the first time.
                        initShopListView();
                    } else {
                        searchfailLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Also redraws when a refresh cleared the list but found nothing, so old rows
                // vanish.
                if (shopsAdapter != null) {
                    shopsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed load-more gives its page back, so the next load-more asks for it again.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
            }
        });
    }

    /**
     * Paired with the step back in onFailure, so a failed page is asked for again on the next
     * pull.
     */
    private void loadMore() {
        pageNo++;
        getSearchShops();
    }

    private void initShopListView() {
        // Later calls only set the click listener again and notify the existing adapter.
        if (shopsAdapter == null) {
            shopsAdapter = new ShopsAdapter(mBaseActivity, shopItemListObjects);
            listView.setAdapter(shopsAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes shopItemListObjects directly. The shop is passed through a
                // static setter, so it must be set before the detail screen opens.
                ShopDetailFragment.setShop(shopItemListObjects.get(i));
                CommUtil.openSingleFragmentActivity(mBaseActivity, ShopDetailFragment.class);
            }
        });
        shopsAdapter.notifyDataSetChanged();
    }

    private void initDistrictView() {
        // Adds the 附近 row before sorting, so it is sorted with the real districts and normally
        // comes first (see ALL_IND).
        districtObjects.add(new DistrictObject("附近", ALL_IND));
        Collections.sort(districtObjects, new Comparator<DistrictObject>() {
            @Override
            public int compare(DistrictObject districtObject, DistrictObject t1) {
                return districtObject.getCode().compareTo(t1.getCode());
            }
        });
        distictListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return districtObjects.size();
            }

            @Override
            public Object getItem(int i) {
                return districtObjects.get(i);
            }

            @Override
            public long getItemId(int i) {
                // All ids are 0. The click handlers use the position instead.
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                // Reuses a recycled row when one is given and only resets its text.
                if (view == null) {
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) view.findViewById(R.id.itemName);
                itemName.setText(districtObjects.get(i).getName());

                return view;
            }
        });
        distictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The 附近 row clears both district and area and searches at once. Any other row
                // only stores the district and loads its areas, leaving the search for the area
                // pick.
                if (ALL_IND.equalsIgnoreCase(districtObjects.get(i).getCode())) {
                    districtCode = "";
                    zoomCode = "";
                    locationBtn.setText("附近");
                    refreshData();
                    hideCityCategoryLayout();
                } else {
                    districtCode = districtObjects.get(i).getCode();
                    districtName = districtObjects.get(i).getName();
                    getBusEreaListData();
                }
            }
        });
    }

    private void getBusEreaListData() {
        searchfailLayout.setVisibility(View.GONE);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The chosen district code is sent under the parameter name cityCode to fetch that
        // district's areas.
        paramMap.put("cityCode", districtCode);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.1/rest/getDistrictByCityCode.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ZoomObjectResponce rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ZoomObjectResponce.class);
                // Cleared before filling. With a null body the failure view shows, yet
                // initZoomListView still runs, so the list holds only the 全部 row.
                zoomObjects.clear();
                if (rsp.getBody() != null) {
                    zoomObjects.addAll(rsp.getBody());
                } else {
                    searchfailLayout.setVisibility(View.VISIBLE);
                }
                // Builds a new adapter on each fetch instead of notifying an old one.
                initZoomListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }

    private void initZoomListView() {
        // Adds the 全部 row with the ALL_IND code, which the click handler below looks for.
        zoomObjects.add(new ZoomObject("全部", ALL_IND));
        Collections.sort(zoomObjects, new Comparator<ZoomObject>() {
            @Override
            public int compare(ZoomObject zoomObject, ZoomObject t1) {
                return zoomObject.getCode().compareTo(t1.getCode());
            }
        });
        busEreaListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return zoomObjects.size();
            }

            @Override
            public Object getItem(int i) {
                return zoomObjects.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                if (view == null) {
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) view.findViewById(R.id.itemName);
                itemName.setText(zoomObjects.get(i).getName());

                return view;
            }
        });
        busEreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 全部 drops only the area filter and keeps districtCode, so the button falls back
                // to the district name.
                if (ALL_IND.equalsIgnoreCase(zoomObjects.get(i).getCode())) {
                    zoomCode = "";
                    locationBtn.setText(districtName);
                } else {
                    zoomCode = zoomObjects.get(i).getCode();
                    locationBtn.setText(zoomObjects.get(i).getName());
                }
                // Choosing an area drops the typed keyword, and the title is rebuilt without it.
                search = null;
                mBaseActivity.setTitle("商铺搜索 "+(StringUtil.isNotEmpty(search)?search:""));
                hideCityCategoryLayout();
                refreshData();
            }
        });
    }

    private void initCategory() {

        // Categories get no extra row. The "all" entry, if the list has one, is found by its name
        // in the click handler.
        Collections.sort(businessTypes, new Comparator<BusinessType>() {
            @Override
            public int compare(BusinessType businessType, BusinessType t1) {
                return businessType.getCode().compareTo(t1.getCode());
            }
        });
        categoryListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return businessTypes.size();
            }

            @Override
            public Object getItem(int i) {
                return businessTypes.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                if (view == null) {
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) view.findViewById(R.id.itemName);
                itemName.setText(businessTypes.get(i).getName());

                return view;
            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Matches by display name, not by code. The code becomes "", so getSearchShops
                // sends no businessType.
                if ("全部分类".equalsIgnoreCase(businessTypes.get(i).getName())) {
                    selectedBusinessTypeCode = "";
                    categoryBtn.setText("全部分类");
                } else {
                    selectedBusinessTypeCode = businessTypes.get(i).getCode();
                    categoryBtn.setText(businessTypes.get(i).getName());
                }

                search = null;
                mBaseActivity.setTitle("商铺搜索 "+(StringUtil.isNotEmpty(search)?search:""));
                hideCityCategoryLayout();
                refreshData();
            }
        });
    }

    @OnClick(R.id.locationBtn)
    public void locationBtnClick(View view) {
        // Toggles the district panel and always closes the category panel, so at most one panel is
        // open.
        if (cityLayout.isShown()) {
            cityLayout.setVisibility(View.GONE);
        } else {
            cityLayout.setVisibility(View.VISIBLE);
        }
        categoryLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.categoryBtn)
    public void categoryBtnClick(View view) {
        // Same toggle for the category panel, closing the district panel.
        if (categoryLayout.isShown()) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
        cityLayout.setVisibility(View.GONE);
    }

    /**
     * A tap on the mask outside either panel closes both.
     */
    @OnClick(R.id.cityLayoutMask)
    public void cityLayoutMaskClick(View view) {
        hideCityCategoryLayout();
    }

    @OnClick(R.id.categoryLayoutMask)
    public void categoryLayoutMaskClick(View view) {
        hideCityCategoryLayout();
    }

    private void hideCityCategoryLayout() {
        cityLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * These setters only store values and trigger no search. To take effect, they must run before
     * the fragment's view is created, because initView reads them and runs the first search.
     */
    public static void setSelectedBusinessTypeCode(String selectedBusinessTypeCode) {
        XiaoFeiSearchResultFragment.selectedBusinessTypeCode = selectedBusinessTypeCode;
    }

    public static void setSearch(String search) {
        XiaoFeiSearchResultFragment.search = search;
    }

    public static void setDistrictCode(String districtCode) {
        XiaoFeiSearchResultFragment.districtCode = districtCode;
    }

    public static void setSelectedBusinessTypeName(String selectedBusinessTypeName) {
        XiaoFeiSearchResultFragment.selectedBusinessTypeName = selectedBusinessTypeName;
    }

    /**
     * Returns the instance last created by onCreate, or null if none has been created yet.
     */
    public static XiaoFeiSearchResultFragment getInstance() {
        return instance;
    }
}
