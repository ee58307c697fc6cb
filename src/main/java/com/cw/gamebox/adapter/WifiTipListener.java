/*
 * Handles the dialog shown when the WiFi-only setting blocks a resume. Confirming opens
 * SettingActivity and never resumes the task; both answers dismiss the adapter's shared
 * tipsDialog.
 */
package com.cw.gamebox.adapter;

import android.app.Activity;
import android.content.Intent;

import com.cw.gamebox.ui.SettingActivity;
import com.cw.gamebox.ui.dialog.DialogActionListener;

class WifiTipListener implements DialogActionListener {
    final GroupButtonClickListener parent;

    WifiTipListener(GroupButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        // The cast requires the adapter's context to be an Activity; any other context type throws
        // ClassCastException.
        Intent intent = new Intent((Activity) parent.adapter.context, SettingActivity.class);
        parent.adapter.context.startActivity(intent);
        if (null != parent.adapter.tipsDialog && parent.adapter.tipsDialog.isShowing()) {
            parent.adapter.tipsDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (null != parent.adapter.tipsDialog && parent.adapter.tipsDialog.isShowing()) {
            parent.adapter.tipsDialog.dismiss();
        }
    }
}
