/*
 * Feeds every touch to a SlideBackGesture before normal dispatch while the switch is on. The
 * gesture only watches, so the return value and the views' own handling are exactly those of
 * super.dispatchTouchEvent.
 */
package com.cw.gamebox.ui.base.slide;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 支持从左边缘右滑返回的Activity，可用setSlideBackEnabled开关。
 */
public class SlideBackActivity extends Activity {
    private final SlideBackGesture slideBackGesture = new SlideBackGesture();
    private boolean slideBackEnabled = true;

    public void setSlideBackEnabled(boolean enabled) {
        this.slideBackEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slideBackEnabled) {
            slideBackGesture.onTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
