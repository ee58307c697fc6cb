/*
 * A HorizontalScrollView that reports every scroll change and a scroll state to one listener: 0
 * while idle, 1 while a finger drags, 2 while it settles after release. Touch events set
 * touchActive, onScrollChanged picks dragging or settling from it, and a main-looper Handler
 * checks every 80 ms until the horizontal offset stops changing, then reports idle.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollListener {
        void onScrollStateChanged(ObservableHorizontalScrollView view, int scrollState);
        void onScrolled(ObservableHorizontalScrollView view, boolean isTouching, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollListener scrollListener;
    private boolean touchActive = false;
    // 0: idle, 1: dragging, 2: settling
    private int scrollState = 0;

    /**
     * Runs on the main thread, like the touch and scroll callbacks that share touchActive with it.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // MIN_VALUE never equals a real offset, so each settle needs at least two checks; a fling
        // stopping at 500 reads 500 (stored), then 500 again 80 ms later, and goes idle.
        private int lastScrollY = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int scrollY = getScrollX();
                // Goes idle only once no touch is active and two checks 80 ms apart read the same
                // getScrollX() value.
                if (!touchActive && lastScrollY == scrollY) {
                    lastScrollY = Integer.MIN_VALUE;
                    setScrollState(0);
                } else {
                    lastScrollY = scrollY;
                    scheduleScrollCheck();
                }
                return true;
            }
            return false;
        }
    });

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void scheduleScrollCheck() {
        // Removing the pending message first keeps at most one check queued, so repeated scrolls
        // push the deadline back by 80 ms instead of stacking checks.
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1, 80L);
    }

    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is caught here because onInterceptTouchEvent also sees touches that land on
        // children. UP and CANCEL are caught here and in onTouchEvent, as a child may consume them.
        onTouchDown(ev);
        onTouchUp(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onTouchUp(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // A scroll while a finger is down counts as dragging; any other scroll, such as a fling,
        // counts as settling.
        if (touchActive) {
            setScrollState(1);
        } else {
            setScrollState(2);
            // Detect the end of animation soon.
            // Make sure we reset in a reasonable amount of time.
            scheduleScrollCheck();
        }

        if(scrollListener != null) {
            scrollListener.onScrolled(this, touchActive, x, y, oldx, oldy);
        }
    }

    private void onTouchDown(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                break;
        }
    }

    private void onTouchUp(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchActive = false;
                scheduleScrollCheck();
                break;
        }
    }

    private void setScrollState(int newState) {
        // Repeated states are not reported again, so the listener hears only transitions.
        if (scrollState != newState) {
            scrollState = newState;

            if(scrollListener != null) {
                scrollListener.onScrollStateChanged(this, scrollState);
            }
        }
    }
}
