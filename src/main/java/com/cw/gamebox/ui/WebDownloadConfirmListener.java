/*
 * Handles the mobile-data warning dialog that WebUrlLoadClient raises for an APK link. Confirm
 * opens the URL in the browser activity found by WebActivity.findBrowserActivity, or in the stock
 * browser component when none is found, and then dismisses the dialog. Cancel only dismisses it.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.cw.gamebox.ui.dialog.DialogActionListener;

class WebDownloadConfirmListener implements DialogActionListener {

    final WebUrlLoadClient outer;
    private final String url;

    WebDownloadConfirmListener(WebUrlLoadClient outer, final String url) {

        this.outer = outer;
        this.url = url;
    }

    @Override
    public void onConfirm() {

        ActivityInfo browserActivity = WebActivity.findBrowserActivity(outer.activity);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        if (browserActivity != null) {
            intent.setClassName(browserActivity.packageName, browserActivity.name);
        } else {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }
        outer.activity.startActivity(intent);
        // The dialog is dismissed only if it still exists and is showing, so a repeated call does
        // nothing.
        if (outer.activity.tipsDialog != null && outer.activity.tipsDialog.isShowing()) {
            outer.activity.tipsDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (outer.activity.tipsDialog != null && outer.activity.tipsDialog.isShowing()) {
            outer.activity.tipsDialog.dismiss();
        }
    }
}
