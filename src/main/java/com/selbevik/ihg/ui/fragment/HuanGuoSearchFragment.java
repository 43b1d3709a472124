/*
 * Lists exchangeable goods page by page, optionally filtered by a category picked from a drop-down
 * panel. The category list and the starting choice come from static setters. initView starts a
 * refresh that resets to page 0, and load-more moves to the next page only when every page so far
 * came back full. Each reply either replaces the list (page 0) or extends it, and a fresh adapter
 * is then attached. Picking a category stores it statically, hides the panel and reloads from page
 * 0. Tapping an item hands it to HuanGouItemDetailFragment.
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

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.GoodCategoryObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopItemListObjectResponse;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuanGuoSearchFragment extends BaseFragment{
    /**
     * Set in onCreate and returned by getInstance; it holds the most recently created instance.
     */
    private static HuanGuoSearchFragment instance;
    /**
     * Starts as an empty list, so the category panel shows no rows until setGoodCategoryObjects
     * replaces the reference.
     */
    private static List<GoodCategoryObject> goodCategoryObjects=new ArrayList<GoodCategoryObject>();
    /**
     * The selected category; ids "-1" and "-2" are treated like no selection, so no category
     * filter is sent and the button reads "全部".
     */
    private static GoodCategoryObject selectGoodCategory;

    @ViewInject(R.id.categoryBtn)
    private Button categoryBtn;
    @ViewInject(R.id.categorySelectLayout)
    private LinearLayout categorySelectLayout;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.categoryLayout)
    private LinearLayout categoryLayout;
    @ViewInject(R.id.categoryListView)
    private ListView categoryListView;

    private ShopItemListAdapter shopItemListAdapter;
    /**
     * Grows as pages arrive; item clicks index straight into it, so it must stay the list the
     * adapter was built on.
     */
    private List<ShopItemListObject> shopItemListObjects = new ArrayList<ShopItemListObject>();
    /**
     * Zero-based page index, sent to the server as currentSize; 0 also marks a refresh rather than
     * a load-more.
     */
    private int pageNo=0;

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

    private void initView(View rootView){
        mBaseActivity.setTitle(getResources().getString(R.string.title_huo_guo_search));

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
        // Called after the listener is set, so the first page loads through refreshData without
        // the user pulling.
        msgListLayout.autoRefresh();

        // A zone that the server's categories lack comes as null: all goods are shown
        if(selectGoodCategory != null && !"-1".equalsIgnoreCase(selectGoodCategory.getId()) && !"-2".equalsIgnoreCase(selectGoodCategory.getId()) ){
            categoryBtn.setText(selectGoodCategory.getName());
        }else {
            categoryBtn.setText("全部");
        }
        // The category panel is built on every view creation, from whatever list the static field
        // holds at that moment.
        initHotCategoryView();
    }

    //下拉刷新数据
    private void refreshData() {
        // Resetting to 0 makes onSuccess clear the old rows and end the pull-down indicator
        // instead of the load-more one.
        pageNo = 0;

        initListData();
    }

    //刷新数据
    private void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Both filters are fixed values that every request sends.
        paramMap.put("payType","1");
        paramMap.put("goodsType","2");
        // Must match the sentinel check in initView, or the button label and the filter actually
        // sent would disagree.
        if(selectGoodCategory != null && !"-1".equalsIgnoreCase(selectGoodCategory.getId()) && !"-2".equalsIgnoreCase(selectGoodCategory.getId()) ) {
            paramMap.put("category", selectGoodCategory.getId());
        }
        // Sends the page index, not an item offset, so the second page sends "1".
        paramMap.put("currentSize", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getDefaultShopProducts.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                msgListLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // pageNo decides which indicator ends: 0 ends the pull-down header, and any higher
                // page ends the load-more footer.
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }

                ShopItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopItemListObjectResponse.class);

                if(pageNo == 0){
                    shopItemListObjects.clear();
                }

                // On page 0 the list was cleared just above, so a refresh replaces the rows and
                // later pages append to them.
                shopItemListObjects.addAll(rsp.getBody());

                // A new adapter is created and attached on every successful reply, rather than the
                // existing one being updated.
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // A failed load-more rolls the page back, so the next pull asks for the same
                    // page again; e.g. failing on page 2 leaves pageNo at 1.
                    pageNo--;
                }
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    //初始化列表
    private void initListView(){
        shopItemListAdapter =  new ShopItemListAdapter(mBaseActivity, shopItemListObjects);
        listView.setAdapter(shopItemListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps directly into shopItemListObjects, and the item is handed over
                // by static setter before the detail screen opens.
                HuanGouItemDetailFragment.setShopItemListObject(shopItemListObjects.get(i));
                CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
            }
        });

        shopItemListAdapter.notifyDataSetChanged();
    }

    //加载更多
    private void loadMore() {
        // Loads on only if the rows loaded so far fill every page; with a page size of 10 and
        // pageNo 0, 10 rows request page 1, while 7 rows show "没有更多数据".
        if(shopItemListObjects.size() >= Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE)*(pageNo+1)) {
            pageNo = pageNo + 1;
            initListData();
        } else {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
        }
    }

    //初始化分类标签view
    private void initHotCategoryView(){
        // Reads the static field on every call, so it follows whatever list the field currently
        // refers to.
        BaseAdapter customCategoryAdapter = new BaseAdapter() {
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
                // Every row reports id 0; the click handler relies on the position instead.
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row view is reused when offered; a new one is inflated only when none
                // is passed in.
                if(view == null){
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.list_item_single_text, null);
                }

                TextView name = (TextView)view.findViewById(R.id.itemName);
                name.setText(goodCategoryObjects.get(i).getName());

                return view;
            }
        };

        categoryListView.setAdapter(customCategoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored in the static field, so the choice also applies the next time this
                // fragment is opened.
                selectGoodCategory = goodCategoryObjects.get(i);
                categoryBtn.setText(selectGoodCategory.getName());
                categoryLayout.setVisibility(View.GONE);
                refreshData();
            }
        });
    }

    //分类标签栏被点击事件
    @OnClick(R.id.categoryBtn)
    public void onCategoryClick(View view){
        // Toggles the panel by its current on-screen state.
        if(categoryLayout.isShown()) {
            categoryLayout.setVisibility(View.GONE);
        }else {
            categoryLayout.setVisibility(View.VISIBLE);
        }
    }

    //分类页面的遮罩，点击后会隐藏该遮罩
    @OnClick(R.id.categoryLayoutMask)
    public void categoryLayoutMaskClick(View view){
        // Tapping the mask only hides the panel; the selection and the list stay unchanged.
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the reference rather than copying, so later changes to the caller's list show up in
     * the panel.
     */
    public static void setGoodCategoryObjects(List<GoodCategoryObject> goodCategoryObjects) {
        HuanGuoSearchFragment.goodCategoryObjects = goodCategoryObjects;
    }

    public static void setSelectGoodCategory(GoodCategoryObject selectGoodCategory) {
        HuanGuoSearchFragment.selectGoodCategory = selectGoodCategory;
    }

    public static HuanGuoSearchFragment getInstance() {
        return instance;
    }
}
