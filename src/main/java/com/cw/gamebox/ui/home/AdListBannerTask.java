package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.AdListResponse;

/**
 * Posted by AdListLoader for ad type 7 to show the banner ads.
 */
class AdListBannerTask implements Runnable {
    private final AdListResponse adList;
    final AdListLoader loader;

    AdListBannerTask(AdListLoader loader, AdListResponse adList) {
        this.loader = loader;
        this.adList = adList;
    }

    @Override
    public void run() {
        loader.fragment.showBannerAds(adList);
    }
}
