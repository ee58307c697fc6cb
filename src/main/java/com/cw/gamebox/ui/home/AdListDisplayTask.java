/*
 * Runnable that AdListLoader queues on the fragment's handler to pass its parsed ModuleAdData into
 * the fragment's loadGameList.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.ModuleAdData;

class AdListDisplayTask implements Runnable {
    private final ModuleAdData adList;
    final AdListLoader loader;

    AdListDisplayTask(AdListLoader loader, ModuleAdData adList) {
        this.loader = loader;
        this.adList = adList;
    }

    @Override
    public void run() {
        loader.fragment.loadGameList(adList);
    }
}
