/*
 * Map item overlay that logs each tapped item's index and, when that index falls inside its
 * MessageVo list, the record's message time. Taps on the map itself go to the base overlay and are
 * left unconsumed.
 */
package com.selbevik.ihg.map;

import android.graphics.drawable.Drawable;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.ItemizedOverlay;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.baidu.nplatform.comapi.map.OverlayItem;
import com.selbevik.ihg.entity.MessageVo;

import java.util.ArrayList;
import java.util.List;

public class TrackerOverlay extends ItemizedOverlay<OverlayItem> {
	
	List<MessageVo> gpsItems = new ArrayList<MessageVo>();
	
	public TrackerOverlay(Drawable mark, MapGLSurfaceView mapView) {
		super(mark, mapView);
	}
	
	@Override
	public boolean onTap(int i) {
		System.out.println("item onTap: " + i);
		// The MessageVo list is kept apart from the overlay's items, so the bounds check skips the
		// lookup for indexes past its end; for example, i = 3 with two records logs only the
		// index.
		if(i < gpsItems.size()) {
			MessageVo gpsInfo = gpsItems.get(i);
			System.out.println("gps Info: " + gpsInfo.getMsgTime());
		}
		// The item tap is reported as handled whether or not a record was found.
		return true;
	}
	
    public boolean onTap(GeoPoint pt, MapGLSurfaceView mapView) {
        super.onTap(pt, mapView);
        return false;
    }

	public List<MessageVo> getGpsItems() {
		return gpsItems;
	}
	public void setGpsItems(List<MessageVo> gpsList) {
		this.gpsItems = gpsList;
	}
	public void addGpsItems(MessageVo gps) {
		this.gpsItems.add(gps);
	}
}
