/*
 * Passes every scroll offset change to the listener and restarts a polling check. After 100 ms,
 * the end is reported if the offset has not moved; otherwise the new offset is stored and the
 * check runs again. When turned off by setCanScrollVertically, the view neither intercepts nor
 * handles touches, so drags pass to its children.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offset and the end of each scroll, and whose scrolling
 * can be switched off.
 */
public class StableScrollView extends ScrollView {

	/** Both hooks do nothing unless overridden. */
	public interface ScrollListener {
		default void onScrollChanged(int scrollY) {
		}

		/** The view has stopped scrolling (after a drag or fling). */
		default void onScrollEnd() {
		}
	}

	private static final int END_CHECK_DELAY = 100;

	private ScrollListener scrollListener;
	private boolean canScrollVertically = true;
	/**
	 * Offset seen at the last check; -1 until the first scroll.
	 */
	private int lastCheckedY = -1;

	private final Runnable endCheck = new Runnable() {
		@Override
		public void run() {
			// The same offset 100 ms apart means scrolling stopped; e.g. 500 then 500 reports the
			// end once.
			if (getScrollY() == lastCheckedY) {
				if (scrollListener != null) {
					scrollListener.onScrollEnd();
				}
			} else {
				lastCheckedY = getScrollY();
				postDelayed(this, END_CHECK_DELAY);
			}
		}
	};

	public StableScrollView(Context context) {
		super(context);
	}

	public StableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setCanScrollVertically(boolean canScroll) {
		this.canScrollVertically = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, returning false leaves every gesture to the children.
		return canScrollVertically && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScrollVertically) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(t);
		}
		// Dropping the pending check keeps only one queued, so a continuing scroll keeps pushing
		// the end report back.
		removeCallbacks(endCheck);
		lastCheckedY = t;
		postDelayed(endCheck, END_CHECK_DELAY);
	}
}
