/*
 * The same edge-swipe hook for FragmentActivity subclasses, but with no on/off switch: every touch
 * reaches the gesture, then normal dispatch runs unchanged.
 */
package com.cw.gamebox.ui.base.slide;

import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * 支持从左边缘右滑返回的FragmentActivity。
 */
public class SlideBackFragmentActivity extends FragmentActivity {
    private final SlideBackGesture slideBackGesture = new SlideBackGesture();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        slideBackGesture.onTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
