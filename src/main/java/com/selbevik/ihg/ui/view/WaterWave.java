/*
 * Draws a white ring that grows out from the last touch-down point and fades away. A touch-down or
 * a call to triggerWaterWave resets radius and alpha and posts message 0. The handler then
 * advances the fields, invalidates so onDraw paints the circle, and reposts itself every 25 ms
 * until alpha reaches 0.
 */
package com.selbevik.ihg.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaterWave extends View{
		private int radius;
		private int alpha;
		/**
		 * Handler() binds to the Looper of the thread that builds the view, normally the UI
		 * thread, so the field updates and invalidate run there.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// This calls the handler's own flushState, which grows radius by 3, not the
					// view's flushState with its step of 5.
					flushState();
					invalidate();
					// Worked example: alpha goes 245, 235 … 5 and then -5, which is clamped to 0
					// on the 26th tick, so a wave lasts 26 frames, ends at radius 78, and its last
					// frame is fully transparent.
					if(alpha != 0)  handler.sendEmptyMessageDelayed(0, 25);
					break;

				default:
					break;
				}
			}
			private void flushState() {
				radius +=3;
				alpha -=10;
				if(alpha < 0)  alpha = 0;
				width = radius/4;
				paint.setAlpha(alpha);
				paint.setStrokeWidth(3);
			}
		};
		private static int MAX_ALPHA = 255;
		private Paint paint;
		private int xDown, yDown;
		private int width;
		public WaterWave(Context context) {
			super(context);
			initPaint();
		}
		public WaterWave(Context context,AttributeSet attrs) {
			super(context,attrs);
			radius = 0;
			alpha = 0;
			initPaint();
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawCircle(xDown, yDown, radius, paint);
		}

		
		private void initPaint() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			
			System.out.println(alpha);
			paint.setAlpha(alpha);
			System.out.println("得到的透明度："+paint.getAlpha());
			
			// Color.WHITE carries full alpha, so setColor after setAlpha leaves the paint opaque
			// until the first tick sets alpha again.
			paint.setColor(Color.WHITE);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				triggerWaterWave((int)event.getX(),(int)event.getY());
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				break;

			default:
				break;
			}
			// Returning true claims the gesture, so the later move and up events keep arriving at
			// this view.
			return true;
		}
		
		/**
		 * 从 (x, y) 开启一个水波
		 */
		public void triggerWaterWave(int x,int y){
			// Resetting these fields restarts a running wave from the new point.
			radius = 0;
			alpha = MAX_ALPHA;
			width = radius/4;
			xDown = x;
			yDown = y;
			handler.sendEmptyMessage(0);
		}
		private void flushState() {
			radius +=5;
			alpha -=10;
			if(alpha < 0)  alpha = 0;
			width = radius/4;
			paint.setAlpha(alpha);
			paint.setStrokeWidth(3);
		}
		
	}
