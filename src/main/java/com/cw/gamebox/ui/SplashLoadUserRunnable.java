/*
 * Builds the splash screen's ad download entry from the static launchParams once the launch URL
 * resolves through GameUtils.resolveRedirectUrl. It sets launchFailed, which
 * SplashNavigateRunnable waits for. If that runnable has already marked the activity finished,
 * this one calls activity.run() itself, so the deferred navigation still happens.
 */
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
        String url = GameUtils.resolveRedirectUrl(SplashActivity.launchParams.getUrl());
        activity.launchFailed = true;
        if (url != null) {
            activity.adInfo = new Game();
            activity.adInfo.setAppId(SplashActivity.launchParams.getAppId());
            activity.adInfo.setGameScore(SplashActivity.launchParams.getScore());
            activity.adInfo.setGameTypeName(SplashActivity.launchParams.getTypeName());
            activity.adInfo.setGameVer(SplashActivity.launchParams.getVersion());
            activity.adInfo.setIcon(SplashActivity.launchParams.getIcon());
            activity.adInfo.setAppName(SplashActivity.launchParams.getName());
            activity.adInfo.setDownloadUrl(url);
        } else {
            // When the URL does not resolve there is no ad, so navigation starts no download.
            activity.adInfo = null;
        }
        if (activity.finished)
            activity.run();
    }
}
