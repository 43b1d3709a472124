/*
 * Shows each feedback entry as a row with its type, text, status and creation time, all taken as
 * strings from ReComment. A ViewHolder set as the row tag caches the four TextViews so recycled
 * rows skip findViewById. The process field is not shown.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.ReComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表的适配器，每行显示反馈类型、内容、处理状态和时间。
 */
public class RecommentListAdapter extends BaseAdapter {
    /**
     * Empty default list; getCount returns 0 until a non-null list is passed in.
     */
    private List<ReComment> datas = new ArrayList<ReComment>();
    private Context context;

    public RecommentListAdapter(Context context, List<ReComment> datas) {
        this.context = context;
        // Keeps the passed list itself; adding to it and then calling notifyDataSetChanged
        // refreshes the rows.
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
        // The row position doubles as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Runs only for a fresh row; later calls with a recycled row take the tag branch.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_recomment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.recommentType = (TextView) convertView.findViewById(R.id.recommentType);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.commentText);
            viewHolder.recommentStatus = (TextView) convertView.findViewById(R.id.recommentStatus);
            viewHolder.recommentTime = (TextView) convertView.findViewById(R.id.recommentTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReComment vo = this.datas.get(position);
        viewHolder.recommentType.setText(vo.getTypeName());
        viewHolder.commentText.setText(vo.getContents());
        viewHolder.recommentStatus.setText(vo.getStatusName());
        // ctime is shown as received, with no date formatting here.
        viewHolder.recommentTime.setText(vo.getCtime());
        return convertView;
    }

    private class ViewHolder {
        private TextView recommentType;
        private TextView commentText;
        private TextView recommentStatus;
        private TextView recommentTime;
    }
}
