/*
 * Lets the user edit the name stored in App.sPreferences and save it to the server. initView fills
 * the field from preferences and binds the title bar's right button to saveNewName. saveNewName
 * rejects empty input, sends the userId and the new name, and on success writes the name back to
 * preferences and finishes the activity. onPause hides the soft keyboard.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.BaseActivity;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * WeDe 修改姓名Fragment
 */
public class WeDeProfileFragment extends BaseFragment {
    /**
     * Set to the newest instance in onCreate and never cleared, so getInstance returns the last
     * fragment created.
     */
    private static WeDeProfileFragment instance;
    @ViewInject(R.id.userName)
    private EditText userName;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_profile, container, false);
        // Injection must come before initView, which reads userName right away.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_profile));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
        // A tap on the title bar's right button is the only path to saveNewName in this class.
        mBaseActivity.setRightButton("保存", 50, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNewName();
            }
        });
        // The field starts with the locally stored name, so an unchanged save sends that same
        // name.
        userName.setText(App.sPreferences.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
            // This runs on every pause, so the keyboard does not stay open after the screen is
            // left or finished.
            InputMethodManager imm = (InputMethodManager) mBaseActivity
                    .getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            View focus = mBaseActivity.getCurrentFocus();
            // When no view has focus there is no window token to use, so nothing is hidden.
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }

    private void saveNewName() {
        // An empty field shows a toast and returns before any request is sent.
        if (StringUtil.isEmpty(userName.getText().toString())) {
            ToastUtils.toast(mBaseActivity, "请输入用户姓名");
            return;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("userName", userName.getText().toString());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitUserName.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ToastUtils.toast(mBaseActivity, "保存用户名成功！");
                // The field is read again when the response arrives, so preferences get whatever
                // text is in it at that moment.
                App.sPreferences.setName(userName.getText().toString());
                // Finishing the activity closes the screen and returns the user to the previous
                // one.
                mBaseActivity.finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the stored name is unchanged and the screen stays open, so the user
                // can try again.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    public static WeDeProfileFragment getInstance() {
        return instance;
    }
}
