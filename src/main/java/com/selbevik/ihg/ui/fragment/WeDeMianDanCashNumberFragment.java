/*
 * Shows a summary header whose data must be handed in beforehand through the static
 * setLingQianSummaryObject. When the view is built and no summary is set, the host activity is
 * finished and the rest is skipped. Otherwise the title bar is set, and initHeaderView copies the
 * summary's totals and last position into the injected text views. The summary sits in a static
 * field, so it outlives this fragment and is shared by every instance until it is set again.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.LingQianLastestListAdapter;
import com.selbevik.ihg.entity.LingQianLastestObject;
import com.selbevik.ihg.entity.LingQianRecordObject;
import com.selbevik.ihg.entity.LingQianSummaryObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class WeDeMianDanCashNumberFragment extends BaseFragment {

    private static WeDeMianDanCashNumberFragment instance;

    @ViewInject(R.id.totalCashNumberTv)
    private TextView totalCashNumberTv;

    @ViewInject(R.id.receivedUserNumberTv)
    private TextView receivedUserNumberTv;

    @ViewInject(R.id.attenceUesrNumber)
    private TextView attenceUesrNumber;

    @ViewInject(R.id.curPosition)
    private TextView curPosition;

    @ViewInject(R.id.itemName)
    private TextView itemName;


    private LinearLayout listHeaderView;

    private LingQianLastestListAdapter lingQianLastestListAdapter;

    private List<LingQianRecordObject> receivedRecords = new ArrayList<LingQianRecordObject>();
    private List<LingQianRecordObject> waitingRecords = new ArrayList<LingQianRecordObject>();
    private List<LingQianLastestObject> lastRecords = new ArrayList<LingQianLastestObject>();

    private String coinNumber;

    private String totalReceiveCash;

    private int pageNo = 0;

    /**
     * Read only in initView and initHeaderView; null means nothing was handed in.
     */
    private static LingQianSummaryObject summaryObject;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_miandan_casenumber_header, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Without a summary there is nothing to show, so the activity is closed. The return
        // matters because initHeaderView would otherwise dereference the null summary.
        if (summaryObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.title_mian_dan));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        initHeaderView();
    }

    private void initHeaderView() {
        // A null last position shows itemName instead; curPosition is still set below, and the
        // TextView shows a null value as empty text.
        if(summaryObject.getLastPostion()!=null){
            itemName.setVisibility(View.GONE);
        }else {
            itemName.setVisibility(View.VISIBLE);
        }
        totalCashNumberTv.setText(summaryObject.getTotalCashNumber());
        receivedUserNumberTv.setText(summaryObject.getReceivedUserNumber());
        attenceUesrNumber.setText(summaryObject.getAttandUserNumber());
        Log.d("summaryObject",""+summaryObject.getLastPostion());
        curPosition.setText(summaryObject.getLastPostion());
    }

    /**
     * Has to be called before the fragment's view is created, otherwise initView finishes the
     * activity.
     */
    public static void setLingQianSummaryObject(LingQianSummaryObject object){
        summaryObject = object;

    }


    public static WeDeMianDanCashNumberFragment getInstance() {
        return instance;
    }
}
