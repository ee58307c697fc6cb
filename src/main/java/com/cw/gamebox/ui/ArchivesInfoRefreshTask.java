/*
 * Reacts to the package-finished receiver callback by refilling the app name of the archive's game
 * and then refreshing the activity's download state.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.receiver.PackageFinishReceiver;

class ArchivesInfoRefreshTask extends PackageFinishReceiver {

    final ArchivesInfoActivity activity;

    ArchivesInfoRefreshTask(ArchivesInfoActivity activity, final Activity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onPackageFinished() {
        // Nothing happens until the activity has a game, since both calls work on gameInfo.
        if (activity.gameInfo != null) {
            DownloadHelper.fillAppName(activity.gameInfo);
            ArchivesInfoActivity.refreshDownloadState(activity, activity);
        }
    }
}
