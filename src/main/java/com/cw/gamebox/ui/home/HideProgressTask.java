/*
 * Posted to GameGiftPackFragment's progress bar to hide it with a 100 ms shrink from full size to
 * zero toward its centre. It runs only while the bar is visible, so repeated posts do not replay
 * the animation.
 */
package com.cw.gamebox.ui.home;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class HideProgressTask implements Runnable {
	final GameGiftPackFragment fragment;
	
	HideProgressTask(GameGiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.progressBar != null
				&& fragment.progressBar.getVisibility() == View.VISIBLE) {
			ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.0f, 1.f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			shrink.setDuration(100);
			fragment.progressBar.setAnimation(shrink);
			shrink.startNow();
			fragment.progressBar.setVisibility(View.GONE);
		}
	}
}
