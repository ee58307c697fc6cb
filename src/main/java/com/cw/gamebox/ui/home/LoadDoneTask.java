/*
 * Clears initialLoad on the handler's thread and retries finishRefresh, ending the installed games
 * part of a refresh.
 */
package com.cw.gamebox.ui.home;

class LoadDoneTask implements Runnable {
    final InstalledGamesTask task;

    LoadDoneTask(InstalledGamesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.initialLoad = false;
        task.fragment.finishRefresh();
    }
}
