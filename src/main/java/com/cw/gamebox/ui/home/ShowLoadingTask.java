/*
 * Posted to GameInfoFragment's progress bar to make it visible; does nothing if the bar is
 * unbound.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class ShowLoadingTask implements Runnable {
	final GameInfoFragment fragment;
	
	ShowLoadingTask(GameInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.progressBar != null) {
			fragment.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
