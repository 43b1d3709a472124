/*
 * Shows a paged list of shops for the shop center held in a static field, filtered by a category
 * picked from a drop-down list. initView wires the pull-to-refresh callbacks and starts an
 * automatic refresh: refreshData resets the page to 0 and loadMore advances it, and both go
 * through getSearchShops, whose success callback replaces or extends the shops list before
 * initListView binds it. The category list is copied from ShopCenterDetailFragment's business
 * types, extended with an "all" entry and sorted by code. Picking an entry stores the static
 * selected code, hides the panel and reloads from page 0. The shop center and selected code are
 * static, so they carry over between instances; setting them through the static setters before the
 * view is created makes them apply to the first load.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopsAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.GoodCategoryObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopCenter;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopListResponse;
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

/**
 * 购物中心店铺搜索结果
 */
public class ShopCenterShopSearchResultFragment extends BaseFragment {
    @ViewInject(R.id.adItemList)
    private List<ShopItemListObject> shopItemListObjects = new ArrayList<>();

    @ViewInject(R.id.categoryLayout)
    private LinearLayout categoryLayout;
    @ViewInject(R.id.categorySelectLayout)
    private LinearLayout categorySelectLayout;
    @ViewInject(R.id.categoryBtn)
    private Button categoryBtn;

    @ViewInject(R.id.categoryListView)
    private ListView categoryListView;
    @ViewInject(R.id.searchfailLayout)
    private RelativeLayout searchfailLayout;

    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Zero-based page index sent to the server; on success, 0 replaces the shop list and any
     * higher value appends to it.
     */
    private int pageNo = 0;
    private boolean hasNextPage;
    private static GoodCategoryObject selectGoodCategory;
    /**
     * Static, so a category chosen on one visit still filters later instances; null or empty sends
     * no category.
     */
    private static String selectedBusinessTypeCode;
    private static String selectedBusinessTypeName = "类别";
    /**
     * Code of the synthetic "all" entry; selecting it clears the filter, so this value is never
     * sent as a category.
     */
    private static final String ALL_IND = "-100";
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    private static ShopCenter shopCenter;
    /**
     * The same list object is handed to ShopsAdapter, so changing it and calling
     * notifyDataSetChanged updates the list view, and item clicks index into it by position.
     */
    private List<Shop> shops = new ArrayList<>();
    private LinearLayout listHeaderView;
    private ShopsAdapter shopsAdapter;
    private static ShopCenterShopSearchResultFragment instance;
    private List<BusinessType> businessTypes = new ArrayList<>();

    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // Remembers the most recently created instance, which getInstance returns.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopcenter_shop_search_result, container, false);
        // The annotated view fields are only filled by this injection, so it must run before
        // initView touches them.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_shop_search));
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
        // Fires the refresh callback, which requests page 0 through refreshData.
        msgListRefreshLayout.autoRefresh();
        // The fragment instance can outlive its view, and initHotCategoryView appends an "all"
        // entry each time, so clearing first keeps a recreated view from showing duplicates.
        businessTypes.clear();

        // If the static source is unset, the list ends up holding only the "all" entry.
        if (ShopCenterDetailFragment.getBusinessTypes()!=null){
            businessTypes.addAll(ShopCenterDetailFragment.getBusinessTypes());
        }
        categoryBtn.setText("全部");
        initHotCategoryView();
    }

    private void refreshData() {
        // Resetting to 0 makes the success callback clear the list instead of appending, and
        // routes the result to refreshFinish.
        pageNo = 0;
        getSearchShops();
    }

    private void getSearchShops() {
        // The empty or failed panel is hidden before each request and shown again only by a
        // failure or an empty result.
        searchfailLayout.setVisibility(View.GONE);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The "all" entry stores an empty code, which this check turns into an unfiltered request.
        if (StringUtil.isNotEmpty(selectedBusinessTypeCode)){
            paramMap.put("category", selectedBusinessTypeCode);
        }
        if (shopCenter != null) {
            paramMap.put("shopCenterId", shopCenter.getId());
        }
        // Example: after two successful load-more pulls pageNo is 2, so "2" is sent with the
        // common page size.
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopListByShopCenterId.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // pageNo tells which gesture is finishing: page 0 closes the pull-down refresh,
                // any other page closes the load-more footer.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                ShopListResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopListResponse.class);
                // A missing body counts as no further page.
                hasNextPage = rsp.getBody() != null && rsp.getBody().isHasNext();
                // A refresh discards earlier pages before the new data is added.
                if (pageNo == 0) {
                    shops.clear();
                }
                // With no body or data nothing is added; after a refresh that leaves the list
                // empty, and initListView then shows the failure panel.
                if (rsp.getBody() != null && rsp.getBody().getData() != null) {
                    shops.addAll(rsp.getBody().getData());
                }
                Log.d("aa",String.valueOf(shops));
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
                // The same panel serves both a failed request and an empty result.
                searchfailLayout.setVisibility(View.VISIBLE);

            }
        });
    }


    private void initListView() {
        // The panel is only shown here; hiding it again is left to getSearchShops before the next
        // request.
        if (shops.size()==0){
            searchfailLayout.setVisibility(View.VISIBLE);
        }
        // The adapter is created once; later calls only notify it, because it already holds the
        // shops list.
        if (shopsAdapter == null) {
            shopsAdapter = new ShopsAdapter(mBaseActivity, shops);
            listView.setAdapter(shopsAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen shop is passed through ShopDetailFragment's static setter before
                    // the activity hosting that fragment is opened.
                    ShopDetailFragment.setShop(shops.get(position));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, ShopDetailFragment.class);

                }
            });
        }
        shopsAdapter.notifyDataSetChanged();
    }

    /**
     * Advances the page before the request; a failed request gives it back, so the next load asks
     * for that page again.
     */
    private void loadMore() {
        pageNo++;
        getSearchShops();
    }

    private void initHotCategoryView() {
        // The "all" entry is added and then sorted with the others by String.compareTo on code;
        // because '-' comes before digits and letters, "-100" sorts ahead of codes such as "01" or
        // "12".
        businessTypes.add(new BusinessType("全部类别", ALL_IND));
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
            public Object getItem(int position) {
                return businessTypes.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are not used; the click handler relies on position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is, and its text is reset from the current position
                // every time.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }
                TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
                itemName.setText(businessTypes.get(position).getName());
                return convertView;
            }
        });

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ALL_IND.equalsIgnoreCase(businessTypes.get(position).getCode())) {
                    selectedBusinessTypeCode = "";
                    categoryBtn.setText("全部类别");
                } else {
                    selectedBusinessTypeCode = businessTypes.get(position).getCode();
                    categoryBtn.setText(businessTypes.get(position).getName());
                }
                // Closes the panel, then reloads from page 0 so the new filter replaces the old
                // results.
                hideCityCategoryLayout();
                refreshData();
            }
        });
    }

    private void hideCityCategoryLayout() {
        categoryLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.categorySelectLayout)
    public void categorySelectLayoutClick(View view) {
        // Tapping the selector toggles the category panel between shown and hidden.
        if (categoryLayout.isShown()) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the mask around the panel closes it without changing the filter.
     */
    @OnClick(R.id.categoryLayoutMask)
    public void categoryLayoutMaskClick(View view) {
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Static, so the value set here applies to whichever instance loads next.
     */
    public static void setSelectedBusinessTypeCode(String selectedBusinessTypeCode) {
        ShopCenterShopSearchResultFragment.selectedBusinessTypeCode = selectedBusinessTypeCode;
    }

    public static void setSelectedBusinessTypeName(String selectedBusinessTypeName) {
        ShopCenterShopSearchResultFragment.selectedBusinessTypeName = selectedBusinessTypeName;
    }

    public static void setShopCenter(ShopCenter shopCenter) {
        ShopCenterShopSearchResultFragment.shopCenter = shopCenter;
    }

    public static ShopCenterShopSearchResultFragment getInstance() {
        return instance;
    }

}
