package com.cw.gamebox;

import android.app.Activity;
import android.content.DialogInterface;

import com.cw.gamebox.model.UpdateInfo;

/**
 * The only button of a forced update (status 2): the new APK is downloaded as with
 * UpdateClickListener, and the screen is closed, since this version may not be used any more.
 */
class ForceUpdateClickListener implements DialogInterface.OnClickListener
{
    private final UpdateInfo info;
    private final Activity activity;
    ForceUpdateClickListener(UpdateInfo info, Activity activity)
    {
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        new UpdateClickListener(info, activity).onClick(dialog, which);
        activity.finish();
    }
}
