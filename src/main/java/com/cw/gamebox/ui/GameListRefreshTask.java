/*
 * When a package finishes, refreshes the owning activity's game list adapter.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.receiver.PackageFinishReceiver;

class GameListRefreshTask extends PackageFinishReceiver {
	final GameListActivity gameListActivity;

	GameListRefreshTask(GameListActivity gameListActivity, Activity activity) {
		super(activity);
		this.gameListActivity = gameListActivity;
	}

	@Override
	public void onPackageFinished() {
		gameListActivity.gameAdapter.refresh();
	}
}
