/*
 * Shows the details of one shop that callers hand in through the static setShop before the
 * fragment is created. Creating the view injects the layout, adds a header to the list and starts
 * a pull-to-refresh at once; the refresh sends the shop id, the current coordinates and a fixed
 * payType to the shop-detail endpoint. On success the parsed "body" replaces the static shop, and
 * initShopDetailView fills the header, moves the item whose goodsType is "1" into the direct-pay
 * section and shows the other items through a reused adapter. Each click handler passes the
 * current shop, or an order object built from it, to another fragment through that fragment's
 * static setter and then opens it with CommUtil.openSingleFragmentActivity.
 */
package com.selbevik.ihg.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopItemDetailObject;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopDetailFragment extends BaseFragment {

    /**
     * Set in onCreate and returned by getInstance, so it points at the most recently created
     * instance.
     */
    private static ShopDetailFragment instance;
    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Created once in initShopDetailView and reused on later refreshes; every method reads
     * shop.getItems() when it is called, so replacing the static shop and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private BaseAdapter baseAdapter;
    /**
     * Header row of the list, inflated separately from the root layout; the fields it holds are
     * bound by the second ViewUtils.inject call in initView.
     */
    private LinearLayout listHeaderView;

    @ViewInject(R.id.shopIcon)
    private ImageView shopIcon;
    @ViewInject(R.id.shopTitle)
    private TextView shopTitle;
    @ViewInject(R.id.shopDistance)
    private TextView shopDistance;
    @ViewInject(R.id.shopAddress)
    private TextView shopAddress;
    @ViewInject(R.id.shopComment)
    private TextView shopComment;
    @ViewInject(R.id.shopStar)
    private TextView shopStar;
    @ViewInject(R.id.shopFavorable)
    private TextView shopFavorable;
    @ViewInject(R.id.last_comment)
    private TextView last_comment;
    @ViewInject(R.id.shopTitleIcon)
    private TextView shopTitleIcon;
    @ViewInject(R.id.directBuyBtn)
    private Button directBuyBtn;
    @ViewInject(R.id.directBuyLayout)
    private LinearLayout directBuyLayout;
    @ViewInject(R.id.directPayTips)
    private TextView directPayTips;
    @ViewInject(R.id.directBuyTips)
    private TextView directBuyTips;

    /**
     * Static so that setShop can supply it before the fragment exists; each successful refresh
     * replaces it with the server's copy.
     */
    private static Shop shop;
    /**
     * Copied from the incoming shop before the request is sent, because the displayed distance is
     * always taken from this field and never from the parsed response.
     */
    private String distance;
    /**
     * The item with goodsType "1", taken out of the normal item list; the direct-buy button builds
     * an order from it and does nothing while it is null.
     */
    private ShopItemListObject directPayItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_shop_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        listHeaderView = (LinearLayout) LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_shop_detail_header, null);
        // The header layout is not a child of rootView, so a second injection is needed to bind
        // the annotated fields whose ids live in the header.
        ViewUtils.inject(this, listHeaderView);
        // With the header added, list position 0 is the header and item n sits at position n + 1,
        // which is why the item click handler subtracts one.
        listView.addHeaderView(listHeaderView);

        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Nothing is paged; load-more is reported as finished and successful at once,
                // without a request.
                msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        // Triggers onRefresh, then refreshData, then initShopDetailData, so the data loads as soon
        // as the view is shown.
        msgListRefreshLayout.autoRefresh();
    }

    private void refreshData() {
        initShopDetailData();
    }

    private void initShopDetailData() {
        // If no shop was set beforehand, no request is sent and the header stays unfilled.
        if (shop != null) {
            distance = shop.getDistance();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("shopId", shop.getId());
            paramMap.put("latitude", CommUtil.getLatitude());
            paramMap.put("longitude", CommUtil.getLongitude());
            // The same payType value is sent on every request.
            paramMap.put("payType", "2");
            ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/getShopDetail.html", paramMap, new RequestCallBack<String>() {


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
                    // The JSON under "body" is parsed into a new Shop that replaces the static
                    // one, so every later click handler works on the server data.
                    shop = JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), Shop.class);
                    initShopDetailView();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    // The failure message from the HTTP library is shown to the user as a toast.
                    ToastUtils.toast(mBaseActivity, msg);
                }
            });
        }
    }

    private void initShopDetailView() {
        if (shop != null) {
            App.bitmapUtils.display(shopIcon, shop.getThumbnailUrl());
            // One-element list, so the image viewer receives both the single URL and a list to
            // page through.
            final List<String> urls = new ArrayList<>();
            urls.add(shop.getThumbnailUrl());
            shopIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyImagerDetailFragment.setUrl(shop.getThumbnailUrl());
                    MyImagerDetailFragment.setUrls(urls);
                    CommUtil.openSingleFragmentActivity(mBaseActivity, MyImagerDetailFragment.class);
                }
            });
            shopTitle.setText(shop.getBusinessName());
            shopTitleIcon.setText(shop.getBusinessName());
            if (distance != null) {
                shopDistance.setText(CommUtil.formatDistance(distance));
            }
            shopAddress.setText(shop.getBusinessAddress());
            // A non-empty rating count is shown followed by a fixed suffix; otherwise a fixed
            // placeholder text is shown.
            shopComment.setText(StringUtils.isNotEmpty(shop.getRankPeopleNumber()) ? shop.getRankPeopleNumber() + "人评价" : "暂无评价");
            // The rank is rounded to one decimal with HALF_DOWN: "4.25" becomes 4.2, "4.26"
            // becomes 4.3 and "4" becomes "4.0". An empty rank shows "0", and new BigDecimal
            // throws NumberFormatException on text that is not a number.
            shopStar.setText(StringUtils.isEmpty(shop.getRank()) ? "0" : new BigDecimal(shop.getRank()).setScale(1, BigDecimal.ROUND_HALF_DOWN).toString());
            if (shop.getItems() != null) {
                // The loop keeps overwriting directPayItem, so when several items have goodsType
                // "1", the last one is used.
                for (ShopItemListObject listItem : shop.getItems()) {
                    if ("1".equalsIgnoreCase(listItem.getGoodsType())) {
                        directPayItem = listItem;
                    }
                }
                if (directPayItem != null) {
                    // Removed after the loop ends, because removing while the enhanced for loop
                    // iterates would throw ConcurrentModificationException; once removed, the item
                    // no longer appears as a normal row.
                    shop.getItems().remove(directPayItem);
                    directBuyTips.setVisibility(View.GONE);
                    directBuyLayout.setVisibility(View.VISIBLE);
                    // The discount value is placed inside a font tag, so Html.fromHtml renders
                    // only that number in the highlight colour.
                    directPayTips.setText(Html.fromHtml("APP买单，尊享<font color='#ff6700'>" + directPayItem.getDiscount() + "</font>折上折"));
                } else {
                    directBuyTips.setVisibility(View.VISIBLE);
                    directBuyLayout.setVisibility(View.GONE);
                }
            }
            if (baseAdapter == null) {
                baseAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // A null item list yields zero rows, so the list shows only the header.
                        return shop.getItems() == null ? 0 : shop.getItems().size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return shop.getItems().get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        // A recycled row is reused when one is given; a new row is inflated only
                        // when it is not.
                        if (view == null) {
                            view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_shop_detail_list_item, null);
                        }
                        ((TextView) view.findViewById(R.id.listTitle)).setText(shop.getItems().get(i).getItemName());
                        ((TextView) view.findViewById(R.id.listSubTitle)).setText(shop.getItems().get(i).getSummary());
                        ((TextView) view.findViewById(R.id.currentPrice)).setText("￥" + shop.getItems().get(i).getNewPrice());
                        ((TextView) view.findViewById(R.id.oldPrice)).setText("￥" + shop.getItems().get(i).getOldPrice());
                        ((TextView) view.findViewById(R.id.oldPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        ((TextView) view.findViewById(R.id.saledNumber)).setText("已售 " + shop.getItems().get(i).getSaledNumber());
                        App.imageLoader.displayImage(shop.getItems().get(i).getThumbnailUrl(), (ImageView) view.findViewById(R.id.listIcon));
                        return view;
                    }
                };
            }
            // The adapter and the click listener are set again on every refresh, but the same
            // adapter object is reused.
            listView.setAdapter(baseAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // position 0 is the list header
                    if (i != 0) {
                        // i - 1 converts the list position to an index in items; before the
                        // hand-off the item gets a reference to the shop, which the detail screen
                        // can then read.
                        shop.getItems().get(i - 1).setShop(shop);
                        ShopItemDetailFragment.setShopItemListObject(shop.getItems().get(i - 1));
                        CommUtil.openSingleFragmentActivity(mBaseActivity, ShopItemDetailFragment.class);
                    }
                }
            });
            // Makes the list call getCount and getView again against the items of the newly parsed
            // shop.
            baseAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.directBuyBtn)
    public void onDirectBuyBtnClick(View view) {
        // A user who is not logged in gets a prompt with two buttons: confirm opens the login
        // fragment in a new SingleFragmentActivity and finishes this activity, and cancel only
        // closes the prompt.
        if (!App.sPreferences.isLoginIn()) {
            CommUtil.showTwoSelectAlert(mBaseActivity, "您还未登录，是否登录", "登录", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
                    intent.putExtra("fragment", LoginFragment.class);
                    // Extra read by the host activity; its effect depends on
                    // SingleFragmentActivity.
                    intent.putExtra("finish_activity", true);
                    startActivity(intent);
                    mBaseActivity.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // For a logged-in user with no direct-pay item, the click does nothing.
            if (directPayItem != null) {
                // The order object copies the direct-pay item's fields, uses a fixed item name and
                // carries the current shop, so the order screen has everything it needs without
                // another lookup.
                ShopItemDetailObject itemDetailObject = new ShopItemDetailObject();
                itemDetailObject.setItemName("消费增值");
                itemDetailObject.setItemId(directPayItem.getItemId());
                itemDetailObject.setItemType(directPayItem.getItemType());
                itemDetailObject.setPayType(directPayItem.getPayType());
                itemDetailObject.setSaledNumber(directPayItem.getSaledNumber());
                itemDetailObject.setThumbnailUrl(directPayItem.getThumbnailUrl());
                itemDetailObject.setGoodsType(directPayItem.getGoodsType());
                itemDetailObject.setDiscount(directPayItem.getDiscount());
                itemDetailObject.setShop(shop);
                // The order is passed through a static setter, so it must be set before the
                // activity opens.
                OrderConfirmFragment.setShopItemDetailObject(itemDetailObject);
                CommUtil.openSingleFragmentActivity(mBaseActivity, OrderConfirmFragment.class);
            }
        }
    }

    @OnClick(R.id.shopDistance)
    public void phoneNumberClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle("拨打电话").setMessage("请问您确定拨打" + shop.getPhone());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A call starts only when the phone is non-empty; ACTION_CALL dials straight away
                // and on Android needs the CALL_PHONE permission.
                if (StringUtil.isNotEmpty(shop.getPhone())) {
                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getPhone()));
                    startActivity(it);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @OnClick(R.id.shopAddress)
    public void addressLayoutClick(View view) {
        // The map opens only when both coordinates are present; otherwise the tap is ignored.
        if (StringUtil.isNotEmpty(shop.getLatitude()) && StringUtil.isNotEmpty(shop.getLongitude())) {
            MapFragment.setName(shop.getBusinessName());
            MapFragment.setLatitude(shop.getLatitude());
            MapFragment.setLongitude(shop.getLongitude());
            CommUtil.openSingleFragmentActivity(mBaseActivity, MapFragment.class);
        }
    }

    @OnClick(R.id.commentLayoutBtn)
    public void commentLayoutBtn(View view) {
        // The comments screen gets only the shop id, which is passed statically before it opens.
        WeDeCommentFragment.setShopId(shop.getId());
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeCommentFragment.class);
    }

    @OnClick(R.id.shopSalesLayoutBtn)
    public void shopSalesLayoutBtn(View view) {
        // Hands over the whole current shop, so the sales screen shows the refreshed data when a
        // refresh has succeeded.
        ShopSalesDescFragment.setShopSalesTxt(shop);
        CommUtil.openSingleFragmentActivity(mBaseActivity, ShopSalesDescFragment.class);
    }

    @OnClick(R.id.shopDetailLayoutBtn)
    public void shopDetailLayoutBtn(View view) {
        ShopImageDescFragment.setFullTxt(shop);
        CommUtil.openSingleFragmentActivity(mBaseActivity, ShopImageDescFragment.class);
    }

    /**
     * Must be called before the fragment is created, because initShopDetailData reads this value
     * when the first automatic refresh runs.
     */
    public static void setShop(Shop shop) {
        ShopDetailFragment.shop = shop;
    }

    public static ShopDetailFragment getInstance() {
        return instance;
    }
}
