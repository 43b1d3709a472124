/*
 * Shows a paged, pull-to-refresh list of shop products under a header that holds two ad areas and
 * a category grid. Opening the view injects the views, attaches the header and starts a refresh.
 * Both refresh and load-more set pageNo and call initListData, whose callback merges the page into
 * shopItemListObjects and then calls initListView. The first successful load creates the adapter
 * and only then requests the ads and categories, so the header fills in after the first page
 * arrives. A tapped product or category is handed to the next screen through that screen's static
 * setters before it opens.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.GoodCategoryItemListObjectResponse;
import com.selbevik.ihg.entity.GoodCategoryObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.view.MyGridView;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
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

public class HomeHuiguoFragment extends BaseFragment {
	
	/**
	 * Set in onCreate, so getInstance returns the most recently created fragment, or null before
	 * any has been created.
	 */
	private static HomeHuiguoFragment instance;
	
	private LinearLayout listHeaderView;
	
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListRefreshLayout;//加载更多
    
    private ShopItemListAdapter shopItemListAdapter;
    

    @ViewInject(R.id.adItemList)
	private RelativeLayout adItemList; 
    
    @ViewInject(R.id.ad0GList)
	private RelativeLayout ad0GList; 
    
    private List<AdObject> adObjects = new ArrayList<>();

    private List<View> adItemViews = new ArrayList<>();
    
    /**
     * Passed to the adapter when the adapter is created; the callback changes this list in place
     * instead of reassigning it, then notifies the adapter.
     */
    private List<ShopItemListObject> shopItemListObjects = new ArrayList<>();
    
    /**
     * Zero-based page index sent with each request. loadMore increments it before sending, and a
     * failed load-more steps it back.
     */
    private int pageNo = 0;

    @ViewInject(R.id.gridCategory)
    private MyGridView gridCategory;
    
    private List<GoodCategoryObject> goodCategoryObjects = new ArrayList<>();
    
    /**
     * Grid contents: an entry with id -2, then up to six sorted categories, then an entry with id
     * -1.
     */
    private List<GoodCategoryObject> goodCategoryObjectShows = new ArrayList<>();
    
    /**
     * Receives the sorted categories from the seventh one on.
     */
    private List<GoodCategoryObject> goodCategoryObjectMores = new ArrayList<>();
    
    private List<BusinessType> businessTypes = new ArrayList<>();
    
    private List<View> businessTypePageViews = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_huiguo, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
    	mBaseActivity.setTitle(getResources().getString(R.string.title_huo_guo));
    	mBaseActivity.setLeftButtonVisibility(View.GONE);
    	mBaseActivity.setSlideRightBackEnable(false);
    	
		listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_huiguo_header, null);
		// A second injection pass binds annotated fields whose views are in the header layout
		// instead of the root layout.
		ViewUtils.inject(this, listHeaderView);
		// The header occupies list position 0, so every product sits one position below its index
		// in shopItemListObjects.
		listView.addHeaderView(listHeaderView);
		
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
		// Starts a refresh at once, which reaches refreshData through the listener above and loads
		// page 0.
		msgListRefreshLayout.autoRefresh();
		
		
    }
    
    private void refreshData(){
    	// Resetting to page 0 makes the success callback replace the list instead of appending to
    	// it.
    	pageNo = 0;
    	initListData();
    }
    
    private void initListData() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("payType", "1");
        paramMap.put("goodsType", "2");
        // The callbacks read the pageNo field again when they run, rather than the value that was
        // sent.
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
		
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getDefaultShopProducts.html", paramMap, new RequestCallBack<String>() {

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
				// pageNo decides which indicator to close: 0 ends the pull-to-refresh, anything
				// above 0 ends the load-more.
				if (pageNo == 0) {
					msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else {
					msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				
				ShopItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopItemListObjectResponse.class);
				// Page 0 replaces the list and later pages append to it, so two full pages of size
				// N leave 2N items.
				if(pageNo == 0){
					shopItemListObjects.clear();
				}
				// A missing body leaves the list as it was, which after a page-0 clear means
				// empty.
				if(rsp.getBody() != null){
					shopItemListObjects.addAll(rsp.getBody());
				}
				initListView();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pageNo == 0) {
					msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				} else {
					msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					// Rolls the page back so the next load-more asks for the same page: a failed
					// request for page 2 leaves pageNo at 1, and the next pull increments it and
					// requests 2 again.
					pageNo--;
				}
				ToastUtils.toast(mBaseActivity, msg);
			}

		});
    }
    
    private void initListView() {
    	
    	// Null only before the first successful load, so the adapter, the click listener, the ads
    	// and the category request are set up once per view. Later loads only notify the adapter.
    	if(shopItemListAdapter == null){
    		shopItemListAdapter = new ShopItemListAdapter(mBaseActivity, shopItemListObjects);
    		listView.setAdapter(shopItemListAdapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			
    			@Override
    			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    				// position 0 is the list header
    				if(i < 1){
    					return;
    				}
    				// Subtract one for the header: tapping list position 3 opens
    				// shopItemListObjects.get(2). The item is set first, then the screen is
    				// opened.
    				HuanGouItemDetailFragment.setShopItemListObject(shopItemListObjects.get(i-1));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
    			}
    		});
    		
    		// Fills the upper ad area here and the lower one after the category request; each call
    		// is given its own container.
    		CommUtil.initAdListData(mBaseActivity, "3" ,adItemList);
    		
    		initHotCategoryData();
    		
    		CommUtil.initAdListData(mBaseActivity, "4" ,ad0GList);
    	}
    	
		
		shopItemListAdapter.notifyDataSetChanged();
    }
    
    private void loadMore() {
    	pageNo ++;
    	initListData();
    }
    
    private void initHotCategoryData() {
        HashMap<String, String> paramMap = new HashMap<>();
		
		// Sends no parameters. Failure and cancellation do nothing, so the grid stays empty in
		// those cases.
		ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getGoodsTypeList.html", paramMap, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				GoodCategoryItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, GoodCategoryItemListObjectResponse.class);
				// Replaced with the response body on each success; a missing body leaves the list
				// empty.
				goodCategoryObjects.clear();
				if(rsp.getBody() != null){
					goodCategoryObjects.addAll(rsp.getBody());
				}
				initHotCategoryView();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});
    }
    
    private void initHotCategoryView() {
    	//排序显示label
		Collections.sort(goodCategoryObjects, new Comparator<GoodCategoryObject>() {
			public int compare(GoodCategoryObject goodCategoryObject, GoodCategoryObject other) {
				// Ascending by getSort through compareTo, so getSort must not return null for any
				// category.
				return goodCategoryObject.getSort().compareTo(other.getSort());
			}
		});
		
		// With 9 categories, shows holds 8 entries (id -2, the first six sorted, id -1) and mores
		// holds the last 3. With 4 categories, shows holds 6 entries and mores stays empty.
		goodCategoryObjectShows.add(new GoodCategoryObject("-2", "全部"));
		for(int i=0;i<goodCategoryObjects.size();i++){
			if(i<6){
				goodCategoryObjectShows.add(goodCategoryObjects.get(i));
			}else{
				goodCategoryObjectMores.add(goodCategoryObjects.get(i));
			}
		}
		goodCategoryObjectShows.add(new GoodCategoryObject("-1", "..."));
    	
    	gridCategory.setAdapter(new BaseAdapter() {
        	@Override
        public int getCount() {
                return goodCategoryObjectShows.size();
            }

            @Override
            public Object getItem(int position) {
                return goodCategoryObjectShows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
					convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.single_text_item, null);
                }
                // The tag keeps the displayed entry on the cell.
                convertView.setTag(goodCategoryObjectShows.get(position));
                ((TextView)convertView.findViewById(R.id.name)).setText(goodCategoryObjectShows.get(position).getName());
                // Only the trailing id -1 entry gets the form label colour. The comparison ignores
                // case.
                if("-1".equalsIgnoreCase(goodCategoryObjectShows.get(position).getId())){
                	((TextView)convertView.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.form_lable));
                }
                
                return convertView;
            }
        });
    	
    	gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The full sorted list and the tapped entry, which may be the id -2 or id -1
				// entry, go to the search screen before it opens.
				HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
				HuanGuoSearchFragment.setSelectGoodCategory(goodCategoryObjectShows.get(i));
                CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
			}
		});
		
	}
    
    
    public static HomeHuiguoFragment getInstance() {
		return instance;
	}

    
}
