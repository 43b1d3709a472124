/*
 * Shows history rows from CashTiXianListObject records, each with a status label, an amount in
 * yuan and a time, with the TextViews cached in a ViewHolder on the row's tag. getView passes each
 * record's status name through getStatusName so that a row without one still gets a label.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.CashTiXianListObject;
import com.selbevik.ihg.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CashTiXianHistoryListAdapter extends BaseAdapter {
    /**
     * An empty default keeps getCount at zero for a null constructor argument; a non-null list is
     * held by reference.
     */
    private List<CashTiXianListObject> datas = new ArrayList();
    private Context context;

    public CashTiXianHistoryListAdapter(Context context, List<CashTiXianListObject> datas) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_cash_tixiang_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemStatus = (TextView) convertView.findViewById(R.id.itemStatus);
            viewHolder.itemAount = (TextView) convertView.findViewById(R.id.itemAount);
            viewHolder.itemTime = (TextView) convertView.findViewById(R.id.itemTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CashTiXianListObject vo = this.datas.get(position);
        viewHolder.itemStatus.setText(getStatusName(vo.getStatusName()));
        // The delta is concatenated as-is before 元, so its sign and decimals come straight from
        // the record, for example "-50" shows as "-50元".
        viewHolder.itemAount.setText(vo.getDelta() + "元");
        viewHolder.itemTime.setText(vo.getTime());

        return convertView;
    }

    /**
     * Returns the status unchanged unless StringUtil.isEmpty reports it empty, in which case the
     * fixed label 金币变更 is shown instead.
     */
    private String getStatusName(String status) {
        String statusName = status;
        if (StringUtil.isEmpty(status)) {
            statusName = "金币变更";
        }
        return statusName;
    }

    private class ViewHolder {
        private TextView itemAount;
        private TextView itemStatus;
        private TextView itemTime;


    }
}
