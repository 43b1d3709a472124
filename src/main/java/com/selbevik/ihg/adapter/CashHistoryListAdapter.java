/*
 * Binds cash-history records to list rows showing a cause, a time string and an amount followed by
 * 元. Each row's three TextViews are reused through a ViewHolder stored as the view's tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CashHistoryListObject;

import java.util.ArrayList;
import java.util.List;

public class CashHistoryListAdapter extends BaseAdapter {
    /**
     * An empty default keeps getCount at zero when the constructor gets null; a non-null list is
     * held by reference rather than copied.
     */
    private List<CashHistoryListObject> datas = new ArrayList();
    private Context context;

    public CashHistoryListAdapter(Context context, List<CashHistoryListObject> datas) {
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
        ViewHolder viewHolder;
        // Lookups run only when a row is first inflated; recycled rows take their TextViews back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_cashrecords_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.causeTv = (TextView) convertView.findViewById(R.id.causeTv);
            viewHolder.ctimestrTv = (TextView) convertView.findViewById(R.id.ctimestrTv);
            viewHolder.countTv = (TextView) convertView.findViewById(R.id.countTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CashHistoryListObject vo = this.datas.get(position);
        viewHolder.causeTv.setText(vo.getCause());
        viewHolder.ctimestrTv.setText(vo.getCtimestr());
        // The count is turned into text with String.valueOf and followed by 元, so a count of 12.5
        // shows as "12.5元".
        viewHolder.countTv.setText(String.valueOf(vo.getCount()) + "元");
        return convertView;
    }

    private Double getMagnitude(String magnitudeStr) {
        Double magnitude = Double.valueOf("0");
        try {
            // Returns the parsed value, or 0.0 when the string is null or not a number and
            // Double.valueOf throws.
            return Double.valueOf(magnitudeStr);
        } catch (Exception e) {
            return magnitude;
        }
    }

    private class ViewHolder {
        private TextView causeTv;
        private TextView countTv;
        private TextView ctimestrTv;

    }
}
