/*
 * Binds Shop entries to home-list rows, using a ViewHolder kept in each row's tag so the child
 * views are looked up once per inflated row, not on every bind. The data list is the caller's own,
 * or an empty one when null is passed. Each bind writes the business name, the distance (or "0m"
 * when there is none), a rank line with its rater count, and the thumbnail through App.imageLoader
 * when a URL exists.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.Shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopsAdapter extends BaseAdapter {
    private Context context;
    private List<Shop> datas = new ArrayList<Shop>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public ShopsAdapter(Context context, List<Shop> objects) {
        this.context = context;
        if (objects != null) {
            datas = objects;
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int location) {
        return datas.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot, not the shop.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row needs its five child views found; a recycled row already
        // carries them in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.listTitle = (TextView) convertView.findViewById(R.id.listTitle);
            viewHolder.listSubTitle = (TextView) convertView.findViewById(R.id.listSubTitle);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.point = (TextView) convertView.findViewById(R.id.point);
            viewHolder.listIcon = (ImageView) convertView.findViewById(R.id.listIcon);
            // The tag must be set here because the else branch casts it straight back to
            // ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bind overwrites the holder's views, since a recycled row still shows the previous
        // shop's data.
        Shop vo = datas.get(position);
        viewHolder.listTitle.setText(vo.getBusinessName());
        // The subtitle shows the same business name as the title.
        viewHolder.listSubTitle.setText(vo.getBusinessName());
        // A null distance is never passed to CommUtil.formatDistance; the fixed text "0m" is shown
        // instead.
        if(vo.getDistance() != null) {
            viewHolder.duration.setText(CommUtil.formatDistance(vo.getDistance()));
        }else{
            viewHolder.duration.setText("0m");
        }
        // Shown only with a rank, rounded to one decimal half up, e.g. "4.25" gives 4.3; a shop
        // without one leaves the reused row's text empty.
        if(vo.getRank() != null){
            viewHolder.point.setText(new BigDecimal(vo.getRank()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() +
                                     "分(" + vo.getRankPeopleNumber() + "人)");
        }else{
            viewHolder.point.setText("");
        }
        // The image request is skipped when the shop has no thumbnail URL.
        if(vo.getThumbnailUrl() != null) {
            App.imageLoader.displayImage(vo.getThumbnailUrl(),viewHolder.listIcon);
        }
        return convertView;
    }

    /**
     * Parses the string with Double.valueOf and swallows any exception, so null or non-numeric
     * text gives 0.0.
     */
    private Double getMagnitude(String magnitudeStr) {
        Double magnitude = Double.valueOf("0");
        try {
            magnitude = Double.valueOf(magnitudeStr);
        } catch (Exception e) {
        }
        return magnitude;
    }

    /**
     * Cache of view子项
     */
    private class ViewHolder {
        /**
         * These fields are filled once when a row is inflated and read on every later bind of that
         * row.
         */
        private TextView listTitle;
        private TextView listSubTitle;
        private TextView duration;
        private TextView point;
        private ImageView listIcon;
    }
}
