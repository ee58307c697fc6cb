package com.cw.gamebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.model.UpdateInfo;

/**
 * "Update" in the update dialog: the new APK is downloaded like any game, through the download
 * service (type 6 starts a new task), which installs it when the download is done.
 */
class UpdateClickListener implements DialogInterface.OnClickListener
{
    private final UpdateInfo info;
    private final Activity activity;
    UpdateClickListener(UpdateInfo info, Activity activity)
    {
        this.info = info;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (TextUtils.isEmpty(info.getDownloadUrl()))
            return;
        DownloadBean bean = new DownloadBean();
        bean.setName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        bean.setPackName(activity.getPackageName());
        bean.setFinalUrl(info.getDownloadUrl());
        bean.setInterrupted(false);
        Intent intent = new Intent("com.cw.download.manage.IDownloadService");
        intent.setPackage(activity.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("Str_DownLoad_Types", 6);
        bundle.putSerializable("Down_load_Bean", bean);
        intent.putExtras(bundle);
        activity.startService(intent);
    }
}
