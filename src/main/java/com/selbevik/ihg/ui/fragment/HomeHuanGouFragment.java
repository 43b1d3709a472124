/*
 * Builds the exchange home screen: a pull-to-refresh product list whose header holds ad strips,
 * category buttons and four featured product slots. A refresh sets pageNo to 0, then requests the
 * first product page and the type-3 banners. Each product reply redraws the list and, from its
 * success callback, fetches the categories, whose success in turn requests two brand-zone items.
 * Brand items fill two slots and are taken out of the main list; on the first page the next two
 * products move into the other two slots. The adapter is built once over shopItemListObjects, so
 * these in-place edits appear after notifyDataSetChanged, and header buttons hand data to other
 * screens through static setters before opening them.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.HuanGouItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.entity.AdObjectResponse;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.GoodCategoryItemListObjectResponse;
import com.selbevik.ihg.entity.GoodCategoryObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description:兑换首页
 */
public class HomeHuanGouFragment extends BaseFragment {
    /**
     * Set in onCreate and handed out by getInstance, so it points at whichever instance
     * was created last.
     */
    private static HomeHuanGouFragment instance;

    /**
     * Serves both pull-down refresh and pull-up load-more; each request's callbacks end the
     * matching state with refreshFinish or loadmoreFinish.
     */
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Added to the ListView as a header, so it takes list position 0 and every product position is
     * shifted by one.
     */
    private LinearLayout listHeaderView;
    @ViewInject(R.id.adItemList)
    private RelativeLayout adItemList;
    @ViewInject(R.id.ad0GList)
    private RelativeLayout ad0GList;
    @ViewInject(R.id.list01Btn)
    private ImageView list01Btn;
    @ViewInject(R.id.list02Btn)
    private ImageView list02Btn;
    @ViewInject(R.id.list03Btn)
    private ImageView list03Btn;
    @ViewInject(R.id.list04Btn)
    private ImageView list04Btn;
    @ViewInject(R.id.moreBtn)
    private Button moreBtn;
    @ViewInject(R.id.categoryLayoutOne)
    private LinearLayout categoryLayoutOne;
    @ViewInject(R.id.categoryLayoutTwo)
    private LinearLayout categoryLayoutTwo;
    @ViewInject(R.id.listTwoBtn)
    private LinearLayout listTwoBtn;

    /**
     * Replaced wholesale by the banner reply in initMoreData, so it can become null;
     * gaingoinBtnClick checks for that before use.
     */
    private List<AdObject> adObjects = new ArrayList<AdObject>();
    private List<View> adItemViews = new ArrayList<View>();
    /**
     * The adapter is given this very list, and the code only clears, appends and removes in place,
     * never reassigns it, so the adapter keeps seeing the current data.
     */
    private List<ShopItemListObject> shopItemListObjects = new ArrayList<>();

    /**
     * Up to two products taken off the head of the first page for list01Btn and list02Btn;
     * initLastFourList replaces it with a new list each time.
     */
    private List<ShopItemListObject> shopItemListTwo = new ArrayList<>();

    /**
     * Brand-zone products behind list03Btn and list04Btn; cleared only when pageNo is 0, otherwise
     * each brand reply is appended.
     */
    private List<ShopItemListObject> shopItemBrandList = new ArrayList<>();


    private HuanGouItemListAdapter huanGouItemListAdapter;
    /**
     * Zero-based page being requested; loadMore raises it before the request and the failure
     * callback lowers it back.
     */
    private int pageNo = 0;
    // Items received on the pages so far, with those later moved to the brand and top slots.
    private int receivedCount = 0;
    private List<GoodCategoryObject> goodCategoryObjects = new ArrayList<>();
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
        // Binds the @ViewInject fields and @OnClick handlers whose ids are in the root layout; it
        // must run before initView uses listView or msgListRefreshLayout.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_huo_guo));
        mBaseActivity.setLeftButtonVisibility(View.GONE);
        mBaseActivity.setSlideRightBackEnable(false);
        listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_huanguo_header, null);
        // Second injection pass over the header layout, so fields and click handlers whose ids
        // live only in the header get bound as well.
        ViewUtils.inject(this, listHeaderView);
        // Added before initListView calls setAdapter; the header sits at position 0, which the
        // item click handler skips.
        listView.addHeaderView(listHeaderView);
        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                loadMore();
            }
        });
        // Calls onRefresh, which runs refreshData, so the first page loads without a manual pull.
        msgListRefreshLayout.autoRefresh();
    }

    //下拉刷新 重新获取第一页数据并显示
    private void refreshData() {
        // pageNo must be reset first: initListData's callbacks read it to pick refreshFinish over
        // loadmoreFinish and to decide whether to clear the list and receivedCount.
        pageNo = 0;
        initListData();
        initMoreData();
    }


    private void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("payType", "1");
        paramMap.put("goodsType", "2");
        // pageNo is copied into the request now, but the callbacks read the field again when they
        // run.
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
                // A pageNo of 0 means this reply answers a pull-down refresh; any other value
                // means a load-more, so the other spinner is stopped.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                ShopItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopItemListObjectResponse.class);
                // A first-page reply replaces the list and restarts the count; later pages append,
                // which keeps loadMore's comparison in step with the data held.
                if(pageNo == 0){
                    shopItemListObjects.clear();
                    receivedCount = 0;
                }
                // With a null body nothing is added, yet the list is still redrawn below.
                if(rsp.getBody() != null){
                    shopItemListObjects.addAll(rsp.getBody());
                    receivedCount += rsp.getBody().size();
                }
                // Also re-fetches categories and, through them, the brand items, so every page
                // reply restarts that chain.
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // Undoes loadMore's increment so the next pull asks for the same page again; a
                    // failed first page has nothing to undo.
                    pageNo--;
                }
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }
    /**
     * Asks for two items of the category whose name contains "品牌专区". That id comes from
     * goodCategoryObjects, so this must run after initHotCategoryData has filled it; without such
     * a category nothing is asked.
     */
    private void initBrandListData() {
        GoodCategoryObject brandCategory = getGoodCategoryByName("品牌专区");
        if (brandCategory == null) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("payType", "1");
        paramMap.put("goodsType", "2");
        paramMap.put("category", brandCategory.getId());
        // Always the first page of two items, one per brand slot.
        paramMap.put("pageNo", "0");
        paramMap.put("pageSize", "2");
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
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ShopItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopItemListObjectResponse.class);
                // Clears only in a first-page cycle; after a load-more the new reply is appended
                // to the brand items already held.
                if(pageNo == 0){
                    shopItemBrandList.clear();
                }
                if(rsp.getBody() != null){
                    shopItemBrandList.addAll(rsp.getBody());
                    // Runs only when a body arrived, so a null body leaves the slots and the main
                    // list as they were.
                    initBrandListView();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Shows brand items 0 and 1 in list03Btn and list04Btn, removes every main-list product whose
     * itemId equals a brand item's itemId, then on the first page fills the top two slots and
     * redraws; an empty brand list does nothing at all.
     */
    private void initBrandListView() {
        if(shopItemBrandList.size() != 0){
            for(int i=0;i<shopItemBrandList.size();i++){
                if(i ==0){
                    App.imageLoader.displayImage(shopItemBrandList.get(i).getThumbnailUrl(),list03Btn);
                }
                if(i == 1){
                    App.imageLoader.displayImage(shopItemBrandList.get(i).getThumbnailUrl(),list04Btn);
                }
            }
            for(int i=0;i<shopItemBrandList.size();i++){
                for (int j = 0;j<shopItemListObjects.size();j++){
                    // Compares with equals on the main-list item's itemId, so that id is expected
                    // to be non-null.
                    if(shopItemListObjects.get(j).getItemId().equals(shopItemBrandList.get(i).getItemId())){
                        shopItemListObjects.remove(j);
                    }
                }
            }
            // Runs after the brand removal, so the list01/list02 slots are taken from the products
            // left over; on later pages those slots keep what they have.
            if(pageNo == 0){
                initLastFourList();
            }
            huanGouItemListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches type-3 banners only to store them for gaingoinBtnClick; start, cancel and failure
     * leave the earlier adObjects in place.
     */
    private void initMoreData(){
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "3");
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getAdsBanners.html", dataMap, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AdObjectResponse response = JsonUtils.parseJsonStrToObject(responseInfo.result, AdObjectResponse.class);
                adObjects = response.getBody();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Starts the category and brand chain, then on the first call only builds the adapter, click
     * and scroll listeners, view sizes and both ad strips; every call ends with a redraw.
     */
    private void initListView() {
        initHotCategoryData();
        if (huanGouItemListAdapter == null) {
            huanGouItemListAdapter = new HuanGouItemListAdapter(mBaseActivity, shopItemListObjects);
            listView.setAdapter(huanGouItemListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the header; tapping the first product gives i = 1, which reads
                    // index 0 of shopItemListObjects.
                    if (i < 1) {
                        return;
                    }
                    // The detail screen gets its item through this static setter, so it has to be
                    // called before the screen opens.
                    HuanGouItemDetailFragment.setShopItemListObject(shopItemListObjects.get(i - 1));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
                }
            });
            // Pauses image loading while the list scrolls or flings, as both flags are true.
            listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
            initViewHeight();
            // The header ad strips use ad types "3" and "4" and are loaded once, along with the
            // adapter, not on every page.
            CommUtil.initAdListData(mBaseActivity, "3", adItemList);
            CommUtil.initAdListData(mBaseActivity, "4", ad0GList);
        }
        huanGouItemListAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes header views from the screen width; for a width of 1080 px the ad and category rows
     * get 450 px, moreBtn 112 px (1080 / 9.6 = 112.5, cut by the int cast) and listTwoBtn 540 px.
     */
    private void initViewHeight(){
        WindowManager wm = (WindowManager) mBaseActivity.getSystemService(mBaseActivity.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int adItemListHeight = (int) (width/2.4);
        int moreBtnHeight = (int) (width/9.6);
        int listBtnHeight = width/2;
        LinearLayout.LayoutParams adItemListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, adItemListHeight);
        LinearLayout.LayoutParams moreBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, moreBtnHeight);
        LinearLayout.LayoutParams listBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, listBtnHeight);
        // One params object is shared by six views below, so each of them gets this 10 dp bottom
        // margin and the same height.
        adItemListParams.setMargins(0, 0, 0, UnitUtils.dip2px(mBaseActivity, 10));
        listBtnParams.setMargins(0, 0, 0, UnitUtils.dip2px(mBaseActivity, 10));
        moreBtn.setLayoutParams(moreBtnParams);
        adItemList.setLayoutParams(adItemListParams);
        ad0GList.setLayoutParams(adItemListParams);
        categoryLayoutOne.setLayoutParams(adItemListParams);
        categoryLayoutTwo.setLayoutParams(adItemListParams);
        list01Btn.setLayoutParams(adItemListParams);
        list02Btn.setLayoutParams(adItemListParams);
        listTwoBtn.setLayoutParams(listBtnParams);
        moreBtn.setLayoutParams(moreBtnParams);
    }

    /**
     * Moves up to two products from the head of shopItemListObjects into a fresh shopItemListTwo
     * and shows their thumbnails; with one product left, only list01Btn changes, list02Btn keeps
     * its previous image and the main list ends empty.
     */
    private void initLastFourList(){
        shopItemListTwo = new ArrayList<ShopItemListObject>();
        for (int i=0;i<2 && !shopItemListObjects.isEmpty();i++){
            shopItemListTwo.add(shopItemListObjects.get(0));
            shopItemListObjects.remove(0);
        }
        for(int i=0;i<shopItemListTwo.size();i++){
            if(i==0){
                App.bitmapUtils.display(list01Btn,shopItemListTwo.get(i).getThumbnailUrl());
            }else if(i==1){
                App.bitmapUtils.display(list02Btn,shopItemListTwo.get(i).getThumbnailUrl());
            }
        }
    }

    private void loadMore() {
        // More pages are assumed only while every page so far came back full; with a page size of
        // 10 and pageNo 0, 10 items received gives 10 >= 10 and requests page 1, while 7 gives 7 <
        // 10 and ends loading.
        if (receivedCount >= Integer.parseInt(ExtraKeyConstant.COMMON_PAGE_SIZE) * (pageNo + 1)) {
            pageNo++;
            initListData();
        } else {
            ToastUtils.toast(mBaseActivity, "没有更多数据");
            msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
        }
    }



    /**
     * Requests the full category list with no parameters; on success it stores the categories and
     * then requests the brand items, while start, cancel and failure do nothing.
     */
    private void initHotCategoryData(){
        HashMap<String, String> paramMap = new HashMap<String, String>();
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
                // Cleared before the null check, so a reply without a body leaves no categories:
                // every category button then does nothing and no brand request is made.
                goodCategoryObjects.clear();
                if(rsp.getBody() == null){
                    return;
                }
                goodCategoryObjects.addAll(rsp.getBody());
                //为了在搜索页面显示全部，模拟添加一个全部分类
                goodCategoryObjects.add(new GoodCategoryObject("-1", "全部"));
                Log.d("goodCategory", String.valueOf(goodCategoryObjects));
                // Made only here because the brand request needs the category ids just stored.
                initBrandListData();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Returns null until some instance's onCreate has run.
     */
    public static HomeHuanGouFragment getInstance() {
        return instance;
    }


    /**
     * Substring match on the name, returning the first hit in list order or null when nothing
     * matches; the added "全部" entry is searched like any other.
     */
    private GoodCategoryObject getGoodCategoryByName(String name){
        GoodCategoryObject goodCategoryObject = null;
        for (GoodCategoryObject obj:goodCategoryObjects) {
            if(obj.getName().contains(name)){
                goodCategoryObject = obj;
                break;
            }
        }
        return  goodCategoryObject;
    }

    @OnClick(R.id.zeroyuanBtn)
    private void zeroyuanBtnClick(View view){
        // Acts only once categories have loaded; if no name contains the text, the search screen
        // is handed null as the selected category.
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("0元专区"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.tenyuanBtn)
    private void tenyuanBtnClick(View view){
        // Same flow as zeroyuanBtnClick, selecting the category whose name contains "10币专区".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("10币专区"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.hundredyuanBtn)
    private void hundredyuanBtnClick(View view){
        // Same flow, selecting the category whose name contains "百币专区".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("百币专区"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.richBtn)
    private void richBtnClick(View view){
        // Same flow, selecting the category whose name contains "土豪专区".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("土豪专区"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.gaingoinBtn)
    private void gaingoinBtnClick(View view){
        // Ads may not be loaded yet
        if(adObjects != null && adObjects.size() != 0){
            // Uses the last banner in the list.
            AdObject ad = adObjects.get(adObjects.size() - 1);
            CommUtil.handleAdViewClick(mBaseActivity,ad);
        }
    }

    @OnClick(R.id.moreBtn)
    private void moreBtnClick(View view){
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            // A new "-1"/"全部" category with the same values as the entry added in
            // initHotCategoryData, but a separate object.
            HuanGuoSearchFragment.setSelectGoodCategory(new GoodCategoryObject("-1", "全部"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.beautyBtn)
    private void beautyBtnClick(View view){
        // Same flow as the other category buttons, for the category whose name contains "护肤彩妆".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("护肤彩妆"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }
    @OnClick(R.id.numericalCodeBtn)
    private void numericalCodeBtnClick(View view){
        // Same flow, for the category whose name contains "手机数码".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("手机数码"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }
    @OnClick(R.id.fitmentBtn)
    private void fitmentBtnClick(View view){
        // Same flow, for the category whose name contains "家居家纺".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("家居家纺"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }
    @OnClick(R.id.choicenessBtn)
    private void choicenessBtnClick(View view){
        // Same flow, for the category whose name contains "精品专区".
        if(goodCategoryObjects.size() != 0){
            HuanGuoSearchFragment.setGoodCategoryObjects(goodCategoryObjects);
            HuanGuoSearchFragment.setSelectGoodCategory(getGoodCategoryByName("精品专区"));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGuoSearchFragment.class);
        }
    }

    @OnClick(R.id.list01Btn)
    private void list01BtnClick(View view){
        // Does nothing until initLastFourList has put an item in this slot; list02Btn needs a
        // second item.
        if(shopItemListTwo.size() != 0){
            HuanGouItemDetailFragment.setShopItemListObject(shopItemListTwo.get(0));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
        }
    }
    @OnClick(R.id.list02Btn)
    private void list02BtnClick(View view){
        if(shopItemListTwo.size() > 1){
            HuanGouItemDetailFragment.setShopItemListObject(shopItemListTwo.get(1));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
        }
    }

    @OnClick(R.id.list03Btn)
    private void list03BtnClick(View view){
        // Brand slots open brand item 0 or 1, and only when the brand list holds that many items.
        if(shopItemBrandList.size() >= 1){
            HuanGouItemDetailFragment.setShopItemListObject(shopItemBrandList.get(0));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
        }
    }

    @OnClick(R.id.list04Btn)
    private void list04BtnClick(View view){
        if(shopItemBrandList.size() >= 2){
            HuanGouItemDetailFragment.setShopItemListObject(shopItemBrandList.get(1));
            CommUtil.openSingleFragmentActivity(mBaseActivity, HuanGouItemDetailFragment.class);
        }
    }
}
