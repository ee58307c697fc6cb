/*
 * Sizes a RaidersModule's choice buttons once their parent has been laid out, then sets the
 * module's layoutDone flag so later pre-draw passes return at once.
 */
package com.cw.gamebox.ui.module;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.cw.gamebox.R;

class RaidersLayoutAdjuster implements ViewTreeObserver.OnPreDrawListener {

    private final View container;
    final RaidersModule module;

    RaidersLayoutAdjuster(RaidersModule module, View container) {
        this.module = module;
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        if (module.layoutDone) {
            return true;
        }
        int p = container.getWidth();
        if (p == 0) {
            return true;
        }
        // Each button is a third of the parent wide: indices 1 and 4 take exactly p and the rest
        // take p + 1, so a 900 px parent gives 300 and 301.
        p = p / 3;
        int h = module.activity.getResources().getDimensionPixelSize(R.dimen.module_choice_game_btn_height);
        for (int i = 0; i < module.choiceButtons.length; i++) {
            RelativeLayout.LayoutParams oLp = (RelativeLayout.LayoutParams) module.choiceButtons[i].getLayoutParams();
            RelativeLayout.LayoutParams nPs = new RelativeLayout.LayoutParams(i == 1 || i == 4 ? p : p + 1, h);
            for (int j = 0; j < oLp.getRules().length; j++) {
                nPs.addRule(j, oLp.getRules()[j]);
            }
            // Buttons in the second half of the array (3 to 5 of six) get a top margin one pixel
            // short of the button height.
            if (i >= module.choiceButtons.length / 2) {
                nPs.setMargins(0, h - 1, 0, 0);
            }
            module.choiceButtons[i].setLayoutParams(nPs);
        }
        module.layoutDone = true;
        return true;
    }
}
