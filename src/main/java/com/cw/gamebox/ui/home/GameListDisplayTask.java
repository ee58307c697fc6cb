/*
 * Runnable that GameListLoader posts for a RESULT_201 type, passing its GameListResult to the
 * fragment's loadInstalled through the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.GameListResult;

class GameListDisplayTask implements Runnable {
    private final GameListResult gameList;
    final GameListLoader loader;

    GameListDisplayTask(GameListLoader loader, GameListResult gameList) {
        this.loader = loader;
        this.gameList = gameList;
    }

    @Override
    public void run() {
        loader.fragment.loadInstalled(gameList);
    }
}
