package com.cw.gamebox.ui.home;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Acts only when the forum fragment's progress bar exists and is VISIBLE (0). Otherwise nothing
 * happens.
 */
class HideViewAnimation implements Runnable {
    final GameForumFragment in;

    HideViewAnimation(GameForumFragment gameForumFragment) {
        this.in = gameForumFragment;
    }

    @Override
    public void run() {
        // Shrinks the visible view towards its centre, then hides it.
        if (in.progressBar != null && in.progressBar.getVisibility() == 0) {
            // Type 1 is relative to self, so the 0.5 pivots are half the view's own width and
            // height.
            Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            animation.setDuration(100);
            in.progressBar.setAnimation(animation);
            animation.startNow();
            in.progressBar.setVisibility(View.GONE);
        }
    }
}
