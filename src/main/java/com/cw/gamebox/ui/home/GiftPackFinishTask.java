/*
 * Runnable that clears the fragment's pendingGift and then calls finishRefresh, both from the
 * handler's queue.
 */
package com.cw.gamebox.ui.home;

class GiftPackFinishTask implements Runnable {
    final GiftPackListLoader loader;

    GiftPackFinishTask(GiftPackListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.pendingGift = false;
        loader.fragment.finishRefresh();
    }
}
