/*
 * Runnable, queued by ArchivesListLoader after a refresh, that calls the fragment's finishRefresh.
 */
package com.cw.gamebox.ui.home;

class ArchivesFinishTask implements Runnable {
    final ArchivesListLoader loader;

    ArchivesFinishTask(ArchivesListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.finishRefresh();
    }
}
