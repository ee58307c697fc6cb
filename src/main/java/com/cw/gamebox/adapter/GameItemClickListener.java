/*
 * Handles a click on a game row's main button for one fixed Game. It passes the game, the
 * adapter's context and source page, and the first level to DownloadHelper.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
import android.view.View;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Game;

class GameItemClickListener implements View.OnClickListener {

    private final Game game;
    final GameListAdapter adapter;

    GameItemClickListener(GameListAdapter adapter, Game game) {
        this.adapter = adapter;
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless InitThreadLauncher.startOnce() returns true.
        if (InitThreadLauncher.startOnce()) {
            if (game != null) {
                // The adapter's context is cast to Activity, so the list must be hosted by an
                // Activity.
                DownloadHelper.onGameMainButtonClick((Activity) adapter.context, game, Game.LEVEL_ONE, adapter.sourcePage);
            }
        }
    }
}
