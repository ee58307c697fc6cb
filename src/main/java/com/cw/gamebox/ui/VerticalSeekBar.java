/*
 * SeekBar that is drawn and operated vertically. Width and height are swapped when it is measured
 * and sized, and the canvas is rotated before the normal horizontal drawing. Touch Y is mapped to
 * progress with the top as the maximum, and setProgress and touch handling call onSizeChanged
 * again with the swapped size.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import cn.mibetia.common.utility.LogUtil;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing height as width lets the base class lay out its horizontal track along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measures with the specs swapped, and its result is swapped back, so the
		// view takes the tall shape.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees and shifting by the height makes the base class's left-to-right
		// drawing run bottom-to-top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		LogUtil.d("VerticalSeekBar", ""+getHeight());
		super.onDraw(c);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top edge is the maximum and the bottom is 0; e.g. max 100, height 400, touch y
			// 100 gives 100 - 25 = 75.
			setProgress(getMax()- (int) (getMax() * event.getY() / getHeight()));
			LogUtil.d("VerticalSeekBar", ""+this.getProgress());
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			LogUtil.d("VerticalSeekBar", ""+getWidth());
			LogUtil.d("VerticalSeekBar", ""+getHeight());
			break;
		}
		// An enabled bar consumes every touch event, including actions not handled above.
		return true;
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
