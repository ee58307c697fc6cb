/*
 * Pre-draw hook on MainActivity that, on its first pass, offsets each child of buoyItemLayout
 * along a circle of radius buoyItemMargin and hides it. The initialized flag keeps the offsets
 * from being added again on later frames, because each pass adds to the existing margins.
 */
package com.cw.gamebox.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    final MainActivity activity;

    PreDrawLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        if (!activity.initialized) {
            for (int i = 0; i < activity.buoyItemLayout.getChildCount(); i++) {
                View v = activity.buoyItemLayout.getChildAt(i);
                // Child i moves right by margin*sin(i*step) and up by margin*cos(i*step), since a
                // larger bottomMargin lifts it. With margin 100 and step 0.5 rad, child 0 moves
                // straight up by 100, and child 1 gains 47 left and 87 bottom after truncation.
                float dx = (float) (activity.buoyItemMargin * Math.sin(i * activity.buoyAngleStep));
                float dy = (float) (activity.buoyItemMargin * Math.cos(i * activity.buoyAngleStep));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                params.leftMargin = (int) (dx + params.leftMargin);
                params.bottomMargin = (int) (params.bottomMargin + dy);
                v.setLayoutParams(params);
                v.setVisibility(View.GONE);
            }
            activity.initialized = true;
            // Returning true lets the current frame draw. The listener stays registered, and later
            // calls only return true.
            return true;
        }
        return true;
    }
}
