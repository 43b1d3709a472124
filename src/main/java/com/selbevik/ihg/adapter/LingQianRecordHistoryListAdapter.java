/*
 * Lists queue records as one line of time, position and state text. A record is marked 成功兑现 when
 * its position equals the position of the first profile entry, and 等待兑现中 otherwise. The
 * two-argument constructor leaves the profile list empty, so with it every row reads as waiting.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.LingQianMyProfile;
import com.selbevik.ihg.entity.LingQianRecordObject;

import java.util.ArrayList;
import java.util.List;

public class LingQianRecordHistoryListAdapter extends BaseAdapter {
    private List<LingQianRecordObject> datas = new ArrayList();
    /**
     * Only the first entry is read; an empty list means no row is matched.
     */
    private List<LingQianMyProfile.Position> profiles = new ArrayList();
    private Context context;

    public LingQianRecordHistoryListAdapter(Context context, List<LingQianRecordObject> datas) {
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
    }

    public LingQianRecordHistoryListAdapter(Context context, List<LingQianRecordObject> datas, List<LingQianMyProfile.Position> profiles) {
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
        if (profiles != null) {
            this.profiles = profiles;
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_wede_miandan_header_recieve_item, null);
        }

        LingQianRecordObject vo = this.datas.get(position);
        // The comparison calls equals on the profile's position, so that position must be
        // non-null. With a profile position of "5", the record at "5" ends in 成功兑现 and all others
        // in 等待兑现中. The matching text passes through Html.fromHtml, so any markup in the time or
        // position is rendered rather than shown literally.
        if (this.profiles.size() > 0) {
            if (this.profiles.get(0).getPosition().equals(vo.getPosition())) {
                ((TextView) convertView.findViewById(R.id.itemName)).setText(Html.fromHtml(vo.getTime() + "参与排队，位置" + vo.getPosition() + "成功兑现"));
            } else {
                ((TextView) convertView.findViewById(R.id.itemName)).setText(vo.getTime() + "参与排队，位置" + vo.getPosition() + "等待兑现中");
            }
        } else {
            ((TextView) convertView.findViewById(R.id.itemName)).setText(vo.getTime() + "参与排队，位置" + vo.getPosition() + "等待兑现中");
        }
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
