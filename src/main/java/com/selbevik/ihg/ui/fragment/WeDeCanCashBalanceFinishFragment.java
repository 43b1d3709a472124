/*
 * Shows a completion page with the current date and time in dealTime; its only button closes the
 * hosting activity. A static field keeps the most recently created instance for getInstance.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.utils.DateTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WeDeCanCashBalanceFinishFragment extends BaseFragment {
    @ViewInject(R.id.dealTime)
    private TextView dealTime;

    //最近创建的fragment实例
    private static WeDeCanCashBalanceFinishFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_can_cash_balance_finish, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_can_cashs_finish));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        // The time shown is the device clock at the moment the view is built, not a time taken
        // from any server reply.
        dealTime.setText(DateTools.getCurrentDateTime());
    }

    @OnClick(R.id.cashFinishBtn)
    public void cashFinishBtnClick(View view) {
        // Finishing the activity is this button's only action; nothing else is sent or saved.
        mBaseActivity.finish();
    }

    public static WeDeCanCashBalanceFinishFragment getInstance() {
        // Returns the latest instance set in onCreate, or null before any was created.
        return instance;
    }
}
