/*
 * Fills rows with a name, a time and a "已经兑现…元" line from each LingQianLastestObject. The three
 * TextViews are looked up again on every bind instead of being cached.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.LingQianLastestObject;

import java.util.ArrayList;
import java.util.List;

public class LingQianLastestListAdapter extends BaseAdapter {
    /**
     * An empty default keeps getCount at zero for a null constructor argument; a non-null list is
     * held by reference.
     */
    private List<LingQianLastestObject> datas = new ArrayList();
    private Context context;

    public LingQianLastestListAdapter(Context context, List<LingQianLastestObject> datas) {
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
    }

    public int getCount() {
        return this.datas.size();
    }

    public Object getItem(int position) {
        return this.datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_single_lingqian_lastest, null);
        }

        // The received cash is concatenated as-is, so a value of "8" reads "已经兑现8元".
        LingQianLastestObject vo = this.datas.get(position);
        ((TextView) convertView.findViewById(R.id.nameTv)).setText(vo.getName());
        ((TextView) convertView.findViewById(R.id.timeTv)).setText(vo.getTime());
        ((TextView) convertView.findViewById(R.id.cashTv)).setText("已经兑现" + vo.getReceivedCash() + "元");
        return convertView;
    }

    /**
     * Returns the parsed value, or 0.0 when Double.valueOf throws on null or non-numeric input.
     */
    private Double getMagnitude(String magnitudeStr) {
        Double magnitude = Double.valueOf("0");
        try {
            return Double.valueOf(magnitudeStr);
        } catch (Exception e) {
            return magnitude;
        }
    }
}
