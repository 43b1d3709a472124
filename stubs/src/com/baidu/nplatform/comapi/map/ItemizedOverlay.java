// Stand-in for the Baidu map renderer's ItemizedOverlay (com.baidu.nplatform.comapi.map): the base of
// the app's overlays; nothing here draws them, and no tap reaches them.
package com.baidu.nplatform.comapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> {

    public ItemizedOverlay(Drawable marker, MapGLSurfaceView mapView) {
    }

    /** Called with the index of a tapped item; true if the tap is handled. */
    public boolean onTap(int index) {
        return false;
    }

    /** A tap at pt; true if the tap is handled. */
    public boolean onTap(GeoPoint pt, MapGLSurfaceView mapView) {
        return false;
    }
}
