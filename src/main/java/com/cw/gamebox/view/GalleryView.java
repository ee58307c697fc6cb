/*
 * A Gallery that can advance itself on a timer and turns every fling into a step of one item.
 * setAutoPlay schedules a ScrollTask on a new Timer with the given delay and period, or cancels
 * that timer. ScrollTask and ScrollHandler are both built with this view. scrollToNext moves
 * forward one item, and on the last item it flings back toward the start.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义带有自动滚动功能的Gallery.
 */
public class GalleryView extends Gallery {

	private Timer timer;
	private int itemCount = 0;
	/**
	 * A TimerTask can be scheduled only once, so setAutoPlay(true) creates a fresh one each
	 * time it schedules.
	 */
	private TimerTask timerTask = new ScrollTask(this);
	Handler handler = new ScrollHandler(this);
	
	public GalleryView(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return (e1 == null || e2 == null) ? false : e2.getX() > e1.getX();
	}

	public void scrollToNext() {
		if (getAdapter() != null) {
			itemCount = getAdapter().getCount();
			// With exactly one item there is nothing to scroll.
			if (itemCount != 1) {
				if (itemCount != 0
						&& getSelectedItemPosition() == itemCount - 1) {
					// A positive velocity through the superclass's fling moves back toward the
					// first item. For example, a width of 300 and 5 items give a velocity of 3000,
					// large enough to cover the whole strip.
					super.onFling(null, null, getWidth() * itemCount * 2, 0);
				} else {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			}
		}
	}

	public void setAutoPlay(boolean isAutoPlay,long timeDelay,long timePeriod) {
		if (isAutoPlay) {
		    // Timer.schedule throws for a negative delay or a period of zero or less, so such
		    // values are ignored here.
		    if(timeDelay >=0 && timePeriod>0){
		        // A new Timer is needed for each start because a cancelled Timer cannot schedule
		        // again.
		        timer = new Timer();
		        timerTask = new ScrollTask(this);
		        timer.schedule(timerTask, timeDelay, timePeriod);
		    }
		}
		else
		{
		    if(timer != null)
		    {
		        timer.cancel();
		    }
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			final float velocityX, final float velocityY) {
		int keyCode;
		// A swipe to the right (e2 to the right of e1) maps to DPAD_LEFT, the previous item. Every
		// other case goes forward, including null events. The velocity is ignored and the fling is
		// always consumed.
		if (isFlingRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

}
