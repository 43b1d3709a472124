/*
 * Shows the detail screen of one shopping center: a pull-to-refresh list of its shops, under a
 * header with the center's picture, name, an ad block, a second list of items and three category
 * shortcuts. Opening the view calls autoRefresh, which resets to page 0 and fetches the shop list.
 * On each first-page success the header's data is reloaded: view heights, the item list, the
 * center detail and the ads. The detail response replaces the static shopCenter and businessTypes,
 * then fills the name, the icon and the category shortcuts. The static setShopCenter must run
 * before the screen opens, because every request and click handler reads that field.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ShopsAdapter;
import com.selbevik.ihg.adapter.YunGuoItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.CityObject;
import com.selbevik.ihg.entity.DistrictObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopCenter;
import com.selbevik.ihg.entity.ShopCenterDetailResponse;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.ShopListResponse;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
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

public class ShopCenterDetailFragment extends BaseFragment {

    /**
     * Set in onCreate, so getInstance returns the most recently created fragment, or null before
     * any has been created.
     */
    private static ShopCenterDetailFragment instance;
    /**
     * Static and shared by all instances; set by setShopCenter before opening, then replaced by
     * the detail response body, so later clicks use the fuller object.
     */
    private static ShopCenter shopCenter;
    private static CityObject selectCityObject;
    private static DistrictObject selectDistrictObject;
    /**
     * Replaced by the category list of the detail response and can become null there, which is why
     * initCategory and the shortcut buttons check for null.
     */
    private static List<BusinessType> businessTypes = new ArrayList<BusinessType>();
    /**
     * Zero-based page index. 0 means a full refresh that clears the shop list; loadMore increments
     * it and a failed load-more decrements it again.
     */
    private int pageNo = 0;
    /**
     * Taken from the last shop-list response; onLoadMore only requests another page when it is
     * true.
     */
    private boolean hasNextPage;
    /**
     * Sent as a request filter only when non-null.
     */
    private String category;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @ViewInject(R.id.shopCenterIcon)
    private ImageView shopCenterIcon;

    @ViewInject(R.id.shopCenterName)
    private TextView shopCenterName;

    @ViewInject(R.id.shopCenterAd0GList)
    private RelativeLayout shopCenterAd0GList;

    @ViewInject(R.id.shopCenterZeroGouListView)
    private ListView shopCenterZeroGouListView;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.categoryLayout)
    private LinearLayout categoryLayout;

    private List<Shop> shops = new ArrayList<Shop>();
    private List<YunItemListObject> yunItemListObjects = new ArrayList<YunItemListObject>();
    private LinearLayout listHeaderView;
    private ShopsAdapter shopsAdapter;
    private YunGuoItemListAdapter yunGuoItemListAdapter;

    /**
     * The three header slots, paired by index with their labels; setImage fills slot i from
     * images[i] and names[i], so every imagesN/nameN pair needs at least three entries.
     */
    private int[] imageViews = new int[]{R.id.imgTypeOne,R.id.imgTypeTwo,R.id.imgTypeThree};
    private int[] TextViews = new int[]{R.id.imgTypeOneTv,R.id.imgTypeTwoTv,R.id.imgTypeThreeTv};

    /**
     * The six image/name pairs are chosen by mall type 1 to 6 in initCategory. The names are also
     * looked up in getCodeByCategory, so they must equal the BusinessType names from the server
     * exactly.
     */
    private int[] images1 = new int[] {R.drawable.ic_fushi,R.drawable.ic_xiebao,R.drawable.ic_meishi};
    private String[] name1 = {"服饰","鞋包","美食"};

    private int[] images2 = new int[] {R.drawable.ic_chuanshangyongpin,R.drawable.ic_jiajushipin,R.drawable.ic_buyiyongpin};
    private String[] name2 = {"床上用品","家具饰品","布衣用品"};

    private int[] images3 = new int[] {R.drawable.ic_cufangjiancai,R.drawable.ic_dengshizhaoming,R.drawable.ic_woshijiaju};
    private String[] name3 = {"厨房建材","灯饰照明","卧室家具"};

    private int[] images4 = new int[] {R.drawable.ic_jiayongdianqi,R.drawable.ic_shoujitongxun,R.drawable.ic_diannao};
    private String[] name4 = {"家用电器","手机通讯","电脑"};

    private int[] images5 = new int[] {R.drawable.ic_diannao,R.drawable.ic_shoujitongxun,R.drawable.ic_shumaxiangji};
    private String[] name5 = {"电脑","手机通讯","数码相机"};

    private int[] images6 = new int[] {R.drawable.ic_tiandianyinpin,R.drawable.ic_xican,R.drawable.ic_zizhucan};
    private String[] name6 = {"甜品饮品","西餐","自助餐"};

    /**
     * The name set currently shown in the header slots. It stays null until initCategory picks
     * one, and while null the three shortcut buttons only show a toast.
     */
    private String[] name;

    private ShopItemListObject directPayItem = null;

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopcenter_detail, container, false);
        // Binds the @ViewInject fields found in the root layout and the @OnClick handlers.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_shopcenter_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        // The header is inflated on its own and injected a second time, so that fields whose views
        // live in the header layout get bound as well.
        listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_shopcenter_detail_header, null);
        ViewUtils.inject(this, listHeaderView);
        // Added before any adapter is set. The header then takes list position 0 and shifts every
        // shop's position by one.
        listView.addHeaderView(listHeaderView);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                                                      @Override
                                                      public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                                                          refreshData();
                                                      }

                                                      @Override
                                                      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                                                          // Without a next page the footer is finished at once
                                                          // with DONE, so the load-more spinner never hangs.
                                                          if (hasNextPage) {
                                                              loadMore();
                                                          } else {
                                                              msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
                                                          }
                                                      }
                                                  }
        );
        // Starts the first refresh through onRefresh. Every other request on this screen is
        // chained from that first page load.
        msgListRefreshLayout.autoRefresh();

    }

    private void initCategory() {
        // The shortcuts show only when at least four business types exist; otherwise the whole
        // category layout is hidden. A mall type outside 1 to 6 leaves the slots and name
        // unchanged.
        if(businessTypes!=null&&businessTypes.size()>=4){
            categoryLayout.setGravity(Gravity.NO_GRAVITY);
            switch (Integer.parseInt(shopCenter.getMallType())){
                case 1:
                    setImage(images1, name1);
                    break;
                case 2:
                    setImage(images2, name2);
                    break;
                case 3:
                    setImage(images3, name3);
                    break;
                case 4:
                    setImage(images4, name4);
                    break;
                case 5:
                    setImage(images5, name5);
                    break;
                case 6:
                    setImage(images6, name6);
                    break;
            }

        }else{
            categoryLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Stores the chosen names for the shortcut handlers, then writes each slot's image and label
     * into the header.
     */
    private void setImage(int[] images,String[] names){
        name = names;
        for (int i=0;i<imageViews.length;i++){
            ImageView iv = (ImageView)listHeaderView.findViewById(imageViews[i]);
            iv.setImageResource(images[i]);
            TextView tv = (TextView)listHeaderView.findViewById(TextViews[i]);
            tv.setText(name[i]);
        }
    }
    /**
     * The page number is raised before the request. onFailure lowers it again, so a failed page is
     * asked for again on the next pull.
     */
    private void loadMore() {
        pageNo++;
        initListData();
    }

    private void refreshData() {
        pageNo = 0;
        initListData();
    }
    /**
     * Sends the center id with the device's current coordinates. On success it overwrites
     * shopCenter and businessTypes, then calls initShopCenterData and initCategory in that order,
     * because initCategory reads both the new mall type and the new categories.
     */
    public void getShopCentersDetailData() {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", shopCenter.getId());
        paramMap.put("latitude", CommUtil.getLatitude() );
        paramMap.put("longitude", CommUtil.getLongitude());

         ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopCenterDetail.html", paramMap, new RequestCallBack<String>() {
             @Override
             public void onStart() {

             }

             @Override
             public void onCancelled() {

             }

             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 // This request is only issued from a first-page load, so it also finishes the
                 // pull-down indicator.
                 msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                 ShopCenterDetailResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result,ShopCenterDetailResponse.class);
                // A missing body keeps the previous shopCenter and categories and leaves the
                // header untouched.
                if(rep.getBody()!=null){
                    shopCenter = rep.getBody();
                    businessTypes = shopCenter.getCategory();
                    Log.d("businessTypes", "" + businessTypes);
                    initShopCenterData();
                    initCategory();

                }

             }

             @Override
             public void onFailure(HttpException error, String msg) {
                 msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
             }
         });
    }

    /**
     * Builds the paged shop request from pageNo and the common page size, and adds the center id
     * and category only when each is known.
     */
    private void initListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        if(shopCenter !=null ){
            paramMap.put("shopCenterId", shopCenter.getId() );
        }
        if(category != null){
            paramMap.put("category",category);
        }

         ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getShopListByShopCenterId.html", paramMap, new RequestCallBack<String>() {
             @Override
             public void onStart() {
                 // The shared indicator is put into the refreshing state whenever the request
                 // starts, whether it is a refresh or a load-more.
                 msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
             }

             @Override
             public void onCancelled() {
                 msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
             }

             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 // pageNo selects the indicator to finish: 0 ends the pull-down refresh, any other
                 // page ends the load-more footer.
                 if (pageNo == 0) {
                     msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                 } else {
                     msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                 }
                 ShopListResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, ShopListResponse.class);
                 // A missing body counts as no further page, so load-more stops.
                 hasNextPage = rsp.getBody() != null && rsp.getBody().isHasNext();
                 // Page 0 replaces the list and later pages append to it. Example: 10 shops on
                 // page 0 and 10 on page 1 give 20 shops in order.
                 if (pageNo == 0) {
                     shops.clear();
                 }
                 if (rsp.getBody() != null && rsp.getBody().getData() != null) {
                     shops.addAll(rsp.getBody().getData());
                 }

                 initListView();

             }

             @Override
             public void onFailure(HttpException error, String msg) {
                 if (pageNo == 0) {
                     msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                 } else {
                     msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                     // Undoes the increment from loadMore, so the same page is requested next
                     // time.
                     pageNo--;
                 }
             }
         });
    }

    /**
     * Creates the adapter and click listener only on the first call; every call ends with
     * notifyDataSetChanged to redraw the shared shops list.
     */
    private void initListView() {
        if (shopsAdapter == null) {
            shopsAdapter = new ShopsAdapter(mBaseActivity, shops);
            listView.setAdapter(shopsAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // position 0 is the list header
                    if (i - 1 < 0 || i - 1 >= shops.size()) {
                        return;
                    }
                    // Subtracting one maps a list position to a shops index: position 3 opens
                    // shops.get(2). The guard above drops taps on the header and on any position
                    // past the data. The shop travels through a static setter that the opened
                    // fragment reads.
                    ShopDetailFragment.setShop(shops.get(i-1));
                    CommUtil.openSingleFragmentActivity(mBaseActivity, ShopDetailFragment.class);
                }
            });
        }

        // Runs only for page 0, so each refresh reloads the header data while load-more only
        // redraws the list.
        if (pageNo == 0) {
            initViewHeight();
            initZeroGouListData();
            getShopCentersDetailData();
            CommUtil.initAdListData(mBaseActivity, "7", shopCenterAd0GList);
        }
        shopsAdapter.notifyDataSetChanged();
    }
    private void initViewHeight(){

        WindowManager wm = (WindowManager) mBaseActivity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Both the header picture and the ad block get a height of width / 2.4; a 1080 px wide
        // display gives 450 px for each.
        int shopCenterIconHeight = (int) (width /2.4);
        int shopCenterAd0GListHeight = (int) (width /2.4);

        // Each params class must match the type of that view's parent layout, or layout fails with
        // a ClassCastException.
        RelativeLayout.LayoutParams shopCenterIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, shopCenterIconHeight);
        LinearLayout.LayoutParams shopCenterAd0GListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, shopCenterAd0GListHeight);

        shopCenterIcon.setLayoutParams(shopCenterIconParams);

        shopCenterAd0GList.setLayoutParams(shopCenterAd0GListParams);


    }

    /**
     * Fills the name and loads the picture only when a URL is present; FIT_XY stretches the image
     * to the fixed height set in initViewHeight.
     */
    private void initShopCenterData() {

        shopCenterName.setText(shopCenter.getMallName());
        if (shopCenter.getThumbnailUrl() != null) {
            App.bitmapUtils.display(shopCenterIcon, shopCenter.getThumbnailUrl());
            shopCenterIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }
    /**
     * Called only from initListView while pageNo is 0, so this request is always for the first
     * page. It is scoped by the center's area code.
     */
    private void initZeroGouListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);

        paramMap.put("areaCode",shopCenter.getArea());

        if(category!=null){
            paramMap.put("category", category);
        }

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getReadyOpenItems.html", paramMap, new RequestCallBack<String>() {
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
                // Uses the same indicator as the shop list, so whichever first-page request
                // completes last decides its final state.
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                YunItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, YunItemListObjectResponse.class);
                // Clears before adding so a refresh does not duplicate items.
                if (pageNo == 0) {
                    yunItemListObjects.clear();
                }
                yunItemListObjects.addAll(rsp.getBody());
                initListZeroGouView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * Builds the adapter and click listener once. This list has no header, so the tapped position
     * indexes yunItemListObjects directly, and the item and area code reach the detail screen
     * through static setters.
     */
    private void initListZeroGouView() {
        if (yunGuoItemListAdapter == null) {
            yunGuoItemListAdapter = new YunGuoItemListAdapter(mBaseActivity, yunItemListObjects);
            shopCenterZeroGouListView.setAdapter(yunGuoItemListAdapter);
            shopCenterZeroGouListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    YunGuoItemDetailFragment.setYunItemListObject(yunItemListObjects.get(i));
                    YunGuoItemDetailFragment.setAreaCode(shopCenter.getArea());
                    CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoItemDetailFragment.class);
                }
            });
        }
    }

    @OnClick(R.id.shopDescShopCenterSalseLayout)
    public void shopSalseLayoutBtn(View view) {
        // Each description button passes a title, a null item and a web address taken from the
        // current shopCenter, then opens the description screen.
        YunGuoDescFragment.setShopName(getResources().getString(R.string.shop_center_salse));
        YunGuoDescFragment.setYunItemListObject(null);
        YunGuoDescFragment.setWebUrl(shopCenter.getActivity());
        CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoDescFragment.class);
    }
    @OnClick(R.id.shopMapLayout)
    public void shopBrandLayoutBtn(View view) {
        YunGuoDescFragment.setShopName(getResources().getString(R.string.shop_center_brand));
        YunGuoDescFragment.setYunItemListObject(null);
        YunGuoDescFragment.setWebUrl(shopCenter.getBusinessBrand());
        CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoDescFragment.class);
    }
    @OnClick(R.id.shopBrandLayout)
    public void shopMapLayoutBtn(View view) {
        YunGuoDescFragment.setShopName(getResources().getString(R.string.shop_center_map));
        YunGuoDescFragment.setYunItemListObject(null);
        YunGuoDescFragment.setWebUrl(shopCenter.getBusinessMap());
        CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoDescFragment.class);
    }
    @OnClick(R.id.shopAddressLayout)
    public void shopAddressLayoutBtn(View view) {
        // The map opens only when both coordinates are non-empty; otherwise the tap does nothing.
        if(StringUtil.isNotEmpty(shopCenter.getLatitude())&&StringUtil.isNotEmpty(shopCenter.getLongitude())){
            MapFragment.setName(shopCenter.getMallName());
            MapFragment.setLatitude(shopCenter.getLatitude());
            MapFragment.setLongitude(shopCenter.getLongitude());
            CommUtil.openSingleFragmentActivity(mBaseActivity, MapFragment.class);
        }
    }
    @OnClick(R.id.shopZeroGouLayout)
    public void shopZeroGouLayoutBtn(View view) {

        // Hands the current center to the search screen through its static setter before opening
        // it.
        ShopCenterZeroGouSearchResultFragment.setShopCenter(shopCenter);
        CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterZeroGouSearchResultFragment.class);

    }
    @OnClick(R.id.shopListLayout)
    public void shopListLayoutBtn(View view) {
        ShopCenterShopSearchResultFragment.setShopCenter(shopCenter);
        CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterShopSearchResultFragment.class);
    }
    /**
     * Linear search by exact name that returns the code of the first match, or null when no type
     * matches or the name is null.
     */
    private String getCodeByCategory(String name){
        for (int i=0;i<businessTypes.size();i++){
            if(businessTypes.get(i).getName().equals(name)){
                return businessTypes.get(i).getCode();

            }
        }

                return null;

    }

    @OnClick(R.id.shopCenterIcon)
    public void shopCenterIconClick(View view){
        // The viewer gets a single-element list holding the same URL as its current image.
        List<String> urls = new ArrayList<String>();
        urls.add(shopCenter.getThumbnailUrl());
        MyImagerDetailFragment.setUrl(shopCenter.getThumbnailUrl());
        MyImagerDetailFragment.setUrls(urls);
        CommUtil.openSingleFragmentActivity(mBaseActivity, MyImagerDetailFragment.class);

    }

    @OnClick(R.id.shopcenter_catetBtn)
    public void shopcenter_catetBtn(View view) {
        // Uses the first slot's name. No names chosen yet or no matching business type shows the
        // toast instead of opening the search.
        String code = name == null ? null : getCodeByCategory(name[0]);
        if(businessTypes!=null && code != null){
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeCode(code);
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeName(name[0]);
            ShopCenterShopSearchResultFragment.setShopCenter(shopCenter);

            CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterShopSearchResultFragment.class);
        }else{
            ToastUtils.toast(mBaseActivity, "您好，正在努力完善中");

        }

    }
    @OnClick(R.id.shopcenter_recreationBtn)
    public void shopcenter_recreationBtn(View view) {

        // Same as the first shortcut, but for the second slot's name.
        String code = name == null ? null : getCodeByCategory(name[1]);
        if(businessTypes!=null && code != null){

            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeCode(code);
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeName(name[1]);
            ShopCenterShopSearchResultFragment.setShopCenter(shopCenter);

            CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterShopSearchResultFragment.class);
        }else{
            ToastUtils.toast(mBaseActivity, "您好，正在努力完善中");

        }

    }
    @OnClick(R.id.shopcenter_beautyBtn)
    public void shopcenter_beautyBtn(View view) {

        // Same as the first shortcut, but for the third slot's name.
        String code = name == null ? null : getCodeByCategory(name[2]);
        if(businessTypes!=null && code != null){
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeCode(code);
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeName(name[2]);
            ShopCenterShopSearchResultFragment.setShopCenter(shopCenter);

            CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterShopSearchResultFragment.class);
        }else{
            ToastUtils.toast(mBaseActivity, "您好，正在努力完善中");

        }

    }
    @OnClick(R.id.shopcenter_shopcategoryBtn)
    public void shopcenter_shopcategoryBtn(View view) {
        // Opens the center's shop search with an empty type code and no type name, but only while
        // businessTypes is non-null.
        if(businessTypes!=null){
            ShopCenterShopSearchResultFragment.setSelectedBusinessTypeCode("");
            ShopCenterShopSearchResultFragment.setShopCenter(shopCenter);

            CommUtil.openSingleFragmentActivity(mBaseActivity, ShopCenterShopSearchResultFragment.class);
        }else{
            ToastUtils.toast(mBaseActivity, "您好，正在努力完善中");

        }

    }

    /**
     * Must be called before the fragment is shown; the first detail response later replaces the
     * value.
     */
    public static void setShopCenter(ShopCenter shopCenter) {
        ShopCenterDetailFragment.shopCenter = shopCenter;
    }

    public static void setCityShopCenter(CityObject selectCityObject) {
        ShopCenterDetailFragment.selectCityObject = selectCityObject;
    }

    public static void setDistrictShopCenter(DistrictObject selectDistrictObject) {
        ShopCenterDetailFragment.selectDistrictObject = selectDistrictObject;
    }

    /**
     * Returns the category list from the last detail response, which may be null or still the
     * initial empty list.
     */
    public static List<BusinessType> getBusinessTypes() {
        return businessTypes;
    }

    public static ShopCenterDetailFragment getInstance() {
        return instance;
    }
}
