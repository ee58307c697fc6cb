/*
 * Handles the dialog shown when a resume is refused on a mobile network under the WiFi-only
 * setting. Confirming opens SettingActivity, and both buttons dismiss the shared
 * DownloadHelper.currentDialog if it is still showing.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Intent;

import com.cw.gamebox.ui.SettingActivity;
import com.cw.gamebox.ui.dialog.DialogActionListener;

class NetworkSettingsDialogListener implements DialogActionListener {
    private final Activity activity;

    NetworkSettingsDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(this.activity, SettingActivity.class);
        this.activity.startActivity(intent);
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
