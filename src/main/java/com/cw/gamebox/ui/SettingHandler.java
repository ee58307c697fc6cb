/*
 * Reacts only to the cache-cleared message from SettingCacheClearThread: it dismisses and clears
 * the progress dialog, then calls the activity's onResume directly rather than through the
 * lifecycle. Other what values are ignored.
 */
package com.cw.gamebox.ui;

import android.os.Handler;
import android.os.Message;

class SettingHandler extends Handler {

    final SettingActivity activity;

    SettingHandler(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 61441: // cache clearing finished
                if (activity.progressDialog != null) {
                    activity.progressDialog.cancel();
                    activity.progressDialog = null;
                }
                activity.onResume();
                break;
            default:
                break;
        }
    }
}
