/*
 * Shows a fixed contact-service screen. It inflates its layout, injects the annotated fields, and
 * sets the host activity's title bar to the contact-service title, with the bar shown and the home
 * state off. It also stores itself in a static field in onCreate, which getInstance returns.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevik.ihg.R;
import com.lidroid.xutils.ViewUtils;

public class WeDeContactServiceFragment extends BaseFragment {

    private static WeDeContactServiceFragment instance;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_contact_service, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_contactservice));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);
    }

    public static WeDeContactServiceFragment getInstance() {
        return instance;
    }
}
