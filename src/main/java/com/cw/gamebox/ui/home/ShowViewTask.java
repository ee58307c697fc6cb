/*
 * Runnable that makes target's progressBar visible when it runs, and does nothing if that field is
 * null.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class ShowViewTask implements Runnable {
	final GameForumFragment target;

	ShowViewTask(GameForumFragment target) {
		this.target = target;
	}

	@Override
	public void run() {
		if (target.progressBar != null) {
			target.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
