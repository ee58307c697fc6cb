/*
 * Forwards download broadcasts to the archive detail screen. When an event's app id matches that
 * screen's game, it stores the task and state on the game and asks the activity to redraw its
 * download state.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.receiver.DownloadReceiver;

class ArchivesInfoDownloadListener extends DownloadReceiver {
	final ArchivesInfoActivity archivesInfoActivity;

	ArchivesInfoDownloadListener(ArchivesInfoActivity archivesInfoActivity, Activity activity) {
		super(activity);
		this.archivesInfoActivity = archivesInfoActivity;
	}

	@Override
	public void onDownload(DownloadBean downloadBean, int type) {
		// Events with no bean, app id 0, no loaded game or another game's id change nothing.
		if (archivesInfoActivity.gameInfo != null && downloadBean != null && downloadBean.getAppId() != 0 && archivesInfoActivity.gameInfo.getAppId() == downloadBean.getAppId()) {
			archivesInfoActivity.gameInfo.setDownloadTask(downloadBean);
			archivesInfoActivity.gameInfo.setDownloadState(type);
			if (downloadBean != null) {
				ArchivesInfoActivity.refreshDownloadState(archivesInfoActivity, archivesInfoActivity);
			}
		}
	}
}
