/*
 * Gives a HotPostsModule's choice buttons a third of their parent's width and a fixed height, on
 * the first pre-draw pass where that width is known.
 */
package com.cw.gamebox.ui.module;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.cw.gamebox.R;

class HotPostsLayoutAdjuster implements ViewTreeObserver.OnPreDrawListener {

    private final View container;
    final HotPostsModule module;

    HotPostsLayoutAdjuster(HotPostsModule module, View container) {
        this.module = module;
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        if (module.layoutDone) {
            return true;
        }
        // The width is zero until the parent is laid out; returning true lets drawing go on, and
        // the check runs again on the next pass.
        int p = container.getWidth();
        if (p == 0) {
            return true;
        }
        p = p / 3;
        int h = module.activity.getResources().getDimensionPixelSize(R.dimen.module_choice_game_btn_height);
        for (int i = 0; i < module.choiceButtons.length; i++) {
            RelativeLayout.LayoutParams oLp = (RelativeLayout.LayoutParams) module.choiceButtons[i].getLayoutParams();
            // A 1000 px parent gives p = 333, so indices 1 and 4 get 333 px and the rest get 334
            // px; the rule loop keeps each button's old relative placement.
            RelativeLayout.LayoutParams nPs = new RelativeLayout.LayoutParams(i == 1 || i == 4 ? p : p + 1, h);
            for (int j = 0; j < oLp.getRules().length; j++) {
                nPs.addRule(j, oLp.getRules()[j]);
            }
            if (i >= module.choiceButtons.length / 2) {
                nPs.setMargins(0, h - 1, 0, 0);
            }
            module.choiceButtons[i].setLayoutParams(nPs);
        }
        module.layoutDone = true;
        return true;
    }
}
