/*
 * Leaves the splash screen once launchFailed is set; until then it only marks the activity
 * finished, and SplashLoadUserRunnable picks up from there later. If MainActivity is already
 * running, it starts the ad game's download and opens DownloadManageActivity, or just finishes
 * when there is no ad. Otherwise it launches MainActivity with the activity's extras plus the ad
 * under webadddownloadtaskkey.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.model.Game;

class SplashNavigateRunnable implements Runnable {

    final SplashActivity activity;

    SplashNavigateRunnable(SplashActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;

        activity.finished = true;

        if (activity.launchFailed) {
            if (MainActivity.running) {
                if (activity.adInfo != null) {
                    DownloadHelper.onGameMainButtonClick(activity, activity.adInfo, Game.LEVEL_ONE, "30002");
                    intent = new Intent(activity, DownloadManageActivity.class);
                    // CLEAR_TOP brings an existing DownloadManageActivity in the task forward and
                    // closes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            } else {
                intent = new Intent(activity, MainActivity.class);
                if (activity.extras == null) {
                    activity.extras = new Bundle();
                }
                if (activity.adInfo != null) {
                    activity.extras.putSerializable("webadddownloadtaskkey", activity.adInfo);
                }
                intent.putExtras(activity.extras);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }

}
