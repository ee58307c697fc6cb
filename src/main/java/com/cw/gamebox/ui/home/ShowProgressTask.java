/*
 * Posted to GameGiftPackFragment's progress bar to make it visible; does nothing if the bar is
 * unbound.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class ShowProgressTask implements Runnable {
	final GameGiftPackFragment fragment;
	
	ShowProgressTask(GameGiftPackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.progressBar != null) {
			fragment.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
