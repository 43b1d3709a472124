/*
 * Feeds a ListView of delivery addresses from a list of AddressObject records, where a record
 * whose address id is "-1" stands for the add-address entry rather than a real address.
 * getItemViewType and getViewTypeCount split the rows into two layouts. getView inflates or reuses
 * the matching layout and caches its TextViews in a ViewHolder kept as the view's tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.AddressObject;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    /**
     * Starts empty so a null list from the constructor still gives a count of zero; otherwise the
     * caller's list itself is held, so the adapter reads whatever it contains at each call.
     */
    private List<AddressObject> datas = new ArrayList();
    private Context context;

    public AddressListAdapter(Context context, List<AddressObject> datas) {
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
        // The id is just the row index, so it changes whenever rows shift.
        return position;
    }

    // 增加地址行与普通地址行使用不同的布局, 复用时不能混用
    public int getItemViewType(int position) {
        if ("-1".equalsIgnoreCase(this.datas.get(position).getAddressId())) {
            return 0;
        }
        return 1;
    }

    /**
     * Must match the two values getItemViewType returns, so the ListView keeps a separate
     * recycling pool per layout. getView then never receives a convertView of the other kind,
     * which keeps the ViewHolder casts below valid.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // 对View进行复用, 如果convertView有，就复用．　如果没有就重新创建一个view给listView

//        拿取和当前行相关的数据
        AddressObject vo = this.datas.get(position);
        ViewHolder viewHolder;
        if ("-1".equalsIgnoreCase(vo.getAddressId())) {
            if (convertView == null) {
//                 执行从布局文件到view实例化的过程
                convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_single_text, null);
//                为了对组件进行缓存, 定义 一个组件的容器 viewholder
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
//                标签 可以用来存储任意的数据
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.itemName.setText("增加收货地址");

            return convertView;
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_address_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
                viewHolder.mobileNo = (TextView) convertView.findViewById(R.id.mobileNo);
                viewHolder.itemDetail = (TextView) convertView.findViewById(R.id.itemDetail);
                viewHolder.defaultInd = (TextView) convertView.findViewById(R.id.defaultInd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

//          把当前的数据赋值给View
            viewHolder.itemName.setText(vo.getReceiver());
            viewHolder.mobileNo.setText(vo.getMobile());
            viewHolder.itemDetail.setText(vo.getAddress());

            // The indicator is set in both branches because a recycled view may still show it from
            // a previous default address.
            if ("1".equalsIgnoreCase(vo.getDefAddr())) {
                viewHolder.defaultInd.setVisibility(View.VISIBLE);
            } else {
                viewHolder.defaultInd.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 将字符串转为数值
     */
    private Double getMagnitude(String magnitudeStr) {

        // Null or non-numeric input makes Double.valueOf throw, which is caught and leaves 0.0, so
        // "3.5" gives 3.5 and "abc" gives 0.0.
        Double magnitude = Double.valueOf("0");
        try {
            magnitude = Double.valueOf(magnitudeStr);
        } catch (Exception e) {
        }

        return magnitude;
    }

    private class ViewHolder {
        private TextView defaultInd;
        private TextView itemDetail;
        private TextView itemName;
        private TextView mobileNo;

    }
}
