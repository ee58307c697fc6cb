/*
 * Click listener that forwards any click to DownloadManageFragment2.openMainActivity, ignoring
 * which view was clicked.
 */
package com.cw.gamebox.ui.home;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final DownloadManageFragment2 owner;

	RetryClickListener(DownloadManageFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openMainActivity();
	}
}
