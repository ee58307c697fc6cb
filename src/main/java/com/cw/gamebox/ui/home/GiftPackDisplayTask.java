/*
 * Runnable that GiftPackListLoader posts whenever gift-pack JSON was found, passing the parsed
 * GiftPackListResult to the fragment's loadGiftPackList.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.GiftPackListResult;

class GiftPackDisplayTask implements Runnable {
    private final GiftPackListResult giftPackList;
    final GiftPackListLoader loader;

    GiftPackDisplayTask(GiftPackListLoader loader, GiftPackListResult giftPackList) {
        this.loader = loader;
        this.giftPackList = giftPackList;
    }

    @Override
    public void run() {
        loader.fragment.loadGiftPackList(giftPackList);
    }
}
