// Stand-in for the Baidu map renderer's MapGLSurfaceView (com.baidu.nplatform.comapi.map): no map
// tiles; a plain view that draws its centre as a red dot once it is set.
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class MapGLSurfaceView extends View {
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint center;

    public MapGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE2));
        centrePaint.setColor(Color.RED);
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
        invalidate();
    }

    public GeoPoint getCenter() {
        return center;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center != null) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 5 * getResources().getDisplayMetrics().density, centrePaint);
        }
    }
}
