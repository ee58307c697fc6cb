/*
 * Makes RaidersFragment's loading progress bar visible when the bar exists; RaidersFragment posts
 * this task to the bar, so it runs on the UI thread.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class ShowProgressRunnable implements Runnable {

   final RaidersFragment fragment;


   ShowProgressRunnable(RaidersFragment fragment) {
      this.fragment = fragment;
   }


   @Override
   public void run() {
      if (fragment.loadingProgress != null) {
         fragment.loadingProgress.setVisibility(View.VISIBLE);
      }
   }

}
