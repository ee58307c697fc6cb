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
		// All three fragment fields must be non-null. Each fragment is released only if loaded,
		// and this runs on every package-finished event.
		if (mainActivity.homeFragment.isLoaded()) {
			mainActivity.homeFragment.release();
		}
		if (mainActivity.giftFragment.isLoaded()) {
			mainActivity.giftFragment.release();
		}
		if (mainActivity.communityFragment.isLoaded()) {
			mainActivity.communityFragment.release();
		}
	}
}
