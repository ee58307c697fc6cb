/*
 * Hides RaidersFragment's loading progress bar with a short shrink animation; the fragment posts
 * this task to the bar, so it runs on the UI thread.
 */
package com.cw.gamebox.ui.home;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class HideProgressRunnable implements Runnable {

   final RaidersFragment fragment;


   HideProgressRunnable(RaidersFragment fragment) {
      this.fragment = fragment;
   }


   @Override
   public void run() {
      // Does nothing when the bar is absent or already hidden, so posting it twice is harmless.
      if (fragment.loadingProgress != null
            && fragment.loadingProgress.getVisibility() == View.VISIBLE) {
         // Shrinks from full size to zero around the view's centre (0.5 of its own width and
         // height).
         ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
               Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

         // 设置动画时间
         scaleAnimation.setDuration(100);
         fragment.loadingProgress.setAnimation(scaleAnimation);
         scaleAnimation.startNow();

         fragment.loadingProgress.setVisibility(View.GONE);
      }

   }

}
