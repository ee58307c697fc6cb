/*
 * Plain holder for one app's archive path, package name, label, version name, icon and size,
 * filled by PackageUtils; selected starts false.
 */
package com.cw.gamebox.common;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public boolean selected = false;
    public String sourceDir;
    public String packageName;
    public String label;
    public String versionName;
    public Drawable icon;
    /**
     * File size from FileUtil when built by getApkInfo; getUserApps always passes 0.
     */
    public long size;

    public AppInfo(String sourceDir, String packageName, String label, String versionName, Drawable icon, long size) {
        this.sourceDir = sourceDir;
        this.packageName = packageName;
        this.label = label;
        this.versionName = versionName;
        this.icon = icon;
        this.size = size;
    }
}
