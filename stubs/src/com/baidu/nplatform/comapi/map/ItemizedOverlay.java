// Stand-in for the Baidu map renderer's ItemizedOverlay (com.baidu.nplatform.comapi.map): a list of
// places that MapGLSurfaceView draws with one marker, and that answers taps on them.
package com.baidu.nplatform.comapi.map;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> {
    /** Touch distance (dp) within which a tap hits an item. */
    private static final float HIT_RADIUS_DP = 20;

    final Drawable marker;
    private final List<Item> items = new ArrayList<Item>();

    /** marker: drawn with its bottom centre on each item's place (a dot if null). */
    public ItemizedOverlay(Drawable marker, MapGLSurfaceView mapView) {
        this.marker = marker;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /** Called with the index of the item a tap hit; true if the tap is handled. */
    public boolean onTap(int index) {
        return false;
    }

    /** A tap at pt: hands the nearest item within reach to onTap(int), else answers false. */
    public boolean onTap(GeoPoint pt, MapGLSurfaceView mapView) {
        PointF tap = mapView.toPixels(pt);
        float reach = HIT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
        int hit = -1;
        float best = reach * reach;
        for (int i = 0; i < items.size(); i++) {
            PointF p = mapView.toPixels(items.get(i).getPoint());
            float d = (p.x - tap.x) * (p.x - tap.x) + (p.y - tap.y) * (p.y - tap.y);
            if (d <= best) {
                best = d;
                hit = i;
            }
        }
        return hit >= 0 && onTap(hit);
    }
}
