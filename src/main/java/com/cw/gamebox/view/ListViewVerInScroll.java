/*
 * A ListView meant to sit inside a vertically scrolling parent: it asks the parent not to
 * intercept touches, except when the list is at its top and dragged down or at its bottom and
 * dragged up, so the parent can take over the scroll then. setCanScrollVertically can force the
 * canScrollVertically answer either way.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewVerInScroll extends ListView {

    /**
     * null means no override, so the platform answer is used.
     */
    private Boolean verticalScrollAllowed = null;
    private float lastTouchY;

    public ListViewVerInScroll(Context context) {
        super(context);
    }

    public ListViewVerInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewVerInScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        verticalScrollAllowed = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return verticalScrollAllowed != null ?
                verticalScrollAllowed.booleanValue() : super.canScrollVertically(direction);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onInterceptTouchEvent(ev);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // At the top with the first row flush against the padding, a downward drag frees
                // the parent; moving from y=200 to y=210 gives +10. An empty list counts as being
                // at both ends.
                if (getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() - getPaddingTop() == 0)
                        && ev.getY() - lastTouchY > 0) {
                    // 允许父Scroll
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (getLastVisiblePosition() == getCount() - 1
                        && (getChildCount() == 0
                        || getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() == getHeight())
                        && ev.getY() - lastTouchY < 0) {
                    // 允许父Scroll
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Stored after every event, so each MOVE is compared with the previous event's position,
        // which is the DOWN for the first move.
        lastTouchY = ev.getY();

        return super.dispatchTouchEvent(ev);
    }
}
