/*
 * Lists calculation result records, one row per YunJiSuanResultObject from the caller's list, or
 * an empty list when null is passed. Each bind fills three text views found with findViewById: the
 * user name passed through StringUtil.hideMobileNo, the time, and the record's data after the
 * label "转换数据：".
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.YunJiSuanResultObject;
import com.selbevik.ihg.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class  YunJiSuanResultRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<YunJiSuanResultObject> datas = new ArrayList<YunJiSuanResultObject>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public YunJiSuanResultRecordsAdapter(Context context, List<YunJiSuanResultObject> objects) {
        this.context = context;
        if (objects != null) {
            datas = objects;
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int location) {
        return datas.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it stays valid only while the list order holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only for a new row; a recycled row keeps its views and gets all
            // three texts rewritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_yun_jisuan_list_item, null);
        }
        YunJiSuanResultObject vo = datas.get(position);
        ((TextView)convertView.findViewById(R.id.itemName)).setText(StringUtil.hideMobileNo(vo.getUserName()));
        ((TextView)convertView.findViewById(R.id.itemTime)).setText(vo.getTime());
        ((TextView)convertView.findViewById(R.id.itemText)).setText("转换数据："+vo.getData());
        return convertView;
    }

    /**
     * Converts the text with Double.valueOf and falls back to 0.0 on any exception, e.g. "7" gives
     * 7.0 and "" gives 0.0.
     */
    private Double getMagnitude(String magnitudeStr) {
        Double magnitude = Double.valueOf("0");
        try {
            magnitude = Double.valueOf(magnitudeStr);
        } catch (Exception e) {
        }
        return magnitude;
    }
}
