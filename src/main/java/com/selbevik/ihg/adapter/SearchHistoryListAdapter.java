/*
 * Shows saved search keywords, one per row, using the same recycled-row pattern as the other list
 * adapters: the first bind inflates the layout and stores a ViewHolder as the view's tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史的适配器，每行显示一个搜过的关键字。
 */
public class SearchHistoryListAdapter extends BaseAdapter {
    /**
     * Empty unless a non-null list is given, so a null argument shows an empty list.
     */
    private List<SearchHistory> datas = new ArrayList<SearchHistory>();
    private Context context;

    public SearchHistoryListAdapter(Context context, List<SearchHistory> datas) {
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

    /**
     * Ids are positions, so they change when history entries are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_search_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SearchHistory vo = this.datas.get(position);
        // Only the keyword is bound; the entry's id is not displayed.
        viewHolder.itemName.setText(vo.getKeyword());
        return convertView;
    }

    private class ViewHolder {
        private TextView itemName;
    }
}
