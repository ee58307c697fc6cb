/*
 * Dialog button handler that saves the shown update's version id in the app preferences as the
 * version not to update to, then closes the dialog.
 */
package com.cw.gamebox;

import android.app.Activity;
import android.content.DialogInterface;

import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.UpdateInfo;

class ActivityClickListener implements DialogInterface.OnClickListener
{
    private final Activity activity;
    private final UpdateInfo info;
    ActivityClickListener(Activity activity, UpdateInfo info)
    {
        this.activity = activity;
        this.info = info;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppPrefs.setDoNotUpdateVersion(activity, info.getVersionId());
        dialog.dismiss();
    }
}
