/*
 * Routes download broadcasts to the gift pack detail screen. When the event's app id matches that
 * screen's game, it records the task and state on the game, then redraws the detail download
 * button and progress bar.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.receiver.DownloadReceiver;

class GiftPackInfoDownloadListener extends DownloadReceiver {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackInfoDownloadListener(GiftPackInfoActivity giftPackInfoActivity, Activity activity) {
		super(activity);
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void onDownload(DownloadBean downloadBean, int type) {
		// Skips events with no bean, app id 0, no loaded game, or a different game.
		if (giftPackInfoActivity.gameInfo != null && downloadBean != null && downloadBean.getAppId() != 0 && giftPackInfoActivity.gameInfo.getAppId() == downloadBean.getAppId()) {
			giftPackInfoActivity.gameInfo.setDownloadTask(downloadBean);
			giftPackInfoActivity.gameInfo.setDownloadState(type);
			if (downloadBean != null) {// 刷新详情下载按钮
				giftPackInfoActivity.updateDownloadButton(giftPackInfoActivity, giftPackInfoActivity.gameInfo, giftPackInfoActivity.downloadButton, giftPackInfoActivity.downloadProgressBar);
			}
		}
	}
}
