/*
 * Package receiver for the search screen. When a package operation finishes, it refills app names
 * in the current results through DownloadHelper.fillAppNames and redraws the list. It does nothing
 * while gameList is still null.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.receiver.PackageFinishReceiver;

class GameListRefresher extends PackageFinishReceiver {

    final SearchGameActivity activity;

    GameListRefresher(SearchGameActivity activity, Activity mobileActivity) {
        super(mobileActivity);
        this.activity = activity;
    }

    @Override
    public void onPackageFinished() {
        if (activity.gameList != null) {
            DownloadHelper.fillAppNames(activity.gameList);
            activity.gameAdapter.notifyDataSetChanged();
        }
    }
}
