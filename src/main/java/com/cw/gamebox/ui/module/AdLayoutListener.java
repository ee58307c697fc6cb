/*
 * Scales the ad module's container and images in proportion to the container's width, using a
 * layout designed 400 units wide. The container becomes 256 units tall, the main image 264×168 and
 * each side image 128×80. The listener sets the module's layoutAdjusted flag once done and always
 * returns true, so drawing goes on.
 */
package com.cw.gamebox.ui.module;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class AdLayoutListener implements ViewTreeObserver.OnPreDrawListener{

    private final View parentView;
    final ModuleAd module;

    AdLayoutListener(ModuleAd m,View parent) {
        module = m;
        parentView = parent;
    }

    @Override
    public boolean onPreDraw() {
        // The work runs while the module is not yet adjusted, and runs again whenever the
        // container's height is 0 or less, even after adjustment.
        if (!module.layoutAdjusted || parentView.getHeight() <= 0) {
            // For example, a width of 800 gives a ratio of 2.0. That makes the container 512 tall,
            // the main image 528×336 and each side image 256×160.
            float zoomRatio = parentView.getWidth() / 400F;
            // Before layout the width is 0. The pass is then skipped and retried on the next
            // pre-draw.
            if (zoomRatio == 0){
                return true;
            }

            // New LayoutParams would lose the XML settings, so gravity, weight, animation
            // parameters and margins are copied over. The cast assumes the container sits in a
            // LinearLayout.
            LinearLayout.LayoutParams original = (LinearLayout.LayoutParams) parentView.getLayoutParams();
            LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(parentView.getWidth(), (int) (256 * zoomRatio));
            parentLayoutParams.gravity = original.gravity;
            parentLayoutParams.weight = original.weight;
            parentLayoutParams.layoutAnimationParameters = original.layoutAnimationParameters;
            parentLayoutParams.setMargins(original.leftMargin,original.topMargin,original.rightMargin,original.bottomMargin);
            parentView.setLayoutParams(parentLayoutParams);

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) module.mainImage.getLayoutParams();
            RelativeLayout.LayoutParams ad1Params = new RelativeLayout.LayoutParams((int) (264 * zoomRatio), (int) (168 * zoomRatio));
            // Each index of getRules() is a RelativeLayout verb, so copying index by index keeps
            // the image positioned as declared in the layout.
            for (int i = 0; i < imageLayoutParams.getRules().length; i++) {
                ad1Params.addRule(i, imageLayoutParams.getRules()[i]);
            }
            module.mainImage.setLayoutParams(ad1Params);
            for (ImageView sideImage : module.sideImages) {
                imageLayoutParams = (RelativeLayout.LayoutParams) sideImage.getLayoutParams();
                RelativeLayout.LayoutParams ad2Params = new RelativeLayout.LayoutParams((int) (128 * zoomRatio), (int) (80 * zoomRatio));
                for (int i = 0; i < imageLayoutParams.getRules().length; i++) {
                    ad2Params.addRule(i, imageLayoutParams.getRules()[i]);
                }
                sideImage.setLayoutParams(ad2Params);
            }
            module.layoutAdjusted = true;
        }
        return true;
    }
}
