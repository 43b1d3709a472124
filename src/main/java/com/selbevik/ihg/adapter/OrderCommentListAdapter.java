/*
 * Binds product comment records to rows, setting the creation time, the comment contents and the
 * score text from each OrderCommentListObject. The TextViews are looked up on every bind.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.OrderCommentListObject;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentListAdapter extends BaseAdapter {
    /**
     * An empty default keeps getCount at zero for a null constructor argument; a non-null list is
     * held by reference.
     */
    private List<OrderCommentListObject> datas = new ArrayList();
    private Context context;

    public OrderCommentListAdapter(Context context, List<OrderCommentListObject> datas) {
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
        // Rows are inflated once and then reused, so every field below is overwritten on each bind
        // and no earlier record's text stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_shop_product_comment_list_item, null);
        }
        OrderCommentListObject vo = this.datas.get(position);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(vo.getCtime());
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(vo.getCtime());
        ((TextView) convertView.findViewById(R.id.itemSubtitle)).setText(vo.getContents());
        ((TextView) convertView.findViewById(R.id.itemRate)).setText(vo.getFraction());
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
