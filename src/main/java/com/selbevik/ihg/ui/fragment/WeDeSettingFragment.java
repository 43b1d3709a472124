/*
 * Settings screen: shows the stored version string, hides the exit button when the user is not
 * logged in, and handles the click handlers that ViewUtils binds by view id. Checking for updates
 * sends the stored version with type "1", parses the whole response, and passes its body to a
 * shared helper that shows the update dialog. Clearing the cache empties the memory and disk
 * caches of both image libraries held on App. Rating opens the market page for this package, and
 * logout asks for confirmation first. It then resets the stored login fields, starts LoginFragment
 * in a new SingleFragmentActivity and finishes the current activity.
 */
package com.selbevik.ihg.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.AppVersionObject;
import com.selbevik.ihg.entity.AppVersionObjectResponse;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class WeDeSettingFragment extends BaseFragment {
    /**
     * Set in onCreate and returned by getInstance; it is null until a first instance is created.
     */
    private static WeDeSettingFragment instance;

    @ViewInject(R.id.versionName)
    private TextView versionName;
    @ViewInject(R.id.exit)
    private Button exit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_setting, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(final View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_setting));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        // The same stored version string is shown here and sent to the server in checkApkVersion.
        versionName.setText(App.sPreferences.getCheckVersion());
        // Only the logged-out case hides the button; otherwise it keeps the visibility from the
        // layout.
        if(!App.sPreferences.isLoginIn())
        {
            exit.setVisibility(View.GONE);
        }
    }
    @OnClick(R.id.checkUpdateLayout)
    public void checkUpdateLayoutClick(View view) {checkApkVersion();}

    private void checkApkVersion()
    {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("version", App.sPreferences.getCheckVersion());
        Log.d("version", App.sPreferences.getCheckVersion());
        paramMap.put("type", "1");
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/checkVersion.html", paramMap, new RequestCallBack<String>() {

            // send request
            @Override
            public void onStart() {
            }

            // request was canceled
            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Unlike the comment list, the whole result is parsed here and the body is taken
                // through getBody.
                AppVersionObjectResponse appVersionObjectResponse = JsonUtils.parseJsonStrToObject(responseInfo.result,
                        AppVersionObjectResponse.class);

                AppVersionObject appVersionObject = appVersionObjectResponse.getBody();

                Log.d("appVersionObject",appVersionObject + "");
                // The helper receives the parsed version object and the activity that shows the
                // dialog.
                CommUtil.showUpdateApkVersionDialog(appVersionObject, mBaseActivity);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every failure shows the same fixed toast; neither error nor msg is displayed.
                ToastUtils.toast(mBaseActivity, "当前版本已是最新版本。");
            }

        });
    }

    @OnClick(R.id.cleadCacheLayout)
    public void cleadCacheLayoutClick(View view) {
        // Both image libraries keep their own memory and disk caches, so each one is cleared
        // separately before the toast.
        App.bitmapUtils.clearCache();
        App.bitmapUtils.clearDiskCache();
        App.imageLoader.clearDiskCache();
        App.imageLoader.clearMemoryCache();

        ToastUtils.toast(mBaseActivity, "已清除图片缓存");
    }

    @OnClick(R.id.aboutMeLayout)
    public void aboutMeLayoutClick(View view) {
        CommUtil.openSingleFragmentActivity(mBaseActivity, WeDeAboutFragment.class);
    }

    @OnClick(R.id.commentLayout)
    public void commentLayoutClick(View view) {
        // startActivity throws when no installed app can handle the market URI; the catch turns
        // that into a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mBaseActivity.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.toast(mBaseActivity, "没有找到应用市场");
        }
    }

    @OnClick(R.id.exit)
    public void onExitClick(View view) {
        // The first listener belongs to the cancel choice and does nothing; only the second,
        // confirming listener logs out.
        CommUtil.showTwoSelectAlert(mBaseActivity, "是否退出登录", "取消", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.sPreferences.setLoginState(true);
                App.sPreferences.setLoginIn(false);
                // The saved user id and password are overwritten with empty strings, and the login
                // flag is cleared.
                App.sPreferences.setUserId("");
                App.sPreferences.setPsw("");
                Intent intent = new Intent(mBaseActivity, SingleFragmentActivity.class);
                // The extra names the fragment class that SingleFragmentActivity will host.
                intent.putExtra("fragment", LoginFragment.class);
                intent.putExtra("finish_activity", true);
                LoginFragment.setIsLogin(true);
                startActivity(intent);
                // Finishing here removes the settings activity from the back stack behind the
                // login screen.
                mBaseActivity.finish();
            }
        });
    }
    public static WeDeSettingFragment getInstance(){
        return instance;
    }
}
