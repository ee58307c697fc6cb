/*
 * Handles the mobile-network confirmation before resuming a running download. Confirming starts
 * the stored service intent directly, without an info request; cancelling starts nothing. Both
 * buttons then dismiss DownloadHelper.currentDialog if it is still showing.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Intent;

import com.cw.gamebox.ui.dialog.DialogActionListener;

class StartServiceDialogListener implements DialogActionListener {
    private final Activity activity;
    private final Intent intent;

    StartServiceDialogListener(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onConfirm() {
        this.activity.startService(this.intent);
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
