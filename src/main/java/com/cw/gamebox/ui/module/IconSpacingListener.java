/*
 * Spaces out the recommendation icons once, on the first pre-draw pass at which both the reference
 * view and the first icon have a measured width. The free width left after four icons is split
 * into three equal gaps. The second icon gets that gap as its left margin and the third as its
 * right margin. The listener then removes itself and sets the owner's spacingAdjusted flag, so the
 * margins are applied only once.
 */
package com.cw.gamebox.ui.module;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class IconSpacingListener implements ViewTreeObserver.OnPreDrawListener {
    private final RecommendationModule owner;

    IconSpacingListener(RecommendationModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        if (!this.owner.spacingAdjusted) {
            int width = this.owner.widthReferenceView.getWidth();
            int iconWidths = this.owner.iconViews[0].getWidth() * 4;
            // Before layout both widths are 0, so the listener stays registered and tries again on
            // a later pass. Example: a 720 px row with 120 px icons leaves 720 - 480 = 240, giving
            // 80 px gaps (integer division drops any remainder).
            if (width != 0 && iconWidths != 0) {
                // Distribute the free width evenly between the four icons of a row
                int spacing = (width - iconWidths) / 3;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.owner.iconViews[1]
                        .getLayoutParams();
                // Fresh params copy the old size and every relative rule, so only the margin
                // changes; any other margins the icon had are not carried over.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(params.width, params.height);
                for (int i = 0; i < params.getRules().length; i++) {
                    params2.addRule(i, params.getRules()[i]);
                }
                params2.setMargins(spacing, 0, 0, 0);
                this.owner.iconViews[1].setLayoutParams(params2);
                params = (RelativeLayout.LayoutParams) this.owner.iconViews[2].getLayoutParams();
                params2 = new RelativeLayout.LayoutParams(params.width, params.height);
                for (int i = 0; i < params.getRules().length; i++) {
                    params2.addRule(i, params.getRules()[i]);
                }
                params2.setMargins(0, 0, spacing, 0);
                this.owner.iconViews[2].setLayoutParams(params2);
                this.owner.widthReferenceView.getViewTreeObserver().removeOnPreDrawListener(this);
                this.owner.spacingAdjusted = true;
                return true;
            }
        }
        return true;
    }
}
