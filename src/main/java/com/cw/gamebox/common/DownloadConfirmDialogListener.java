/*
 * Handles the two buttons of the mobile-network confirmation shown before a new download.
 * Confirming runs DownloadHelper.startDownloadAndBroadcast with the values captured when the
 * dialog was built, so the download is reported and broadcast. Cancelling only dismisses the
 * shared dialog, so nothing is reported or started.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.ui.dialog.DialogActionListener;

class DownloadConfirmDialogListener implements DialogActionListener {
    private final Activity activity;
    private final Intent intent;
    private final Bundle bundle;
    private final DownloadBean downloadBean;
    private final int downloadType;
    private final String regionCode;

    DownloadConfirmDialogListener(Activity activity, Intent intent, Bundle bundle, DownloadBean downloadBean	
    		, int downloadType, String regionCode) {
        this.activity = activity;
        this.intent = intent;
        this.bundle = bundle;
        this.downloadBean = downloadBean;
        this.downloadType = downloadType;
        this.regionCode = regionCode;
    }

    @Override
    public void onConfirm() {
        DownloadHelper.startDownloadAndBroadcast(this.activity, this.intent, this.bundle, this.downloadBean, this.downloadType, this.regionCode);
        // The dialog is dismissed after the download call, and only if it is still showing.
        if (DownloadHelper.currentDialog != null
                && DownloadHelper.currentDialog.isShowing()) {
            DownloadHelper.currentDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (DownloadHelper.currentDialog != null
                && DownloadHelper.currentDialog.isShowing()) {
            DownloadHelper.currentDialog.dismiss();
        }
    }
}
