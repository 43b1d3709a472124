/*
 * Edits an existing delivery address or creates a new one. The address is handed in beforehand
 * through the static setAddressObject, because the fragment is opened by class. An addressId of
 * "-1" marks a new address: the delete button is hidden, the form starts blank, and addressId is
 * left out of the save request. Save is a title-bar button that checks receiver, mobile and
 * address before sending; delete asks for confirmation first. On success, both requests close the
 * hosting activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AddressObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class WeDeAddresssDetailFragment extends BaseFragment {

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.name)
    private EditText name;//收货人
    @ViewInject(R.id.mobileNo)
    private EditText mobileNo;//电话
    @ViewInject(R.id.toggleButton)
    private ToggleButton toggleButton;
    @ViewInject(R.id.areaNo)
    private EditText areaNo;//areaNo
    @ViewInject(R.id.address)
    private EditText address;//address

    @ViewInject(R.id.deleteAddress)
    private Button deleteAddress;//删除按钮

    private static WeDeAddresssDetailFragment instance;
    //存放地址BEAN
    private static AddressObject addressObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_address_detail, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // With no address handed in, the activity closes and setup stops before any field of
        // addressObject is read.
        if (addressObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_address_detail));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        // A "-1" id means the address is not saved yet, so there is nothing to delete.
        if (addressObject.getAddressId().equals("-1")) {
            deleteAddress.setVisibility(View.GONE);
        }

        //提交按钮
        mBaseActivity.setRightButton("保存", 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        //初始化数据
        if (!"-1".equalsIgnoreCase(addressObject.getAddressId())) {
            name.setText(addressObject.getReceiver());
            mobileNo.setText(addressObject.getMobile());
            // A defAddr of "1", in any case, checks the toggle; any other value leaves it
            // unchecked.
            toggleButton.setChecked("1".equalsIgnoreCase(addressObject.getDefAddr()) ? true : false);
            // The areaNo field holds the zip code.
            areaNo.setText(addressObject.getZip());
            address.setText(addressObject.getAddress());
        }

    }

    //*******************************
    //*************接口**************
    //*******************************

    /***************提交保存地址接口*******************/
    //receiver 收件人名称
    //mobile 收件人手机号码
    //address 收件人地址
    //defAddr 默认地址标识   默认地址（1.是/0.否）
    //zip 邮政编码

    //提交保存地址
    public void submitAddress() {

        //判断收件名
        if (StringUtil.isEmpty(name.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入收件人姓名");
            return;
        }

        //判断联系电话
        if (StringUtil.isEmpty(mobileNo.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入联系电话");
            return;
        }

        //判断地址
        if (StringUtil.isEmpty(address.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入地址");
            return;
        }

        HashMap<String, String> paramMap = new HashMap<>();
        //addressId 地址id
        if (!"-1".equalsIgnoreCase(addressObject.getAddressId())) {
            // Only an existing address sends its addressId; a new one ("-1") goes without it.
            paramMap.put("addressId", addressObject.getAddressId());
        }

        //收件人名称
        paramMap.put("receiver", name.getText().toString());
        //收件人手机号码
        paramMap.put("mobile", mobileNo.getText().toString());
        //默认地址标识
        paramMap.put("defAddr", toggleButton.isChecked() ? "1" : "0");
        //收件人地址
        paramMap.put("address", address.getText().toString());
        //邮政编码
        paramMap.put("zip", areaNo.getText().toString());

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/saveAddress.html", paramMap, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closing returns to the address list, which reloads on resume and so shows the
                // saved entry.
                ToastUtils.toast(mBaseActivity, "保存成功");
                //退出当前视图
                mBaseActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the form stays open with the user's input kept.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    /**
     * **********************
     * 该类初始化的时候需要提前传入一个地址BEAN
     * 使用这个方法存入进去
     * 该类初始化的时候会使用到这个地址状态BEAN
     * **********************
     * 传入BEAN对象
     *
     * @param addressObject
     */
    public static void setAddressObject(AddressObject addressObject) {
        WeDeAddresssDetailFragment.addressObject = addressObject;
    }

    /**
     * **********************
     * 点击删除按钮事件
     * **********************
     *
     * @param v
     */
    @OnClick(R.id.deleteAddress)
    public void deleteAddressBtn(View v) {
        // The second listener has an empty body, so only the first one starts the delete.
        CommUtil.showConfirmAlert(mBaseActivity, "确定要删除该地址?"
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //确定删除当前地址
    private void deleteAddress() {
        //addressId 地址id
        HashMap<String, String> paramMap = new HashMap<>();
        // Uses the id of the handed-in address; the delete button is hidden for "-1", so only
        // saved addresses reach this.
        paramMap.put("addressId", addressObject.getAddressId());

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/deleteAddress.html", paramMap, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ToastUtils.toast(mBaseActivity, "删除成功");
                //关闭当前页面
                mBaseActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    //*******************************
    //**************其他**************
    //*******************************

    public static WeDeAddresssDetailFragment getInstance() {
        return instance;
    }

}
