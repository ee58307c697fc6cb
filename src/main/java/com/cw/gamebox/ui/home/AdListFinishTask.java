/*
 * Runnable, queued by AdListLoader after a refresh, that calls the fragment's finishRefresh.
 */
package com.cw.gamebox.ui.home;

class AdListFinishTask implements Runnable {
    final AdListLoader loader;

    AdListFinishTask(AdListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.finishRefresh();
    }
}
