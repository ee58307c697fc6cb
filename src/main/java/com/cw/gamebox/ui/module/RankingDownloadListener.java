/*
 * Applies download events to RankingModule: it stores the task and state on the matching game in
 * the hot and new lists, then refreshes both adapters or updates only one row's button.
 */
package com.cw.gamebox.ui.module;

import android.app.Activity;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameViewHolder2;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

import java.util.List;

class RankingDownloadListener extends DownloadReceiver {

    final RankingModule module;

    RankingDownloadListener(RankingModule module, Activity activity) {
        super(activity);
        this.module = module;
    }

    @Override
    public void onDownload(DownloadBean task, int downloadState) {
        // Events with no task, or with app id 0, are dropped before any game is touched.
        if ((task == null) || (task.getAppId() == 0)) {
            return;
        }
        // Only the first game with this app id is updated in each list; a game present in both
        // lists is updated in both.
        for (Game game : (List<Game>) module.hotList) {
            if (game.getAppId() == task.getAppId()) {
                game.setDownloadTask(task);
                game.setDownloadState(downloadState);
                break;
            }
        }
        for (Game game : (List<Game>) module.newList) {
            if (game.getAppId() == task.getAppId()) {
                game.setDownloadTask(task);
                game.setDownloadState(downloadState);
                break;
            }
        }

        if (downloadState != 0) {
            module.hotAdapter.refresh();
            module.newAdapter.refresh();
        } else {
            //不多次刷新ListView
            if (task != null) {
                // For state 0, only the row view tagged with the app id gets its button updated,
                // through the GameViewHolder2 stored under Tag_First.
                View view = module.listView.findViewWithTag(task.getAppId());
                if (view != null) {
                    Object objectViewHolder = view.getTag(R.id.Tag_First);
                    if (objectViewHolder != null && objectViewHolder instanceof GameViewHolder2) {
                        ((GameViewHolder2) view.getTag(R.id.Tag_First)).updateButton(module.activity);
                    }
                }
            }
        }
    }
}
