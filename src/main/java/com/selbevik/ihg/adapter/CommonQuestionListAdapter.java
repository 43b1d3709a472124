/*
 * Lists common questions by title only; the content field is not bound here. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CommonQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题列表的适配器，每行显示问题标题。
 */
public class CommonQuestionListAdapter extends BaseAdapter {
    /**
     * Empty by default, so a null list yields zero rows.
     */
    private List<CommonQuestion> datas = new ArrayList<CommonQuestion>();
    private Context context;

    public CommonQuestionListAdapter(Context context, List<CommonQuestion> datas) {
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
    }

    public int getCount() {
        return this.datas.size();
    }

    public Object getItem(int position) {
        // Returns the CommonQuestion at this position; callers cast the Object back.
        return this.datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated only when the ListView offers no view to recycle; passing parent with
            // attachToRoot false keeps the row's layout params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_common_question, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already holds its ViewHolder, so the TextView lookup is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommonQuestion vo = this.datas.get(position);
        viewHolder.itemTitle.setText(vo.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private TextView itemTitle;
    }
}
