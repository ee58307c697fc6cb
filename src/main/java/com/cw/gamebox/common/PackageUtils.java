/*
 * Helpers around PackageManager and ActivityManager: looking up packages, archives and the default
 * browser, launching an app, and building AppInfo records for an apk file or for each installed
 * user app. The package lookups replace a null packageName or versionName with an empty string, so
 * getApkInfo, getUserApps and other callers can use those fields without null checks.
 * readPacketIdFromApk opens the apk as a zip file and reads a text entry from its assets.
 */
package com.cw.gamebox.common;

import cn.mibetia.common.utility.FileUtil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getName();

    public static String getCurrentProcessName(Context context) {
        // Scans the running processes for this process's pid and returns the first match's name,
        // or null when none is listed.
        int myPid = android.os.Process.myPid();
        String processName;
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) {
            if (info.pid == myPid) {
                processName = info.processName;
                return processName;
            }
        }
        processName = null;
        return processName;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // An unknown package throws NameNotFoundException to the caller rather than returning
        // null.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        if (packageInfo != null) {
            if (packageInfo.packageName == null) {
                packageInfo.packageName = "";
            }
            if (packageInfo.versionName == null) {
                packageInfo.versionName = "";
            }
        }
        return packageInfo;
    }

    public static PackageInfo getArchiveInfo(Context context, String archivePath, int flags) {
        // Parses the apk at archivePath without installing it; null when it cannot be parsed,
        // which getApkInfo passes on as a null AppInfo.
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(archivePath, flags);
        if (packageArchiveInfo != null) {
            if (packageArchiveInfo.packageName == null) {
                packageArchiveInfo.packageName = "";
            }
            if (packageArchiveInfo.versionName == null) {
                packageArchiveInfo.versionName = "";
            }
        }
        return packageArchiveInfo;
    }

    public static List getInstalledPackages(Context context, int flags) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        // A null result becomes an empty list so callers such as getUserApps can call size()
        // directly.
        if (installedPackages == null) {
            installedPackages = new ArrayList<>();
        }
        for (PackageInfo info : installedPackages) {
            if (info.packageName == null) {
                info.packageName = "";
            }
            if (info.versionName == null) {
                info.versionName = "";
            }
        }
        return installedPackages;
    }

    public static void launchApp(Context context, String packageName) {
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntentForPackage);
    }

    /** Reads label, version, icon and size of an apk file; null if it cannot be parsed. */
    public static AppInfo getApkInfo(Context context, String sourceDir) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = getArchiveInfo(context, sourceDir, 1);
        AppInfo appInfo;
        if (info != null) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            // The archive's ApplicationInfo gets its source paths set to the apk file so that
            // getApplicationLabel and loadIcon read resources from that file.
            applicationInfo.sourceDir = sourceDir;
            applicationInfo.publicSourceDir = sourceDir;
            long fileSize = FileUtil.getFileSize(new File(sourceDir));
            appInfo = new AppInfo(sourceDir, applicationInfo.packageName,
                    packageManager.getApplicationLabel(applicationInfo).toString(), info.versionName,
                    applicationInfo.loadIcon(packageManager), fileSize);
        } else {
            appInfo = null;
        }
        return appInfo;
    }

    /** The activity that opens web links by default; null when none is set (the chooser would show). */
    public static ActivityInfo getDefaultBrowserActivity(Context context) {
        // A bare http URI matches any app that handles web links; with MATCH_DEFAULT_ONLY,
        // resolveActivity yields the default one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no default is chosen the resolver answers with a chooser activity from the
        // "android" package, which is reported as null.
        if (resolveInfo == null || resolveInfo.activityInfo == null || "android".equals(resolveInfo.activityInfo.packageName)) {
            return null;
        }
        return resolveInfo.activityInfo;
    }

    /** Installed apps that are not system apps. */
    public static List getUserApps(Context context) {
        List list = new ArrayList<>();
        List packages = getInstalledPackages(context, 0);
        int size = packages.size();
        for (int i = 0; i < size; i++) {
            PackageInfo info = (PackageInfo) packages.get(i);
            // Keeps apps whose ApplicationInfo.FLAG_SYSTEM bit is clear; the size is not measured
            // here and stays 0.
            if ((info.applicationInfo.flags & 1) <= 0) {
                list.add(new AppInfo(info.applicationInfo.sourceDir, info.packageName,
                        info.applicationInfo.loadLabel(context.getPackageManager()).toString(), info.versionName,
                        info.applicationInfo.loadIcon(context.getPackageManager()), 0L));
            }
        }
        return list;
    }

    /** Reads the first line of the packet id file inside the apk's assets; null if not found. */
    public static String readPacketIdFromApk(String path) {
        LogUtil.debug(TAG, "path " + path);
        String packetId = null;
        ZipFile file;
        try {
            file = new ZipFile(path);
        } catch (IOException e) {
            return packetId;
        }
        // Walks the entries; the first whose name starts with assets and ends with
        // cw_packetid.txt, such as assets/cw_packetid.txt, supplies its first line and ends the
        // loop.
        Enumeration<? extends ZipEntry> entries = file.entries();
        while (true) {
            if (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                try {
                    String name = entry.getName();
                    if (name.startsWith("assets") && name.endsWith("cw_packetid.txt")) {
                        InputStream inputStream = file.getInputStream(entry);
                        packetId = new BufferedReader(new InputStreamReader(inputStream)).readLine();
                        file.close();
                        break;
                    }
                    continue;
                } catch (IOException e) {}
            }
            // Reached when the entries run out or reading a matching entry throws; the zip is
            // closed and null returned, so a read error on the first match gives null without
            // trying later entries.
            try {
                file.close();
            } catch (IOException e) {}
            packetId = null;
            break;
        }
        return packetId;
    }
}
