/*
 * Keeps this pager from handling gestures in a top band whose height comes from the
 * home_module_view_margin_top dimension. A gesture that starts in the band is refused outright;
 * one that starts below and later enters the band is turned into a CANCEL, with consumingTouch
 * tracking whether the current gesture was accepted.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cw.gamebox.R;
import com.cw.gamebox.view.recyclerviewpager.RecyclerViewPager;

public class HomeModuleRecyclerViewPager extends RecyclerViewPager {
    private boolean consumingTouch = false;

    public HomeModuleRecyclerViewPager(Context context) {
        super(context);
    }

    public HomeModuleRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean topItemTouch = ev.getY() <= getResources().getDimension(R.dimen.home_module_view_margin_top);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (topItemTouch) {
                // Returning false on DOWN tells the parent this view does not want the rest of the
                // gesture.
                return false;
            }

            consumingTouch = true;
        } else if (consumingTouch && topItemTouch) {
            consumingTouch = false;
            ev.setAction(MotionEvent.ACTION_CANCEL);

            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP) {
            consumingTouch = false;
        }

        return super.dispatchTouchEvent(ev);
    }
}
