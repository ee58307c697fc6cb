/*
 * One instance per activity keeps the down point between events. ACTION_DOWN decides whether to
 * track, ACTION_UP measures the swipe and calls the activity's onBackPressed, and ACTION_CANCEL
 * drops tracking; events are never consumed.
 */
package com.cw.gamebox.ui.base.slide;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 左边缘右滑返回：按下点在屏幕左边缘、抬起时水平右移超过屏宽三分之一且以水平为主，即按返回键处理。
 */
class SlideBackGesture {
    private static final int EDGE_DP = 24;

    private boolean tracking = false;
    private float downX;
    private float downY;

    void onTouchEvent(Activity activity, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // The edge is 24 dp converted to pixels; at density 3 a touch must start at a raw
                // x of 72 or less.
                tracking = downX <= EDGE_DP * activity.getResources().getDisplayMetrics().density;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    float dx = ev.getRawX() - downX;
                    float dy = Math.abs(ev.getRawY() - downY);
                    int width = activity.getWindow().getDecorView().getWidth();
                    // On a 1080 px wide window, dx must exceed 360 and also twice the vertical
                    // drift: dx 400 with dy 150 passes, while dx 400 with dy 250 does not.
                    if (dx > width / 3f && dx > dy * 2) {
                        activity.onBackPressed();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }
}
