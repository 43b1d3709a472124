/*
 * Shows a paged list of items that are ready to open, fetched from a REST endpoint into a
 * pull-to-refresh ListView with a header above it. A refresh sets pageNo to 0 and a load-more
 * raises it. Each reply goes through the callback in initListData into initListView, which filters
 * the items, moves the first four into a grid in the header, and on page 0 also sizes and loads
 * two ad blocks and the strip of recent lucky users. The shared pageNo field tells the callbacks
 * which indicator to finish and whether to drop old data. A click on the list, the grid or a
 * lucky-user row hands an item to YunGuoItemDetailFragment through its static setter before that
 * screen is opened.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.YunGuoItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.entity.BusinessType;
import com.selbevik.ihg.entity.LuckUserListObject;
import com.selbevik.ihg.entity.LuckUserListObjectResponse;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunItemListObjectResponse;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeYunGuoFragment extends BaseFragment {

    @ViewInject(R.id.titleLayout)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.adItemList)
    private RelativeLayout adItemList;

    @ViewInject(R.id.ad0GList)
    private RelativeLayout ad0GList;

    @ViewInject(R.id.zeroGuoLastFourGrid)
    private GridView zeroGuoLastFourGrid;


    private List<AdObject> adObjects = new ArrayList<>();
    private List<View> adItemViews = new ArrayList<>();
    private List<Shop> shops = new ArrayList<>();

    /**
     * Zero-based index of the page being fetched. A value of 0 means a refresh, which clears the
     * lists and reloads the page-0 header widgets.
     */
    private int pageNo = 0;

    /**
     * Every item received since the last refresh, unfiltered. Each load-more appends a page to it.
     */
    private List<YunItemListObject> yunItemListObjects = new ArrayList<>();
    /**
     * The items shown by the ListView adapter: the filtered items minus the four moved into the
     * grid.
     */
    private List<YunItemListObject> yunItemList = new ArrayList<>();
    /**
     * Backs the header grid and holds at most four items.
     */
    private List<YunItemListObject> yunItemListObjectLast4 = new ArrayList<>();
    private List<BusinessType> businessTypes = new ArrayList<>();

    private List<View> businessTypePageViews = new ArrayList<>();

    private YunGuoItemListAdapter yunGuoItemListAdapter;

    private LinearLayout listHeaderView;

    /**
     * Holds the latest fragment that went through onCreate. It is null until the first one does.
     */
    private static HomeYunGuoFragment instance;

    @ViewInject(R.id.zeroGuoLastThreeLuckly)
    private LinearLayout zeroGuoLastThreeLuckly;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field keeps the latest created instance for getInstance; it is
        // replaced each time a new fragment is created.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yunguo,container,false);
        // Injection must come before initView, which uses the injected listView and
        // msgListRefreshLayout.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView){
        mBaseActivity.setTitle(getResources().getString(R.string.title_yun_guo));
        mBaseActivity.setLeftButtonVisibility(View.GONE);
        mBaseActivity.setSlideRightBackEnable(false);

        mBaseActivity.setRightButton("0购商城", 80, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.openSingleFragmentActivity(mBaseActivity,YunGuoSearchFragment.class);
            }
        });

        listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_yunguo_header,null);

        // A second injection pass over the header lets fields whose views sit in the header layout
        // be bound too.
        ViewUtils.inject(this, listHeaderView);
        // The header is added before initListView sets any adapter, which older ListView versions
        // require.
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
        // Starts a refresh at once, so the first page loads through refreshData without any user
        // gesture.
        msgListRefreshLayout.autoRefresh();
    }

    private void refreshData(){
        // Resetting to 0 makes the reply clear the old items and reload the ads and lucky users.
        pageNo = 0;
        initListData();
    }

    private void initListData(){
        HashMap<String,String> paramMap = new HashMap<String,String>();
        // The page index goes to the server as a string. The page size comes from a shared
        // constant.
        paramMap.put("pageNo",String.valueOf(pageNo));
        paramMap.put("pageSize",ExtraKeyConstant.COMMON_PAGE_SIZE);

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getReadyOpenItems.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Runs for load-more requests too, because both paths use this same callback.
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.REFRESHING);
            }

            @Override
            public void onCancelled() {
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // pageNo is read when the reply arrives, so it picks the indicator of the request
                // type that is running: refresh for page 0, load-more otherwise.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                YunItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, YunItemListObjectResponse.class);
                // Only a refresh drops earlier data. A load-more keeps it so the new page is
                // appended.
                if (pageNo == 0){
                    yunItemListObjects.clear();
                    yunItemList.clear();
                }

                // On a load-more, this appends to the items received so far; initListView builds
                // the list the adapter shows from them.
                yunItemListObjects.addAll(rsp.getBody());
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed refresh leaves pageNo at 0. A failed load-more steps it back, so the
                // next load-more asks for the same page again.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
                // Shows the error text that the HTTP library reports.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void loadMore(){
        // The page number goes up before the request, so later callbacks compare against the page
        // being fetched; a failed load-more gives it back.
        pageNo++;
        initListData();
    }

    private void initListView() {
        // Runs on every response: yunItemList is built again from all the items received, and
        // only items whose area code is null are kept for the list.
        yunItemList.clear();
        for (YunItemListObject yo:yunItemListObjects) {
            if (yo.getAreaCode() == null) {
                yunItemList.add(yo);
            }
        }

        // Must run after the filter loop, because it takes the first four filtered items out of
        // yunItemList.
        initLastFormReadyItemView();
        // The adapter and listeners are created only on the first reply. Later replies reuse the
        // adapter and just notify it, since the adapter holds the same yunItemList instance.
        if (yunGuoItemListAdapter == null){
            // The adapter and the item click listener both read yunItemList.
            yunGuoItemListAdapter = new YunGuoItemListAdapter(mBaseActivity,yunItemList);
            listView.setAdapter(yunGuoItemListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is taken by the list header
                    if (i < 1) {
                        return;
                    }
                    // The header shifts adapter positions by one. For example, tapping the first
                    // item row gives i = 1, which reads yunItemList.get(0).
                    YunGuoItemDetailFragment.setYunItemListObject(yunItemList.get(i-1));
                    CommUtil.openSingleFragmentActivity(mBaseActivity,YunGuoItemDetailFragment.class);
                }
            });
            // Pauses image loading while the list scrolls and while it flings, which lowers the
            // work done during scrolling.
            listView.setOnScrollListener(new PauseOnScrollListener(App.imageLoader, true, true));
        }
        // Page-0-only work: sizing the ad blocks, loading the ad lists keyed "5" and "6" into
        // their two containers, and fetching the lucky users. Load-more replies skip all of it.
        if (pageNo == 0) {
            initViewHeight();
            CommUtil.initAdListData(mBaseActivity, "5", adItemList);
            initLash3LucklyData();
            CommUtil.initAdListData(mBaseActivity, "6", ad0GList);
        }


        // Runs after both the filter and the grid extraction, so the list shows the items left
        // after the first four were removed.
        yunGuoItemListAdapter.notifyDataSetChanged();
    }

    private void initViewHeight(){
        WindowManager wm = (WindowManager) mBaseActivity.getSystemService(Context.WINDOW_SERVICE);
        int width= wm.getDefaultDisplay().getWidth();

        // The ad height is a fixed ratio of the screen width, truncated by the int cast. For
        // example, a 1080 px wide screen gives 1080 / 2.4 = 450 px.
        int adItemListHeight = (int)(width/2.4);

        LinearLayout.LayoutParams adItemListParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,adItemListHeight);

        // Only a 10dp bottom margin is set, converted to pixels for the current density.
        adItemListParams.setMargins(0,0,0,UnitUtils.dip2px(mBaseActivity,10));

        // Both ad containers share one LayoutParams object, so they get the same height and
        // margin.
        adItemList.setLayoutParams(adItemListParams);
        ad0GList.setLayoutParams(adItemListParams);


    }

    private void initLastFormReadyItemView(){

        // The first four items (or as many as there are) move from the list into the grid
        yunItemListObjectLast4.clear();
        // The loop stops at four or when the list runs out. With 6 filtered items the grid gets 4
        // and the list keeps 2. With 3, the grid gets all 3 and the list is left empty.
        for (int i = 0;i<4 && !yunItemList.isEmpty(); i++) {
            yunItemListObjectLast4.add(yunItemList.get(0));
            yunItemList.remove(0);
        }

        // A new adapter is set on each call, so the grid always shows the current contents of
        // yunItemListObjectLast4.
        zeroGuoLastFourGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return yunItemListObjectLast4.size();
            }

            @Override
            public Object getItem(int i) {
                return yunItemListObjectLast4.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Ids are not used: the grid's click listener reads the item from the view tag
                // instead.
                return -1;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled views are reused as they are, and every text, progress value and image
                // is set again below for the new position.
                if (view == null){
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_yunguo_last_4_item,null);
                }

                YunItemListObject vo = yunItemListObjectLast4.get(i);
                // The tag carries the item so the grid's click listener can pass it to the detail
                // screen.
                view.setTag(vo);

                ((TextView)view.findViewById(R.id.yungouName)).setText(vo.getItemName());
                ((TextView)view.findViewById(R.id.attendanceNo)).setText(vo.getAttandanceNumber());
                ((TextView)view.findViewById(R.id.totalRequireNo)).setText(vo.getRequiredTotalNumber());
                ((TextView)view.findViewById(R.id.balenceNo)).setText(String.valueOf(Integer.valueOf(vo.getRequiredTotalNumber())-Integer.valueOf(vo.getAttandanceNumber())));
                ((TextView)view.findViewById(R.id.balenceNoText)).setText("剩余" +String.valueOf(Integer.valueOf(vo.getRequiredTotalNumber())-Integer.valueOf(vo.getAttandanceNumber()))+"人");
                // Percent filled is attending divided by required, rounded half-up to two
                // decimals, then multiplied by 100 and truncated. For example, 37/100 gives 0.37
                // and then 37, and 1/3 gives 0.33 and then 33.
                int progress = new BigDecimal(vo.getAttandanceNumber()).divide(new BigDecimal(vo.getRequiredTotalNumber()),2,BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue();

                ((ProgressBar)view.findViewById(R.id.yunProgress)).setProgress(progress);

                App.imageLoader.displayImage(vo.getThumbnailUrl(), ((ImageView) view.findViewById(R.id.yungouImg)));
                return view;
            }
        });

        zeroGuoLastFourGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the tag set in getView, not from the position.
                YunGuoItemDetailFragment.setYunItemListObject((YunItemListObject)view.getTag());
                CommUtil.openSingleFragmentActivity(mBaseActivity,YunGuoItemDetailFragment.class);
            }
        });
    }

    /**
     * Asks for three lucky users. pageNo is 0 here, because initListView calls this only for the
     * first page.
     */
    private void initLash3LucklyData(){
        HashMap<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("pageNo",String.valueOf(pageNo));
        paramMap.put("pageSize","3");

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getLastLuckUsers.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            // A successful reply replaces the strip's rows. Cancel and failure leave it untouched.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LuckUserListObjectResponse rsp =
                JsonUtils.parseJsonStrToObject(responseInfo.result, LuckUserListObjectResponse.class);
                initLast3LucklyUsersView(rsp.getBody());
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });
    }

    private void initLast3LucklyUsersView(List<LuckUserListObject> luckUserListObjects){
        // Old rows are removed first, so repeated refreshes do not stack entries in the strip.
        zeroGuoLastThreeLuckly.removeAllViews();
        for (LuckUserListObject lu:luckUserListObjects) {
            View llView =   View.inflate(mBaseActivity,R.layout.list_item_luck_user,null);
            TextView userView = (TextView)llView.findViewById(R.id.itemName);

            userView.setText("恭喜"+ lu.getUserName()+ "获得了(第" +lu.getPeriod() +"期)"+ lu.getItemName());
            userView.setTextColor(getResources().getColor(R.color.list_text_detail));
            userView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            // Sets margins of 10dp on the top, right and bottom, and none on the left.
            lp.setMargins(0, UnitUtils.dip2px(mBaseActivity,10), UnitUtils.dip2px(mBaseActivity,10), UnitUtils.dip2px(mBaseActivity,10));
            userView.setLayoutParams(lp);
            // The tag carries the lucky-user entry so the click handler can read its item id.
            llView.setTag(lu);
            llView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LuckUserListObject luckUser = (LuckUserListObject)view.getTag();
                    // The detail screen gets an item built from the id alone, since a lucky-user
                    // entry carries no full item data.
                    YunGuoItemDetailFragment.setYunItemListObject(new YunItemListObject(luckUser.getItemId()));

                    CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoItemDetailFragment.class);
                }
            });

            zeroGuoLastThreeLuckly.addView(llView);
        }
    }

    /**
     * Returns the most recently created fragment, or null if none has been created yet.
     */
    public static HomeYunGuoFragment getInstance() {
        return instance;
    }
}
