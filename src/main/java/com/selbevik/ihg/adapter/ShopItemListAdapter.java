/*
 * Lists shop items, binding each ShopItemListObject from the caller's list (empty when null) to a
 * row with name, summary, price, sales count and icon. The list is held by reference, so changes
 * to it show after a refresh. The price layout depends on the pay type: type "1" shows a whole
 * coin amount and hides the old price, while any other type shows the current and old prices with
 * a currency sign. The old price is always drawn struck through, and the icon is always handed to
 * App.bitmapUtils with the item's URL.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.ShopItemListObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopItemListAdapter extends BaseAdapter {
    private Context context;
    private List<ShopItemListObject> datas = new ArrayList<ShopItemListObject>();

    /**
     * 构造方法
     * @param context
     * @param objects
     */
    public ShopItemListAdapter(Context context, List<ShopItemListObject> objects) {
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
        // Ids are plain positions, so they are not tied to a particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled one is passed in, and that recycled view
            // is filled again in place.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_detail_list_item, null);
        }
        ShopItemListObject vo = datas.get(position);
        (((TextView)convertView.findViewById(R.id.listTitle))).setText(vo.getItemName());
        (((TextView)convertView.findViewById(R.id.listSubTitle))).setText(vo.getSummary());

        // The pay type matches "1" ignoring case; the coin price is cut to scale 0 rounding down,
        // so a new price of 12.9 reads as 金币12 rather than 13.
        if("1".equalsIgnoreCase(vo.getPayType())){
            (((TextView)convertView.findViewById(R.id.currentPrice))).setText("金币"+ new BigDecimal(vo.getNewPrice()).setScale(0, BigDecimal.ROUND_DOWN).toString());
            ((TextView)convertView.findViewById(R.id.oldPrice)).setVisibility(View.GONE);
        }else{
            (((TextView)convertView.findViewById(R.id.currentPrice))).setText("￥" + vo.getNewPrice());
            ((TextView)convertView.findViewById(R.id.oldPrice)).setText("￥" + vo.getOldPrice());
        }

        (((TextView)convertView.findViewById(R.id.oldPrice))).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        (((TextView)convertView.findViewById(R.id.saledNumber))).setText("已售 " + vo.getSaledNumber());
        // The URL goes to App.bitmapUtils without a null check, unlike the thumbnail handling in
        // the other adapters.
        App.bitmapUtils.display((ImageView) convertView.findViewById(R.id.listIcon),vo.getThumbnailUrl());
        return convertView;
    }

    /**
     * Returns the parsed double, or 0.0 whenever Double.valueOf throws, which covers both null and
     * text that is not a number.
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
