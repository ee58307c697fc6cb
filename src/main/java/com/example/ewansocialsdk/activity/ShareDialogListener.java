/*
 * Button listener that forwards each share-button click to the static listener held by
 * EwanShareScrShotDialog.
 */
package com.example.ewansocialsdk.activity;

import com.example.ewansocialsdk.listener.ButtonListener;
import com.example.ewansocialsdk.listener.ShareButton;

/**
 * 通用的分享监听器
 *
 */
class ShareDialogListener implements ButtonListener {

	@Override
	public void onClick(ShareButton buttonClicked) {
		// When no static listener is set, the click is dropped.
		if (EwanShareScrShotDialog.sharedListener != null) {
			EwanShareScrShotDialog.sharedListener.onClick(buttonClicked);
		}
	}
}
