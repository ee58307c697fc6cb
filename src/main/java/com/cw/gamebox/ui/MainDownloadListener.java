/*
 * Shows the main screen's red point while the download manager has running tasks and hides it when
 * none remain. Events of type 0 are ignored.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.gamebox.receiver.DownloadReceiver;

class MainDownloadListener extends DownloadReceiver {
	final MainActivity mainActivity;

	MainDownloadListener(MainActivity mainActivity, Activity activity) {
		super(activity);
		this.mainActivity = mainActivity;
	}

	@Override
	public void onDownload(DownloadBean downloadBean, int type) {
		if (type != 0) {
			// A null runningTasks list counts as no running downloads.
			mainActivity.setRedPointVisible(DownloadManager.runningTasks != null && DownloadManager.runningTasks.size() > 0);
		}
	}
}
