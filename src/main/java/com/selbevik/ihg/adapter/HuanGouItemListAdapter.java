/*
 * Shows a list of shop item images, one per ShopItemListObject, loading each thumbnail URL through
 * App.imageLoader. When a row is first inflated, its image height is set from the screen width and
 * the ImageView is cached in a ViewHolder on the tag. Reused rows keep both the height and the
 * holder.
 */
package com.selbevik.ihg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.ShopItemListObject;

import java.util.ArrayList;
import java.util.List;

public class HuanGouItemListAdapter extends BaseAdapter {
    private List<ShopItemListObject> datas = new ArrayList();
    private Context context;

    public HuanGouItemListAdapter(Context context, List<ShopItemListObject> datas) {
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_huan_gou_list_item, null);
            // The height is a fixed fraction of the default display width, with the width matching
            // the parent. On a 1080-pixel-wide screen, 1080 / 2.6 ≈ 415.4, which the cast cuts to
            // 415 pixels.
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.listIcon);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width / 2.6d));
            viewHolder.iv.setLayoutParams(ivParams);
            convertView.setTag(viewHolder);
        }
        ShopItemListObject vo = this.datas.get(position);
        // Relies on every row view having been created in the branch above, so the tag is always a
        // ViewHolder.
        App.imageLoader.displayImage(vo.getThumbnailUrl(), ((ViewHolder) convertView.getTag()).iv);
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
        private ImageView iv;

    }
}
