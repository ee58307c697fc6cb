/*
 * Posted after installedGames is filled, so that mergeInstalledIntoList runs on the handler's
 * thread.
 */
package com.cw.gamebox.ui.home;

class MergeListTask implements Runnable {
    final InstalledGamesTask task;

    MergeListTask(InstalledGamesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.mergeInstalledIntoList();
    }
}
