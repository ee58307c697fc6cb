/*
 * Runnable that GameListLoader posts for a RESULT_204 or RESULT_205 type, passing its
 * GameListResult to the fragment's loadRanking.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.GameListResult;

class GameListBannerTask implements Runnable {
    private final GameListResult gameList;
    final GameListLoader loader;

    GameListBannerTask(GameListLoader loader, GameListResult gameList) {
        this.loader = loader;
        this.gameList = gameList;
    }

    @Override
    public void run() {
        loader.fragment.loadRanking(gameList);
    }
}
