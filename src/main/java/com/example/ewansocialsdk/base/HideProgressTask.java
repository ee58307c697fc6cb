/*
 * Dismisses and clears a BaseActivity's progress dialog on the UI thread; it does nothing while
 * the activity reference is null, finishing or a child activity.
 */
package com.example.ewansocialsdk.base;

class HideProgressTask implements Runnable {
    final BaseActivity activity;

    HideProgressTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((activity.activity == null || activity.activity.isFinishing() || activity.activity.isChild()))
            return;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
