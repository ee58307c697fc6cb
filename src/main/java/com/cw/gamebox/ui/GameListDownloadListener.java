/*
 * Keeps the game list in step with download broadcasts. It marks the first game whose app id
 * matches the event with the task and state. For type 0 it repaints only that row's button through
 * its view holder; any other type refreshes the whole adapter.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameViewHolder2;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

import java.util.List;

class GameListDownloadListener extends DownloadReceiver {
	final GameListActivity gameListActivity;

	GameListDownloadListener(GameListActivity gameListActivity, Activity activity) {
		super(activity);
		this.gameListActivity = gameListActivity;
	}

	@Override
	public void onDownload(DownloadBean downloadBean, int type) {
		// App id 0 is treated as no app, so such events are dropped before touching the list.
		if (downloadBean == null || downloadBean.getAppId() == 0) {
			return;
		}
		for (Game gameInfo : (List<Game>) gameListActivity.gameList) {
			if (gameInfo.getAppId() == downloadBean.getAppId()) {
				gameInfo.setDownloadTask(downloadBean);
				gameInfo.setDownloadState(type);
				break;
			}
		}
		if (type == 0) { // 只更新对应条目的按钮
			if (downloadBean != null) {
				// Rows are found by a view tag equal to the app id; a row that is not currently in
				// the list view gives null and is skipped.
				View gameifoView = gameListActivity.listView.findViewWithTag(downloadBean.getAppId());
				if (gameifoView == null) {
					return;
				}
				if (gameifoView.getTag(R.id.Tag_First) != null && gameifoView.getTag(R.id.Tag_First) instanceof GameViewHolder2)
					((GameViewHolder2) gameifoView.getTag(R.id.Tag_First)).updateButton(gameListActivity);
			}
		} else { // 其他状态，刷新所有列表
			gameListActivity.gameAdapter.refresh();
		}
	}
}
