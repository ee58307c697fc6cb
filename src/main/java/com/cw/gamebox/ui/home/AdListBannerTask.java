/*
 * Runnable that hands one parsed ModuleAdData to the fragment's loadBannerTop when run;
 * AdListLoader queues it on the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.ModuleAdData;

class AdListBannerTask implements Runnable {
    private final ModuleAdData adList;
    final AdListLoader loader;

    AdListBannerTask(AdListLoader loader, ModuleAdData adList) {
        this.loader = loader;
        this.adList = adList;
    }

    @Override
    public void run() {
        loader.fragment.loadBannerTop(adList);
    }
}
