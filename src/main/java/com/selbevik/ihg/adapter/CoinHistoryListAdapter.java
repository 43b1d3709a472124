/*
 * Binds each coin record to a row showing its type name, time and change amount. Recycled rows
 * reuse a tag-held ViewHolder, so the three findViewById lookups run once per row view.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CoinHistoryListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录的适配器，每行显示类型、时间和金币变动。
 */
public class CoinHistoryListAdapter extends BaseAdapter {
    /**
     * Defaults to an empty list; the constructor replaces it only when given a non-null argument.
     */
    private List<CoinHistoryListObject> datas = new ArrayList<CoinHistoryListObject>();
    private Context context;

    public CoinHistoryListAdapter(Context context, List<CoinHistoryListObject> datas) {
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
        // The position is returned as the id; the record's own id is not used.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With attachToRoot false the ListView adds the row itself, but the parent still
            // supplies layout params for the root view.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_coin_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemType = (TextView) convertView.findViewById(R.id.itemType);
            viewHolder.itemTime = (TextView) convertView.findViewById(R.id.itemTime);
            viewHolder.changeCoinAmount = (TextView) convertView.findViewById(R.id.changeCoinAmount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CoinHistoryListObject vo = this.datas.get(position);
        viewHolder.itemType.setText(vo.getTypeName());
        viewHolder.itemTime.setText(vo.getTime());
        // getDelta returns a String, so setText shows it as text; an int passed here would be read
        // as a string resource id instead.
        viewHolder.changeCoinAmount.setText(vo.getDelta());
        return convertView;
    }

    private class ViewHolder {
        private TextView itemType;
        private TextView itemTime;
        private TextView changeCoinAmount;
    }
}
