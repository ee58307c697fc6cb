/*
 * Computes the largest uniform factor that makes IntroPage3Fragment's image fit inside its parent,
 * on the first pre-draw pass where all sizes are known, and then has the fragment rescale the
 * image and the begin button.
 */
package com.cw.gamebox.ui.home;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class IntroPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

   final IntroPage3Fragment fragment;


   IntroPreDrawListener(IntroPage3Fragment fragment) {
      this.fragment = fragment;
   }


   @Override
   public boolean onPreDraw() {
      if (!fragment.laidOut) {
         int pw = ((ViewGroup) fragment.imageView.getParent()).getWidth();
         int ph = ((ViewGroup) fragment.imageView.getParent()).getHeight();
         int w = fragment.imageView.getWidth();
         int h = fragment.imageView.getHeight();
         // While any size is still zero nothing is set, and the check runs again on the next
         // frame.
         if (pw != 0 && ph != 0 && w != 0 && h != 0) {
            fragment.scale = (float) pw / w;
            float scaley = (float) ph / h;

            // The smaller ratio wins so both dimensions fit. Example: parent 1080x1920 with image
            // 720x1600 gives 1.5 and 1.2, so scale is 1.2.
            if (fragment.scale > scaley) {
               fragment.scale = scaley;
            }

            fragment.scaleView(fragment.imageView);
            fragment.scaleView(fragment.beginButton);
            fragment.laidOut = true;
         }
      }
      // Returning true lets the current frame draw in every case.
      return true;
   }

}
