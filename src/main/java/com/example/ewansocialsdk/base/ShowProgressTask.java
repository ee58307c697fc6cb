/*
 * Builds and shows a BaseActivity's progress dialog on the UI thread, storing it in the activity's
 * progressDialog field so HideProgressTask can dismiss it later.
 */
package com.example.ewansocialsdk.base;

import android.app.ProgressDialog;

import com.example.ewansocialsdk.util.StringUtils;

class ShowProgressTask implements Runnable {
    final BaseActivity activity;
    private final String content;

    ShowProgressTask(BaseActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        // A child activity is replaced by its parent, so the dialog is attached to the parent; the
        // field on BaseActivity itself changes, so later calls use the parent too.
        if (activity.activity.isChild())
            activity.activity = activity.activity.getParent();
        if (activity.activity == null || activity.activity.isFinishing() || activity.activity.isChild())
            return;
        activity.progressDialog = new ProgressDialog(activity.activity);
        // A null or empty content falls back to a default waiting message.
        if (StringUtils.isEmpty(content))
            activity.progressDialog.setMessage("努力请求中...");
        else
            activity.progressDialog.setMessage(content);
        activity.progressDialog.setIndeterminate(true);
        // Not cancelable, so only hideProgress or onDestroy removes it.
        activity.progressDialog.setCancelable(false);
        // Only shown while the hosting activity is still usable
        if (activity.activity != null && !activity.activity.isFinishing() && !activity.activity.isChild())
            activity.progressDialog.show();
    }
}
