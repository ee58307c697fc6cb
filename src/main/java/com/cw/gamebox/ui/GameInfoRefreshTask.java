/*
 * When onPackageFinished fires, refreshes the game detail screen's download button: it fills the
 * game's app name through DownloadHelper and then redraws the button and progress view. It does
 * nothing until the activity has a game, a button and a progress view.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.receiver.PackageFinishReceiver;

class GameInfoRefreshTask extends PackageFinishReceiver {

	// Refer to host activity
	final GameInfoActivity activity;

	GameInfoRefreshTask(GameInfoActivity activity, Activity hostActivity) {
		super(hostActivity);
		this.activity = activity;
	}

	@Override
	public void onPackageFinished() {
		if (activity.gameInfo == null || activity.downloadButton == null
				|| activity.downloadProgress == null) {
			// 游戏对象为空不处理
			return;
		}
		DownloadHelper.fillAppName(activity.gameInfo);
		// 更新下载按钮状态
		activity.updateDownloadButton(activity, activity.gameInfo,
				activity.downloadButton, activity.downloadProgress);
	}
}
