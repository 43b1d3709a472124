/*
 * Shows a cooperation screen from a fixed layout, setting the host activity's title, showing its
 * title bar and turning off its home state. No data is loaded here, and the two injected views
 * hold only what the layout gives them.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.AdObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WeDeCooperationFragment extends BaseFragment {

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    @ViewInject(R.id.cooperationIcon)
    private ImageView cooperationIcon;

    private static AdObject adObject;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_cooperation, container, false);
        // Fills the @ViewInject fields from the inflated rootView before initView runs.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_cooperation));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
    }

}
