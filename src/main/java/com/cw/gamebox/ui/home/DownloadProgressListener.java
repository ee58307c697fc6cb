/*
 * Keeps download buttons in the home game list in step with download events. Each event with a
 * nonzero app id is copied onto the matching Game in the fragment's shared gameList. After that,
 * status 0 redraws only that game's row button, and any other status refreshes the whole adapter.
 */
package com.cw.gamebox.ui.home;

import android.app.Activity;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameViewHolder2;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

import java.util.List;

/**
 * 游戏下载状态监听器
 */
class DownloadProgressListener extends DownloadReceiver {
	final GameListFragment fragment;

	DownloadProgressListener(GameListFragment fragment, Activity context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onDownload(DownloadBean task, int status) {
		if (task == null) {
			return;
		}
		if (task.getAppId() == 0) {
			return;
		}
		// Only the first Game with an equal app id receives the task and status. A game that is
		// not in the current page is skipped, but the adapter is still refreshed for a nonzero
		// status.
		for (Game game : (List<Game>) fragment.gameList) {
			if (game.getAppId() == task.getAppId()) {
				game.setDownloadTask(task);
				game.setDownloadState(status);
				break;
			}
		}
		// 状态为0时只更新对应条目的按钮，否则刷新整个列表
		if (status == 0) {
			if (task == null)
				return;
			// Rows are tagged with their boxed app id, so this finds the visible row. If the row
			// is scrolled off or missing, nothing is redrawn.
			View loadingView = fragment.gameListView
					.findViewWithTag(task.getAppId());
			if (loadingView == null)
				return;
			if (loadingView.getTag(R.id.Tag_First) != null
					&& loadingView.getTag(R.id.Tag_First) instanceof GameViewHolder2) {
				((GameViewHolder2) loadingView.getTag(R.id.Tag_First))
						.updateButton(fragment.getActivity()); // 更新按钮状态
			}
			return;
		}
		fragment.adapter.refresh();
	}
}
