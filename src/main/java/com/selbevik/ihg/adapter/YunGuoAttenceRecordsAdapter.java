/*
 * Shows attendance records, one row per YunLuckAttandUserListObject from the caller's list, or
 * from an empty list when null is given. Each bind looks up its four text views with findViewById
 * and fills them with the user name passed through StringUtil.hideMobileNo, the IP address after a
 * label, the attendance count wrapped in "参与…人次", and the record time.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.YunLuckAttandUserListObject;
import com.selbevik.ihg.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class  YunGuoAttenceRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<YunLuckAttandUserListObject> datas = new ArrayList<YunLuckAttandUserListObject>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public YunGuoAttenceRecordsAdapter(Context context, List<YunLuckAttandUserListObject> objects) {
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
        // The id is just the position, not a value taken from the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view offers none to recycle; otherwise the old
        // row's texts are all overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_yun_attence_list_item, null);
        }
        YunLuckAttandUserListObject vo = datas.get(position);
        ((TextView)convertView.findViewById(R.id.userNumber)).setText(StringUtil.hideMobileNo(vo.getUserName()));
        ((TextView)convertView.findViewById(R.id.userIpAddress)).setText("IP地址：" + vo.getIp());
        ((TextView)convertView.findViewById(R.id.attenceNo)).setText("参与" + vo.getAttendanceTimes()+"人次");
        ((TextView)convertView.findViewById(R.id.attenceTime)).setText(vo.getTime());
        return convertView;
    }

    /**
     * Returns the number in the string, or 0.0 if Double.valueOf throws for any reason, including
     * a null argument.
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
