package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.GameListResponse;

/**
 * Posted by GameListLoader for either GAME_BANNER or GAME_BANNER_SECOND.
 */
class GameListBannerTask implements Runnable {
    private final GameListResponse gameList;
    final GameListLoader loader;

    GameListBannerTask(GameListLoader loader, GameListResponse gameList) {
        this.loader = loader;
        this.gameList = gameList;
    }

    @Override
    public void run() {
        loader.fragment.showGameBanner(gameList);
    }
}
