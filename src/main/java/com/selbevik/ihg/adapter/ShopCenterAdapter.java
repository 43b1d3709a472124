/*
 * Feeds a list view with one shopping-center row per ShopCenter in the list it was given, or an
 * empty list when that is null. The constructor keeps the caller's list object itself, so rows
 * follow later changes to it once the view is told to refresh. getView reuses a recycled row when
 * offered, strips markup tags from the title and both descriptions, and writes them with the
 * formatted distance and thumbnail into the row.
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
import com.selbevik.ihg.entity.ShopCenter;

import java.util.ArrayList;
import java.util.List;

public class ShopCenterAdapter extends BaseAdapter {
    private Context context;
    private List<ShopCenter> datas = new ArrayList<ShopCenter>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public ShopCenterAdapter(Context context, List<ShopCenter> objects) {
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
        // The position doubles as the id, so an item's id shifts when entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_shopcenter, null);
        }
        ShopCenter vo = datas.get(position);
        // The lazy pattern removes each tag on its own, so "<b>Mall</b> A" becomes "Mall A"
        // instead of losing everything between the first "<" and the last ">".
        String title = vo.getMallTitle().replaceAll("<.*?>", "");
        String description = vo.getDescription().replaceAll("<.*?>", "");
        String description2 = vo.getDescription2().replaceAll("<.*?>", "");

        ((TextView)convertView.findViewById(R.id.shopCenterTitle)).setText(title);
        ((TextView)convertView.findViewById(R.id.shopCenterDistance)).setText(CommUtil.formatDistance(vo.getDistance()));
        ((TextView)convertView.findViewById(R.id.shopCenterDescription)).setText(description);
        ((TextView)convertView.findViewById(R.id.shopCenterDescriptionTwo)).setText(description2);
        // Loading through App.bitmapUtils and the FIT_XY stretch are both skipped when the item
        // has no thumbnail URL.
        if(vo.getThumbnailUrl() != null) {
            App.bitmapUtils.display(((ImageView)convertView.findViewById(R.id.shopcenterImg)), vo.getThumbnailUrl());
            ((ImageView)convertView.findViewById(R.id.shopcenterImg)).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return convertView;
    }

    /**
     * Parses the text as a double and returns 0.0 when parsing throws, e.g. "2.5" gives 2.5 while
     * null or "abc" give 0.0.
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
