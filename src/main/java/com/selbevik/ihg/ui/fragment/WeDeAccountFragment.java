/*
 * Shows the signed-in user's account page: name and coin balance come from App.sPreferences on
 * every resume, and the avatar URL is fetched from the server once, when the view is built.
 * Tapping the avatar row opens a full-screen popup whose buttons launch the gallery or the camera.
 * Both results come back through onActivityResult and go on to the system crop activity, whose
 * small square bitmap is uploaded and shown in the avatar view. The request codes PHOTOHRAPH,
 * PHOTOZOOM and PHOTORESOULT chain these steps. A static field keeps the most recently created
 * instance for getInstance.
 */
package com.selbevik.ihg.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.UserProfile;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.view.CircleImageView;
import com.selbevik.ihg.utils.FileUtils;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class WeDeAccountFragment extends BaseFragment {

    @ViewInject(R.id.icon)
    private CircleImageView icon;
    @ViewInject(R.id.userName)
    private TextView userName;
    @ViewInject(R.id.goinBalance)
    private TextView goinBalance;
    /**
     * Created anew on each showPopWindow call, so cancelTvClick and setPopVisible act on whichever
     * popup was built last.
     */
    private PopupWindow popWindow;//选择头像PopWindow

    private UserProfile profile;//用户信息
    /**
     * Set in onCreate and never cleared here, so getInstance returns the latest created fragment,
     * or null before any was created.
     */
    private static WeDeAccountFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_account, container, false);
        // Injection must run before initView, because the avatar request's success callback writes
        // into the injected icon view.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_account));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        //初始化头像
        initUserHeadrImage();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Name and balance are re-read on every resume, so values stored while another screen was
        // on top show up on return; the avatar is only fetched in initView.
        initData();

    }

    //初始化头像
    private void initUserHeadrImage() {
        HashMap<String, String> paramMap = new HashMap<>();
        // The request carries only the stored user id.
        paramMap.put("userId", App.sPreferences.getUserId());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getHeaderImage.html", paramMap, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is read as JSON with a body object holding headerImgUrl: body is
                // extracted first, then the URL from it; if the URL is empty, the icon keeps what
                // the layout gave it.
                String response = JsonUtils.getJsonSubStringByKey(responseInfo.result, "body");
                String headerImgUrl = JsonUtils.getJsonSubStringByKey(response, "headerImgUrl");
                if (StringUtil.isNotEmpty(headerImgUrl)) {
                    //用BitmapUtils加载网络图片
                    App.bitmapUtils.display(icon, headerImgUrl);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the library's message is shown and the avatar is left as it was.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    private void initData() {
        userName.setText(App.sPreferences.getName());
        goinBalance.setText(App.sPreferences.getCoinBalance());
    }

    /**
     * 显示选择头像的popupWindow
     */
    private void showPopWindow() {
        //获取屏幕的宽和高
        int width = mBaseActivity.getResources().getDisplayMetrics().widthPixels;
        int height = mBaseActivity.getResources().getDisplayMetrics().heightPixels;
        // The popup layout is inflated without a parent and injected into this fragment again,
        // which binds its phoneTv, cameraTv and cancelTv clicks to the @OnClick methods below.
        View contentview = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_wede_my_icon, null);
        ViewUtils.inject(this, contentview);
        // Sized to the full screen width and height, so the translucent background covers
        // everything behind the bottom-anchored content.
        popWindow = new PopupWindow(contentview, width, height);

        popWindow.setFocusable(true);
        // Focus, outside touch and the background drawable set next work together so that a tap
        // outside or the back key can close the popup.
        popWindow.setOutsideTouchable(true);
        //半透明背景
        ColorDrawable dw = new ColorDrawable(0x30000000);
        popWindow.setBackgroundDrawable(dw);

        //在底部显示
        popWindow.showAtLocation(icon, Gravity.BOTTOM, 0, 0);
    }

    //************************************************************************
    //回调参数取值
    //************************************************************************

    /**
     * 头像选择类型参数
     */
    public static final int NONE = 0;
    /**
     * Request codes pair each started activity with its result: PHOTOHRAPH for the camera,
     * PHOTOZOOM for the gallery pick, PHOTORESOULT for the crop.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";//类型


    //************************************************************************
    //按钮事件
    //************************************************************************

    //缩略头像布局点击事件
    @OnClick(R.id.changeIconLayout)
    public void changeIconLayoutClick(View view) {
        showPopWindow();
    }

    //用户名布局点击事件
    @OnClick(R.id.userNameLayout)
    public void userNameLayoutClick(View view) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeProfileFragment.class);
    }

    //地址布局点击事件
    @OnClick(R.id.addressLayout)
    public void addressLayoutClick(View view) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAddresssFragment.class);
    }

    //从相册背景按钮点击事件
    @OnClick(R.id.phoneTv)
    public void phoneTvClick(View view) {
        // 调用系统的相册
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // The gallery result uses PHOTOZOOM, so the picked image's URI goes straight to the crop
        // step in onActivityResult.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        startActivityForResult(intent, WeDeAccountFragment.PHOTOZOOM);
    }

    //拍照按钮点击事件
    @OnClick(R.id.cameraTv)
    public void cameraTvClick(View view) {
        // Without external storage the camera has nowhere to write temp.jpg, so the tap silently
        // does nothing.
        if (!FileUtils.sdCardIsExist()) {
            return;
        }

        //调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to temp.jpg at the external storage root instead of
        // returning it in the intent; onActivityResult rebuilds the same path to find it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
        startActivityForResult(intent, WeDeAccountFragment.PHOTOHRAPH);
    }

    //取消按钮点击事件
    @OnClick(R.id.cancelTv)
    public void cancelTvClick(View view) {
        popWindow.dismiss();
    }

    //设置PopupWindow显示方法
    public void setPopVisible(boolean show) {
        //隐藏
        if (show == false && popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            popWindow.showAtLocation(icon, Gravity.BOTTOM, 0, 0);
        }
    }


    //************************************************************************
    //拍照，相册，切图功能
    //************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera branch runs before the data check, because a camera given EXTRA_OUTPUT may
        // return a null intent while the photo already sits in temp.jpg.
        if (resultCode != Activity.RESULT_CANCELED) {
            //拍照
            if (requestCode == WeDeAccountFragment.PHOTOHRAPH) {
                //拍照文件保存在存储根目录下
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                startPhotoZoom(Uri.fromFile(picture));
            }
            if (data != null) {
                // Example: a gallery pick returns a content URI in data.getData(), which goes to
                // startPhotoZoom; the crop activity then returns here with PHOTORESOULT.
                if (requestCode == WeDeAccountFragment.PHOTOZOOM) {
                    startPhotoZoom(data.getData());
                }
                if (requestCode == WeDeAccountFragment.PHOTORESOULT) {
                    // The chooser popup is closed as soon as a crop result arrives.
                    setPopVisible(false);
                    Bundle extras = data.getExtras();
                    // Because startPhotoZoom sets return-data to true, the cropped bitmap comes
                    // back as the "data" extra and not as a file.
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = extras.getParcelable("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        // The avatar view shows the cropped bitmap right after the upload call;
                        // nothing here waits for or checks the upload result.
                        upLoadBitmap(photo);

                        icon.setImageBitmap(photo);
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a 1:1 square cut scaled to 64 by 64 pixels and returned as a
        // bitmap; the result comes back under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, WeDeAccountFragment.PHOTORESOULT);
    }


    //上传文件
    private void upLoadBitmap(Bitmap bitmap) {
        // Hands the bitmap and the submit endpoint to ServiceHelper.upload; no callback is passed,
        // so success or failure is not reported on this screen.
        ServiceHelper.upload(mBaseActivity, bitmap, "http://203.0.113.10/rest/submitHeaderImage.html");
    }

    public static WeDeAccountFragment getInstance() {
        return instance;
    }

}
