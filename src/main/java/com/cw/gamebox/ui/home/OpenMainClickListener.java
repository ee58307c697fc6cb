/*
 * Click listener for the empty-view button that calls owner.openMainAndFinish to switch to
 * MainActivity and close this screen.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
	final DownloadManageFragment owner;

	OpenMainClickListener(DownloadManageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openMainAndFinish();
	}
}
