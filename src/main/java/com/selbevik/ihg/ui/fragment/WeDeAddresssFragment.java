/*
 * Lists the user's delivery addresses with pull-to-refresh and reloads them on every resume.
 * Tapping an item either passes it to a one-shot static OnSelectedListener and closes the screen,
 * or, when no listener is set or the item's id is "-1", hands it to WeDeAddresssDetailFragment
 * through its static setter and opens that screen. The add button opens the same detail screen
 * with a new address whose id is "-1". Fetched data goes into addressObjects, the same list the
 * adapter reads.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.AddressListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.entity.AddressObjectResponse;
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

public class WeDeAddresssFragment extends BaseFragment {

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    private AddressListAdapter addressListAdapter;
    /**
     * The adapter is built over this list object, so refreshes clear and refill it in place to
     * keep the adapter in step.
     */
    private List<AddressObject> addressObjects = new ArrayList<AddressObject>();
    private int pageNo = 0;//当前页数
    //最近创建的fragment实例
    private static WeDeAddresssFragment instance;
    /**
     * *******************************
     * 获取选定地址的回调接口
     * 该回调带有静态修饰
     * *****************************
     */
    private static OnSelectedListener onSelectedListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_address, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_address));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        //下拉刷新布局
        msgListRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                initAddressListData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more ends at once with DONE: the list request has no paging parameters and
                // brings the whole list in one reply.
                msgListRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh starts the pull-to-refresh cycle, whose onRefresh calls initAddressListData,
        // so saves and deletes made on the detail screen show up on return.
        msgListRefreshLayout.autoRefresh();
    }

    /**
     * ************************************************
     * 获取收货地址列表
     * ************************************************
     */
    //下拉刷新
    public void initAddressListData() {
        HashMap<String, String> paramMap = new HashMap<>();
        // Sent with an empty parameter map.
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getMyAddress.html", paramMap, new RequestCallBack<String>() {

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
                // 千万别忘了告诉控件刷新完毕了哦！
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                //取出列表
                AddressObjectResponse rep = JsonUtils.parseJsonStrToObject(responseInfo.result, AddressObjectResponse.class);
                addressObjects.clear();
                addressObjects.addAll(rep.getBody());
                initAddressListView();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // 千万别忘了告诉控件刷新失败了哦！
                msgListRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initAddressListView() {
        // The adapter is created on the first successful load only; later loads just notify it.
        if (addressListAdapter == null) {
            addressListAdapter = new AddressListAdapter(mBaseActivity, addressObjects);
            listView.setAdapter(addressListAdapter);
        }

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //检查是否注册选定侦听器，没注册则使用默认的跳转编辑地址
                if (onSelectedListener != null && !"-1".equalsIgnoreCase(addressObjects.get(position).getAddressId())) {
                    //回调返回该地址状态信息
                    onSelectedListener.onSelected(addressObjects.get(position));
                    //调用完之后置空,回复到初始状态
                    onSelectedListener = null;
                    //返回上个界面
                    mBaseActivity.finish();
                } else {
                    //初始化地址布局数据
                    WeDeAddresssDetailFragment.setAddressObject(addressObjects.get(position));
                    //打开地址详细信息
                    CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAddresssDetailFragment.class);
                }
            }
        });
        // Runs on every load, including the first, so the list redraws after the in-place refill.
        addressListAdapter.notifyDataSetChanged();
    }

    /**
     * ********************************************
     * 新增地址点击事件
     * ********************************************
     */
    //新增地址
    @OnClick(R.id.addAddressBtn)
    public void addAddressBtnClick(View view) {
        //BEAN中的addressId为-1，表示为新增地址
        WeDeAddresssDetailFragment.setAddressObject(new AddressObject("增加收货地址", "-1"));
        //跳转地址详情
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAddresssDetailFragment.class);
    }

    /**
     * *******************************************
     * 设置地址选定回调侦听器
     * 未注册时点击地址会打开地址详情
     * 回调调用一次后会被置空
     * *******************************************
     */
    public static void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        // Stays set until an item tap uses it; after that, taps open the detail screen again.
        WeDeAddresssFragment.onSelectedListener = onSelectedListener;
    }

    /**
     * *****************************************
     * 获取最近创建的地址列表fragment实例
     * *****************************************
     *
     * @return
     */
    public static WeDeAddresssFragment getInstance() {
        return instance;
    }

    /**
     * *******************************************
     * 用户选定地址回调侦听器
     * ********************************************
     */
    public interface OnSelectedListener {
        void onSelected(AddressObject addressObject);
    }

}
