/*
 * Draws the image through a circular clip centred in the view, with a radius of half the shorter
 * side.
 */
package com.selbevik.ihg.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪后显示。
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// The path object is reused on each draw, so reset clears the previous circle before the
		// new one is added.
		clipPath.reset();
		// For example, a 200 by 100 view gets a circle centred at (100, 50) with radius 50.
		clipPath.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		// Saving and restoring to the count confines the clip to this image, so later drawing on
		// the same canvas is not clipped.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
