/*
 * Posted to GameInfoFragment's progress bar to hide it; does nothing if the bar is unbound.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class HideLoadingTask implements Runnable {
	final GameInfoFragment fragment;
	
	HideLoadingTask(GameInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.progressBar != null) {
			fragment.progressBar.setVisibility(View.GONE);
		}
	}
}
