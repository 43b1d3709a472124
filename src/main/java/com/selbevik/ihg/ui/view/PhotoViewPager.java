/*
 * A ViewPager that treats a failed intercept check as no intercept.
 */
package com.selbevik.ihg.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：PhotoView 多点缩放时 ViewPager 会抛 IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉，不拦截这次事件。
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child view, so the gesture continues
			// instead of crashing. This also applies to any other IllegalArgumentException raised
			// by the check.
			return false;
		}
	}
}
