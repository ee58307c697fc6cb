/*
 * When a package finishes, refills the app name of the detail screen's game through
 * DownloadHelper, then redraws its download button and progress bar. Nothing happens while
 * gameInfo is null.
 */
package com.cw.gamebox.ui;

import android.app.Activity;

import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.receiver.PackageFinishReceiver;

class GiftPackInfoRetryTask extends PackageFinishReceiver {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackInfoRetryTask(GiftPackInfoActivity giftPackInfoActivity, Activity activity) {
		super(activity);
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void onPackageFinished() {
		if (this.giftPackInfoActivity.gameInfo != null) {
			DownloadHelper.fillAppName(this.giftPackInfoActivity.gameInfo);
			this.giftPackInfoActivity.updateDownloadButton(this.giftPackInfoActivity, this.giftPackInfoActivity.gameInfo, this.giftPackInfoActivity.downloadButton, this.giftPackInfoActivity.downloadProgressBar);
		}
	}
}
