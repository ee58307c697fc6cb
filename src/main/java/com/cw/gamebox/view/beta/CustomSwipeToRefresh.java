package com.cw.gamebox.view.beta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout for pages holding sideways scrollers: a gesture that starts mostly
 * sideways is left to the child for its whole length and never turns into a pull.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

	private boolean sideways;

	public CustomSwipeToRefresh(Context context) {
		super(context);
	}

	public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			sideways = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected boolean allowPullStart(float dx, float dy) {
		if (Math.abs(dx) > Math.abs(dy)) {
			sideways = true;
		}
		return !sideways;
	}
}
