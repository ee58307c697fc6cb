/*
 * When a package finishes, updates each main fragment that has resumed. The home fragment releases
 * its modules, the gift fragment refreshes its adapters, and the community fragment refreshes its
 * tabs.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.receiver.PackageFinishReceiver;

class MainExitCleanupTask extends PackageFinishReceiver {
	final MainActivity mainActivity;

	MainExitCleanupTask(MainActivity mainActivity, Activity activity) {
		super(activity);
		this.mainActivity = mainActivity;
	}

	@Override
	public void onPackageFinished() {
		if (mainActivity.homeFragment.hasResumed()) {
			mainActivity.homeFragment.releaseModules();
		}
		if (mainActivity.giftFragment.hasResumed()) {
			mainActivity.giftFragment.refreshAdapters();
		}
		if (mainActivity.communityFragment.hasResumed()) {
			mainActivity.communityFragment.refreshTabs();
		}
	}
}
