/*
 * Keeps the application's game list in step with package installs and removals. On an install, the
 * installed package name is also checked against the application's map of downloaded files. A
 * match is reported as a download event, its file is deleted when auto install is on, and the
 * entry is removed so a later install of the same package is not reported again.
 */
package com.cw.gamebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.model.Game;

import java.io.File;

class PackageChangeReceiver extends BroadcastReceiver
{
    final GameBoxApplication app;
    PackageChangeReceiver(GameBoxApplication inApp)
    {
        this.app = inApp;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
            //添加过包的
            app.refreshGameList();
            // For a package: data URI, the scheme-specific part is the package name.
            final String pkgName = intent.getData().getSchemeSpecificPart();
            if (app.downloadedFiles.containsKey(pkgName))
            {
                GameBoxApplication.reportDownload(0, pkgName, Game.KIND_FOUR, Game.LEVEL_ZERO, "");
                if (GameBoxApplication.isAutoInstall())
                {
                    File f = (File) app.downloadedFiles.get(pkgName);
                    if (f.exists())
                        f.delete();
                }
                app.downloadedFiles.remove(pkgName);
            }
        }
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
        {
            app.refreshGameList();
        }
    }
}
