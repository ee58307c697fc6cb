/*
 * Download-state receiver for the search results screen. It keeps the matching Game in gameList in
 * step with its download task and then redraws the list. For state 0, only the visible row tagged
 * with the app id has its button updated through its GameViewHolder. Every other state refreshes
 * the whole adapter.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GameViewHolder;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.receiver.DownloadReceiver;

class GameDownloadListener extends DownloadReceiver {

    final SearchGameActivity activity;

    GameDownloadListener(SearchGameActivity activity, Activity mobileActivity) {
        super(mobileActivity);
        this.activity = activity;
    }

    @Override
    public void onDownload(DownloadBean task, int state) {
        // An app id of 0 is treated as no id, so such tasks update nothing.
        if (task == null || task.getAppId() == 0) {
            return;
        }
        for (Game game : activity.gameList) {
            if (game.getAppId() == task.getAppId()) {
                game.setDownloadTask(task);
                game.setDownloadState(state);
                // Only the first game with that app id is updated.
                break;
            }
        }
        if (state == 0) {
            // findViewWithTag compares tags with equals, so the row's tag must be the boxed app id
            // of the same type. A row that is off screen or not yet bound gives null, and then
            // only the model update above takes effect.
            View gameView = activity.gameResultList.findViewWithTag(task.getAppId());
            if (gameView != null) {
                Object holderTag = gameView.getTag(R.id.Tag_First);
                if (holderTag != null && holderTag instanceof GameViewHolder) {
                    GameViewHolder holder = (GameViewHolder) gameView.getTag(R.id.Tag_First);
                    holder.updateButton(activity);
                }
            }
        } else {
            activity.gameAdapter.notifyDataSetChanged();
        }
    }
}
