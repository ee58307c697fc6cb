/*
 * Mirrors download pushes into the game detail screen. A push is applied only if the activity has
 * a game, the bean is non-null with a non-zero app id, and that id equals the game's id. The
 * download task and progress are then stored on the game and the download button is redrawn.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.receiver.DownloadReceiver;

class GameInfoDownloadListener extends DownloadReceiver {

	// Refer to host activity
	final GameInfoActivity activity;

	GameInfoDownloadListener(GameInfoActivity activity, Activity hostActivity) {
		super(hostActivity);
		this.activity = activity;
	}

	@Override
	public void onDownload(DownloadBean downloadBean, int progress) {
		if (activity.gameInfo == null || downloadBean == null
				|| downloadBean.getAppId() == 0) {
			// 游戏对象为空不处理
			return;
		}
		if (activity.gameInfo.getAppId() != downloadBean.getAppId()) {
			// 不相符的下载推送不处理
			return;
		}
		// 设置游戏下载进度
		activity.gameInfo.setDownloadTask(downloadBean);
		activity.gameInfo.setDownloadState(progress);
		// 更新下载按钮状态
		if (downloadBean != null) {
			activity.updateDownloadButton(activity, activity.gameInfo,
					activity.downloadButton, activity.downloadProgress);
		}
	}
}
