// Stand-in for the Baidu map renderer's MapGLSurfaceView (com.baidu.nplatform.comapi.map): no map
// tiles; a plain view that draws a centre point and the overlays' places around it.
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole API of this stand-in:
 * <ul>
 * <li>{@link #setCenter(GeoPoint)} / {@link #getCenter()}: the place drawn (as a red dot) in the
 * middle of the view; until set, nothing but the background is drawn.</li>
 * <li>{@link #getOverlays()}: the live list of overlays drawn over it, in order; after changing it
 * or an overlay's items, call invalidate().</li>
 * <li>A tap (touch down and up without moving) is offered to the overlays, last one first, through
 * ItemizedOverlay.onTap(GeoPoint, MapGLSurfaceView), until one answers true.</li>
 * </ul>
 * The scale is fixed: 100000 pixels per degree of latitude or longitude (about 1 m per pixel).
 */
public class MapGLSurfaceView extends View {
    private static final float PIXELS_PER_DEGREE = 100000f;

    private final List<ItemizedOverlay<? extends OverlayItem>> overlays = new ArrayList<ItemizedOverlay<? extends OverlayItem>>();
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private GeoPoint center;
    private float downX;
    private float downY;

    public MapGLSurfaceView(Context context) {
        this(context, null);
    }

    public MapGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE2));
        centrePaint.setColor(Color.RED);
        dotPaint.setColor(Color.BLUE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
        invalidate();
    }

    public GeoPoint getCenter() {
        return center;
    }

    public List<ItemizedOverlay<? extends OverlayItem>> getOverlays() {
        return overlays;
    }

    /** Where pt lies on this view. */
    PointF toPixels(GeoPoint pt) {
        return new PointF(getWidth() / 2f + (float) (pt.getLongitude() - center.getLongitude()) * PIXELS_PER_DEGREE,
                getHeight() / 2f - (float) (pt.getLatitude() - center.getLatitude()) * PIXELS_PER_DEGREE);
    }

    private GeoPoint fromPixels(float x, float y) {
        return new GeoPoint(center.getLatitude() - (y - getHeight() / 2f) / PIXELS_PER_DEGREE,
                center.getLongitude() + (x - getWidth() / 2f) / PIXELS_PER_DEGREE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center == null) {
            return;
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 5 * density, centrePaint);
        for (ItemizedOverlay<? extends OverlayItem> overlay : overlays) {
            for (int i = 0; i < overlay.size(); i++) {
                OverlayItem item = overlay.getItem(i);
                PointF p = toPixels(item.getPoint());
                Drawable marker = overlay.marker;
                if (marker != null) {
                    int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : (int) (20 * density);
                    int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : (int) (20 * density);
                    marker.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                    marker.draw(canvas);
                } else {
                    canvas.drawCircle(p.x, p.y, 4 * density, dotPaint);
                }
                if (item.getTitle() != null) {
                    canvas.drawText(item.getTitle(), p.x + 8 * density, p.y, textPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            float slop = 8 * density;
            if (center != null && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                GeoPoint pt = fromPixels(event.getX(), event.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(pt, this)) {
                        break;
                    }
                }
            }
            return true;
        default:
            return true;
        }
    }
}
