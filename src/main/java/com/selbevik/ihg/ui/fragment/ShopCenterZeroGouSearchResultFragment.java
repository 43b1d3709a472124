/*
 * Shows a paged list of items for the area of the static shop center, optionally narrowed by a
 * static category. initView wires the pull-to-refresh callbacks and starts an automatic refresh:
 * refreshData resets the page to 0 and loadMore advances it, and both call initZeroGouListData,
 * which sends the area code and page and then replaces or extends the item list before
 * initListView binds it. Tapping an item passes the item and the shop center's area code to
 * YunGuoItemDetailFragment through its static setters, then opens that screen. The shop center and
 * category are static, so they are set through the static setters before use and carry over
 * between instances.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.YunGuoItemListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopCenter;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.entity.YunItemListObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物中心所在区域的零购商品列表
 */
public class ShopCenterZeroGouSearchResultFragment extends BaseFragment {
    /**
     * The same list object is given to YunGuoItemListAdapter, so changing it and calling
     * notifyDataSetChanged redraws the list, and clicks index into it by position.
     */
    @ViewInject(R.id.adItemList)
    private List<YunItemListObject> yunItemListObjects = new ArrayList<>();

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
     * Zero-based page index; on success, 0 replaces the items and any higher value appends to
     * them.
     */
    private int pageNo = 0;
    private boolean hasNextPage;


    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    /**
     * The static shop center must be set before the view is created; initZeroGouListData reads its
     * area without a null check.
     */
    private static ShopCenter shopCenter;
    private List<Shop> shops = new ArrayList<>();
    private LinearLayout listHeaderView;
    private YunGuoItemListAdapter yunGuoItemListAdapter;
    private static ShopCenterZeroGouSearchResultFragment instance;
    /**
     * Static filter; null omits the category parameter, and any other value is sent unchanged.
     */
    private static String category;


    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // Remembers the most recently created instance, which getInstance returns.
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopcenter_zerogou_search_result, container, false);
        // Injection fills the annotated view fields, so it has to run before initView uses them.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.yun_guo_list_title));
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
        // Fires the refresh callback, which loads page 0.
        msgListRefreshLayout.autoRefresh();
    }

    private void refreshData() {
        // Page 0 makes the success callback clear the list and finish the pull-down refresh, not
        // the footer.
        pageNo = 0;
        initZeroGouListData();
    }

    private void initZeroGouListData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("pageNo", String.valueOf(pageNo));
        paramMap.put("pageSize", ExtraKeyConstant.COMMON_PAGE_SIZE);
        paramMap.put("areaCode", shopCenter.getArea());
        if (category != null) {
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
                // Which indicator is closed depends on pageNo: page 0 ends the refresh, any later
                // page ends the load-more footer.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                YunItemListObjectResponse rsp = JsonUtils.parseJsonStrToObject(responseInfo.result, YunItemListObjectResponse.class);
                // A refresh discards earlier pages before adding the new body.
                if (pageNo == 0) {
                    yunItemListObjects.clear();
                }
                // The body is appended in the order the server returned it.
                yunItemListObjects.addAll(rsp.getBody());
                initListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed load-more gives back the page that loadMore advanced to, so the next
                // pull asks for it again.
                if (pageNo == 0) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    pageNo--;
                }
                // The failure is shown to the user as a toast carrying the message from the
                // request library.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }


    private void initListView() {
        // The adapter is created once; later calls only notify it, because it already holds the
        // item list.
        if (yunGuoItemListAdapter == null) {
            yunGuoItemListAdapter = new YunGuoItemListAdapter(mBaseActivity, yunItemListObjects);
            listView.setAdapter(yunGuoItemListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    YunGuoItemDetailFragment.setYunItemListObject(yunItemListObjects.get(position));
                    // The detail screen receives the same area code that filtered this list, read
                    // from the static shop center.
                    YunGuoItemDetailFragment.setAreaCode(shopCenter.getArea());
                    CommUtil.openSingleFragmentActivity(mBaseActivity, YunGuoItemDetailFragment.class);

                }
            });
        }
        yunGuoItemListAdapter.notifyDataSetChanged();
    }

    private void loadMore() {
        pageNo++;
        initZeroGouListData();
    }

    public static void setShopCenter(ShopCenter shopCenter) {
        ShopCenterZeroGouSearchResultFragment.shopCenter = shopCenter;
    }

    /**
     * Static, so the category stays in effect for later instances until it is set again.
     */
    public static void setCategory(String category) {
        ShopCenterZeroGouSearchResultFragment.category = category;
    }

    public static ShopCenterZeroGouSearchResultFragment getInstance() {
        return instance;
    }

}
