/*
 * Shows one row per YunItemListObject with the period and name, attended and required counts, the
 * remaining count, a progress bar and an image. The remaining count is required minus attended,
 * both parsed as integers, so 100 and 37 leave 63. The list is the caller's own, or empty when
 * null. Each bound row keeps its item in the view tag.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.YunItemListObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class YunGuoItemListAdapter extends BaseAdapter {
    private Context context;
    private List<YunItemListObject> datas = new ArrayList<YunItemListObject>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public YunGuoItemListAdapter(Context context, List<YunItemListObject> objects) {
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
        // Ids equal positions, so they move with the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_yunguo_list_item, null);
        }
        YunItemListObject vo = datas.get(position);
        // Storing the item as the tag lets code that only holds the row view get its data back
        // through getTag().
        convertView.setTag(vo);
        (((TextView)convertView.findViewById(R.id.yungouName))).setText("[第"+vo.getPeriod() + "期] " +vo.getItemName());
        ((TextView)convertView.findViewById(R.id.attendanceNo)).setText(vo.getAttandanceNumber());
        ((TextView)convertView.findViewById(R.id.totalRequireNo)).setText(vo.getRequiredTotalNumber());
        ((TextView)convertView.findViewById(R.id.balenceNo)).setText(String.valueOf(Integer.valueOf(vo.getRequiredTotalNumber())- Integer.valueOf(vo.getAttandanceNumber())));
        // Progress is attended divided by required, rounded half up to two decimals and scaled to
        // a percent: 37 of 100 gives 37, 1 of 3 gives 0.33 and so 33; a required count of 0 makes
        // divide throw ArithmeticException.
        BigDecimal attended = new BigDecimal (vo.getAttandanceNumber());
        BigDecimal required = new BigDecimal (vo.getRequiredTotalNumber());
        ((ProgressBar)convertView.findViewById(R.id.yunProgress)).setProgress((attended.divide(required, 2,BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal ("100"))).intValue());
        // The image is requested through App.imageLoader on every bind, with no check on the URL.
        App.imageLoader.displayImage(vo.getThumbnailUrl(), ((ImageView) convertView.findViewById(R.id.yungouImg)));
        return convertView;
    }

    /**
     * Yields the parsed double, or 0.0 when Double.valueOf throws on null or malformed text.
     */
    private Double getMagnitude(String magnitudeStr) {
        Double magnitude = Double.valueOf("0");
        try {
            magnitude = Double.valueOf(magnitudeStr);
        } catch (Exception e) {
        }
        return magnitude;
    }
}
