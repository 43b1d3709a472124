/*
 * Feeds a ListView one row per CityObject. It inflates the row layout only when no recycled view
 * is offered, and keeps the row's TextView in a ViewHolder stored as the view's tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表的适配器，每行显示城市名。
 */
public class CityListAdapter extends BaseAdapter {
    /**
     * Starts empty so that a null list from the constructor gives zero rows rather than a
     * NullPointerException in getCount.
     */
    private List<CityObject> datas = new ArrayList<CityObject>();
    private Context context;

    public CityListAdapter(Context context, List<CityObject> datas) {
        this.context = context;
        if (datas != null) {
            // The caller's list is kept by reference, so later edits to it show up after
            // notifyDataSetChanged.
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
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_city, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CityObject vo = this.datas.get(position);
        viewHolder.itemName.setText(vo.getCityName());
        return convertView;
    }

    private class ViewHolder {
        private TextView itemName;
    }
}
