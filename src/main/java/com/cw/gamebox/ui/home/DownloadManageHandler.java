/*
 * Handles messages for DownloadManageFragment. For message 61441 it cancels and clears the
 * fragment's progress dialog, then calls onResume so the list is rebuilt. Other messages are
 * ignored.
 */
package com.cw.gamebox.ui.home;

import android.os.Handler;
import android.os.Message;

class DownloadManageHandler extends Handler {
	final DownloadManageFragment owner;

	DownloadManageHandler(DownloadManageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 61441:
				if (owner.progressDialog != null) {
					owner.progressDialog.cancel();
					owner.progressDialog = null;
				}
				owner.onResume();
				break;
			default:
				break;
		}
	}
}
