/*
 * Shows a pull-to-refresh, paged list of shops found by keyword, business type and area, and opens
 * a shop's detail screen when a row is tapped. Search criteria come from static setters that other
 * screens call beforehand, so each request reads whatever values were set last. Pulling down
 * resets to page 0 and replaces the rows, while pulling up advances pageNo and appends the next
 * page. The shared pageNo decides, when a response arrives, whether it is handled as a refresh or
 * as a load-more. All pages land in one list that the adapter wraps and that is updated in place.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.SearchHistory;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiaoFeiSearchProductResultFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    @ViewInject(R.id.currentCity)
    private EditText currentCity;
    @ViewInject(R.id.cityLayout)
    private LinearLayout cityLayout;
    @ViewInject(R.id.distictLayout)
    private LinearLayout distictLayout;
    /**
     * These criteria are static, so values set before the fragment exists reach its requests and
     * stay set for later instances until overwritten; a null value leaves its parameter out of the
     * request.
     */
    private static String selectedBusinessTypeCode;
    private static String search;
    private static String districtCode;
    /**
     * No setter is shown for cityCode or zoomCode; each is sent only when it is non-null.
     */
    private String cityCode;
    private String zoomCode;
    /**
     * Assigned in onCreate, so getInstance returns the most recently created fragment, or null
     * before any is created.
     */
    private static XiaoFeiSearchProductResultFragment instance;
    /**
     * The adapter is built on this same list object, so it is cleared and appended in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ShopItemListObject> shopItemListObjects = new ArrayList<ShopItemListObject>();
    private ShopItemListAdapter shopsAdapter;
    private List<String> hotSearchTexts;
    private List<SearchHistory> searchHistorys;
    private LinearLayout listHeaderView;
    private ArrayAdapter<String> adapter;
    /**
     * Zero-based page index; the value 0 is also what marks a request as a refresh in the
     * callbacks.
     */
    private int pageNo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xiaofei_search_result, container, false);

        // Injection has to come before initView, because initView uses the @ViewInject fields,
        // which are null until this call fills them.
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_xiao_fei_search));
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
        // Loads the first page as soon as the view is built, without waiting for a pull gesture.
        refreshData();
        initDistrictView();
        initCategory();
    }

    private void refreshData() {
        // restart from the first page so the list is replaced, not appended
        pageNo = 0;
        getSearchShops();
    }

    private void getSearchShops() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("latitude", CommUtil.getLatitude());
        paramMap.put("longitude", CommUtil.getLongitude());
        // For example, after two load-mores pageNo is 2, so the third page is requested, sized by
        // COMMON_PAGE_SIZE.
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        if (selectedBusinessTypeCode != null) {
            paramMap.put("businessType", selectedBusinessTypeCode);
        }
        if (search != null) {
            paramMap.put("keyword", search);
        }
        if (zoomCode != null) {
            paramMap.put("area", zoomCode);
        }
        if (districtCode != null) {
            paramMap.put("district", districtCode);
        }
        if (cityCode != null) {
            paramMap.put("cityCode", cityCode);
        }

        ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/searchShop.html",
                paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends whichever gesture started the request: page 0 came from a refresh, and any
                // later page came from a load-more.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                ShopItemListObjectResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopItemListObjectResponse.class);
                // Page 0 replaces the earlier rows; later pages are added after the rows already
                // shown.
                if (pageNo == 0) {
                    shopItemListObjects.clear();
                }
                shopItemListObjects.addAll(rep.getBody());
                initShopListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request still ends the refresh or load-more gesture; a failed load-more
                // gives its page back, so the next load-more asks for it again.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
            }
        });
    }

    private void loadMore() {
        // The page advances before the request is sent; onFailure steps it back if the request
        // fails.
        pageNo++;
        getSearchShops();
    }

    private void initShopListView() {
        // The adapter is created on the first result and reused afterwards, so later pages only
        // need the notify call below.
        if (shopsAdapter == null) {
            shopsAdapter = new ShopItemListAdapter(mBaseActivity, shopItemListObjects);
            listView.setAdapter(shopsAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes shopItemListObjects directly because it is the adapter's own
                // list; the chosen row is passed through a static setter before the detail screen
                // opens.
                ShopItemDetailFragment.setShopItemListObject(shopItemListObjects.get(i));
                CommUtil.openSingleFragmentActivity(mBaseActivity, ShopItemDetailFragment.class);
            }
        });

        shopsAdapter.notifyDataSetChanged();
    }

    private void initDistrictView() {
    }


    private void initCategory() {

        // Takes the business types from HomeFragment's static getter and collects their names in
        // the same order.
        List<BusinessType> businessTypes = HomeFragment.getBusinessTypes();


        ArrayList<String> strings = new ArrayList<String>();
        for (BusinessType bt : businessTypes) {
            strings.add(bt.getName());
        }
    }


    /**
     * Each setter changes the criteria used by the next refresh or load-more, including for an
     * instance that already exists.
     */
    public static void setSelectedBusinessTypeCode(String selectedBusinessTypeCode) {
        XiaoFeiSearchProductResultFragment.selectedBusinessTypeCode = selectedBusinessTypeCode;
    }

    public static void setSearch(String search) {
        XiaoFeiSearchProductResultFragment.search = search;
    }

    public static void setDistrictCode(String districtCode) {
        XiaoFeiSearchProductResultFragment.districtCode = districtCode;
    }

    /**
     * Lets other screens reach the live fragment, for example to trigger a new search after
     * changing the criteria.
     */
    public static  XiaoFeiSearchProductResultFragment getInstance(){
        return instance;
    }
}
