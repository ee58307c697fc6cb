/*
 * Runnable, queued by GameListLoader after a refresh, that calls the fragment's finishRefresh.
 */
package com.cw.gamebox.ui.home;

class GameListFinishTask implements Runnable {
    final GameListLoader loader;

    GameListFinishTask(GameListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.finishRefresh();
    }
}
