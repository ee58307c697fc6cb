package com.cw.gamebox.ui.home;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Acts only when the forum fragment's progress bar exists and is VISIBLE. Otherwise nothing
 * happens.
 */
class HideViewAnimation implements Runnable {
    final GameForumFragment fragment;

    HideViewAnimation(GameForumFragment gameForumFragment) {
        this.fragment = gameForumFragment;
    }

    @Override
    public void run() {
        // Shrinks the visible view towards its centre, then hides it.
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() == View.VISIBLE) {
            // Relative to self, the 0.5 pivots are half the view's own width and height.
            Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            fragment.progressBar.setAnimation(animation);
            animation.startNow();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
