/*
 * Binds order-history records to rows showing the name, the time, a status name from
 * CommUtil.getStatusNameFromCode, a payment line and a thumbnail loaded by App.imageLoader. The
 * payment line shows coins unless the pay type is "2", which switches it to cash.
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
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DealHistoryDetailListAdapter extends BaseAdapter {
    private List<DealHistoryDetailObject> datas = new ArrayList();
    private Context context;

    public DealHistoryDetailListAdapter(Context context, List<DealHistoryDetailObject> datas) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_order_list_item, null);
        }
        DealHistoryDetailObject vo = this.datas.get(position);
        // The row's record is stored as the view's tag, so code holding the row view can read its
        // DealHistoryDetailObject back.
        convertView.setTag(vo);
        // The coin amount goes through StringUtil.checkNull with a default of "0" and is truncated
        // to a whole number, so "12.9" shows as "金币12个".
        String payInfo = "金币" + new BigDecimal(StringUtil.checkNull(vo.getPayCoin(), "0")).setScale(0, BigDecimal.ROUND_DOWN) + "个";
        // Pay type "2", matched case-insensitively, replaces the coin line with cash truncated to
        // two decimals, so "3.456" shows as "现金3.45元". The BigDecimal constructor throws if the
        // chosen value is not numeric.
        if ("2".equalsIgnoreCase(vo.getPayType())) {
            payInfo = "现金" + new BigDecimal(StringUtil.checkNull(vo.getPayMoney(), "0")).setScale(2, BigDecimal.ROUND_DOWN) + "元";
        }
        ((TextView) convertView.findViewById(R.id.itemName)).setText(vo.getName());
        ((TextView) convertView.findViewById(R.id.itemTime)).setText(vo.getTime());
        ((TextView) convertView.findViewById(R.id.itemStatus)).setText(CommUtil.getStatusNameFromCode(vo.getStatus()));
        ((TextView) convertView.findViewById(R.id.itemPayAmount)).setText(payInfo);
        App.imageLoader.displayImage(vo.getThumbnailUrl(), (ImageView) convertView.findViewById(R.id.itemImage));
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
