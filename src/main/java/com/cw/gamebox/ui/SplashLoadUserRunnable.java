package com.cw.gamebox.ui;

import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.model.Game;

class SplashLoadUserRunnable implements Runnable {

    final SplashActivity activity;

    SplashLoadUserRunnable(SplashActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        String url = GameUtils.resolveRedirectUrl(SplashActivity.splashAd.getDownloadUrl());
        // launchFailed is set whatever the result, so SplashNavigateRunnable can go on even when
        // the ad URL cannot be resolved.
        activity.launchFailed = true;
        if (url != null) {
            activity.adInfo = new Game();
            activity.adInfo.setAppId(SplashActivity.splashAd.getAppId());
            activity.adInfo.setGameScore(SplashActivity.splashAd.getGameScore());
            activity.adInfo.setGameTypeName(SplashActivity.splashAd.getGameTypeName());
            activity.adInfo.setGameVer(SplashActivity.splashAd.getGameVer());
            activity.adInfo.setIcon(SplashActivity.splashAd.getIcon());
            activity.adInfo.setAppName(SplashActivity.splashAd.getAppName());
            activity.adInfo.setDownloadUrl(url);
        } else {
            // A null adInfo means navigation opens no download for the ad.
            activity.adInfo = null;
        }
        // finished is set by SplashNavigateRunnable. When it is already set, the activity's run is
        // called straight from here.
        if (activity.finished)
            activity.run();
    }
}
