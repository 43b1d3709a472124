/*
 * Lists draw records in two layouts chosen by status. Status "1" rows use an in-progress layout
 * with participant counts, the remaining count, a progress bar and a thumbnail. Every other status
 * uses a finished layout with the name, draw time and thumbnail. getItemViewType and
 * getViewTypeCount tell the ListView about the two layouts so a recycled convertView always
 * matches the record's layout, and images load through the shared App.imageLoader.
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
import com.selbevik.ihg.entity.ChouJiangRecordListObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChouJiangHistoryListAdapter extends BaseAdapter {
    private List<ChouJiangRecordListObject> datas = new ArrayList();
    private Context context;

    public ChouJiangHistoryListAdapter(Context context, List<ChouJiangRecordListObject> datas) {
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
    }

    public int getItemViewType(int position) {
        // getStatus must be non-null because equals is called on it; the comparison is exact and
        // case-sensitive.
        if (this.datas.get(position).getStatus().equals("1")) {
            return 0;
        }
        return 1;
    }

    public int getViewTypeCount() {
        return 2;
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
        ChouJiangRecordListObject vo = this.datas.get(position);
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_yunguo_list_item, null);
            }
            // Both counts must be integer strings, and the required count must be nonzero, or
            // parsing and division throw. For 37 attended of 120 required, the remaining count is
            // 83. Progress is 37/120 = 0.3083, rounded half-up to 0.31, times 100, giving 31.
            // Without both counts, the row's fields stay as inflated or as last bound.
            if (vo.getAttendNumber() != null && vo.getRequiredNumber() != null) {
                ((TextView) convertView.findViewById(R.id.yungouName)).setText("[第" + vo.getPeriod() + "期] " + vo.getItemName());
                ((TextView) convertView.findViewById(R.id.attendanceNo)).setText(vo.getAttendNumber());
                ((TextView) convertView.findViewById(R.id.totalRequireNo)).setText(vo.getRequiredNumber());
                ((TextView) convertView.findViewById(R.id.balenceNo)).setText(String.valueOf(Integer.valueOf(vo.getRequiredNumber()).intValue() - Integer.valueOf(vo.getAttendNumber()).intValue()));
                ((ProgressBar) convertView.findViewById(R.id.yunProgress)).setProgress(new BigDecimal(vo.getAttendNumber()).divide(new BigDecimal(vo.getRequiredNumber()), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue());
                App.imageLoader.displayImage(vo.getThumnailUrl(), (ImageView) convertView.findViewById(R.id.yungouImg));
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_yunguo_list_item_finish, null);
        }
        // The name line is written only when both the period and the item name are present, so
        // period 12 gives "[第12期] " followed by the name.
        if (!(vo.getPeriod() == null || vo.getItemName() == null)) {
            ((TextView) convertView.findViewById(R.id.yungouName)).setText("[第" + vo.getPeriod() + "期] " + vo.getItemName());
        }
        // The draw time is prefixed with 开奖日期： and skipped when null.
        if (vo.getRevealTime() != null) {
            ((TextView) convertView.findViewById(R.id.itemTime)).setText("开奖日期：" + vo.getRevealTime());
        }
        App.imageLoader.displayImage(vo.getThumnailUrl(), (ImageView) convertView.findViewById(R.id.yungouImg));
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

    private class ViewHolder {
        private TextView attendanceNo;
        private TextView balenceNo;
        private TextView itemTime;
        private TextView luckerName;
        private TextView totalRequireNo;
        private ProgressBar yunProgress;
        private ImageView yungouImg;
        private TextView yungouName;

    }
}
