/*
 * Runnable, posted by GameListLoader after it refills localGames, that calls the fragment's
 * mergeInstalledIntoList.
 */
package com.cw.gamebox.ui.home;

class GameListRefreshTask implements Runnable {
    final GameListLoader loader;

    GameListRefreshTask(GameListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.mergeInstalledIntoList();
    }
}
