/*
 * Decides what a game's main button does and carries new downloads through to the download
 * service. onGameMainButtonClick ignores apps with a pending info request. Otherwise it pauses or
 * resumes a matching running task, launches an installed game, installs a matching APK already in
 * the download folder, or starts a new download. startDownloadService checks the network type and
 * may show a tips dialog whose listener finishes the action. New downloads go through
 * reportDownloadStart, which records the app in downloadingMap and hands the service intent to a
 * DownloadInfoRequest. The remaining helpers copy running-task beans and installed versions onto
 * Game objects for getGameStatus.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadTask;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.http.HttpHelper;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.PackageQuery;
import com.cw.gamebox.ui.dialog.TipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.example.ewansocialsdk.util.StringUtils;
import cn.mibetia.common.utility.LogUtil;

public class DownloadHelper {
    /**
     * The single tips dialog currently shown; each new dialog replaces it, and the listener
     * classes in this package dismiss it through this field after handling a button.
     */
    static TipsDialog currentDialog;
    /**
     * Maps an app id, written as a decimal string, to the bean of a download whose info request is
     * still pending. reportDownloadStart adds the entry, DownloadInfoRequest removes it, and
     * onGameMainButtonClick ignores clicks while it is present. Every access holds
     * downloadingLock.
     */
    static Map downloadingMap = new HashMap();
    static final byte[] downloadingLock = new byte[1];

    /**
     * Copies the game's fields into a fresh bean for a new download, with interrupted starting
     * false.
     */
    private static DownloadBean toDownloadBean(Game gameBean) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setAppId(gameBean.getAppId());
        downloadBean.setGameScore(gameBean.getGameScore());
        downloadBean.setGameTypeName(gameBean.getGameTypeName());
        downloadBean.setGameVersion(gameBean.getGameVer());
        downloadBean.setIconUrl(gameBean.getIcon());
        downloadBean.setName(gameBean.getAppName());
        downloadBean.setFinalUrl(gameBean.getDownloadUrl());
        downloadBean.setInterrupted(false);
        return downloadBean;
    }

    public static Game toGameBean(DownloadBean downloadBean) {
        Game gameBean = new Game();
        gameBean.setAppId(downloadBean.getAppId());
        gameBean.setGameScore(downloadBean.getGameScore());
        gameBean.setGameTypeName(downloadBean.getGameTypeName());
        gameBean.setGameVer(downloadBean.getGameVersion());
        gameBean.setIcon(downloadBean.getIconUrl());
        gameBean.setAppName(downloadBean.getName());
        gameBean.setDownloadUrl(downloadBean.getFinalUrl());
        return gameBean;
    }

    /**
     * The service is not started here: reportDownloadStart passes the service intent to a
     * DownloadInfoRequest, whose callbacks start it. The broadcast goes out right away with the
     * same bundle. The request carries Game.KIND_TWO as its type and the caller's type as
     * downloadtype.
     */
    static void startDownloadAndBroadcast(Activity activity, Intent intent, Bundle bundle, DownloadBean downloadBean, int downloadType, String str) {
        reportDownloadStart(activity, intent, downloadBean, Game.KIND_TWO.intValue(), downloadType, str);
        Intent intent2 = new Intent();
        intent2.setAction("com.cw.gamobox.start.download.Boast.Action");
        intent2.putExtras(bundle);
        activity.sendBroadcast(intent2);
    }

    // serviceType: 6 starts a new download, 5 resumes and 3 pauses a running task
    private static void startDownloadService(Activity activity, DownloadBean downloadBean, int serviceType
    		, int type, String regionCode) {
        // For pause and resume the intent is only sent when some running task has the same app id;
        // if none does, the method runs to its end and starts nothing.
        boolean taskExists = false;
        Intent intent = new Intent("com.cw.download.manage.IDownloadService");
        intent.setPackage(activity.getPackageName());
        Bundle bundle = new Bundle();
        
        bundle.putInt("Str_DownLoad_Types", serviceType);
        bundle.putSerializable("Down_load_Bean", downloadBean);
        intent.putExtras(bundle);
        if (serviceType != 6) {
            Iterator it = DownloadManager.runningTasks.iterator();
            while (it.hasNext()) {
                if (((DownloadTask) it.next()).callback.getAppId() == downloadBean.getAppId()) {
                    taskExists = true;
                    break;
                }
            }
            if (taskExists) {
                // Pausing (3) starts the service at once; only resuming (5) goes through the
                // network check.
                if (serviceType == 5) {
                    // network types 4, 5 and 6 are mobile (non-WiFi) connections
                    switch (HttpHelper.getNetworkType(activity)) {
                        case 4:
                        case 5:
                        case 6:
                            // On a mobile network with the WiFi-only setting on, the resume stops
                            // here and the dialog offers the settings screen. Without that setting
                            // the dialog asks for confirmation, and its listener starts this same
                            // intent directly, without an info request.
                            if (GameBoxApplication.isWifiOnly()) {
                                DownloadHelper.currentDialog = null;
                                DownloadHelper.currentDialog = new TipsDialog(activity, "\u63d0\u793a",
                                        "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u975eWIFI\uff0c\u60a8\u5df2\u7ecf\u7981\u6b62\u4e86\u57282G/3G/4G\u7f51\u7edc\u73af\u5883\u4e2d\u4e0b\u8f7d\u6e38\u620f\u3002", "\u53bb\u8bbe\u7f6e", "\u518d\u901b\u901b", new NetworkSettingsDialogListener(activity));
                                DownloadHelper.currentDialog.show();
                                return;
                            }
                            DownloadHelper.currentDialog = null;
                            DownloadHelper.currentDialog = new TipsDialog(activity, "\u63d0\u793a", "\u5f53\u524d\u4e0d\u662fWIFI\u7f51\u7edc\uff0c\u4e0b\u8f7d\u6e38\u620f\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\u7528\uff08\u5177\u4f53\u8d44\u8d39\u60c5\u51b5\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546\uff09\uff0c\u786e\u8ba4\u7ee7\u7eed\u4e0b\u8f7d\u5417\uff1f", "\u6211\u662f\u571f\u8c6a", "\u5bb9\u6211\u4e09\u601d", new StartServiceDialogListener(activity, intent));
                            DownloadHelper.currentDialog.show();
                            return;
                        default:
                            activity.startService(intent);
                            return;
                    }
                }
                activity.startService(intent);
                return;
            }
        } else {
            // New downloads use the same network check, but their confirm listener goes through
            // startDownloadAndBroadcast, so an accepted download is still reported and broadcast.
            // The WiFi-only refusal uses WifiSettingsDialogListener, which opens the same settings
            // screen as in the resume case.
            switch (HttpHelper.getNetworkType(activity)) {
                case 4:
                case 5:
                case 6:
                    if (GameBoxApplication.isWifiOnly()) {
                        DownloadHelper.currentDialog = null;
                        DownloadHelper.currentDialog = new TipsDialog(activity, "\u63d0\u793a",
                                "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u975eWIFI\uff0c\u60a8\u5df2\u7ecf\u7981\u6b62\u4e86\u57282G/3G/4G\u7f51\u7edc\u73af\u5883\u4e2d\u4e0b\u8f7d\u6e38\u620f\u3002", "\u53bb\u8bbe\u7f6e", "\u518d\u901b\u901b", new WifiSettingsDialogListener(activity));
                        DownloadHelper.currentDialog.show();
                        return;
                    }
                    DownloadHelper.currentDialog = null;
                    DownloadHelper.currentDialog = new TipsDialog(activity, "\u63d0\u793a", "\u5f53\u524d\u4e0d\u662fWIFI\u7f51\u7edc\uff0c\u4e0b\u8f7d\u6e38\u620f\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\u7528\uff08\u5177\u4f53\u8d44\u8d39\u60c5\u51b5\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546\uff09\uff0c\u786e\u8ba4\u7ee7\u7eed\u4e0b\u8f7d\u5417\uff1f", "\u6211\u662f\u571f\u8c6a", "\u5bb9\u6211\u4e09\u601d",
                            new DownloadConfirmDialogListener(activity, intent, bundle, downloadBean, type, regionCode));
                    DownloadHelper.currentDialog.show();
                    return;
                default:
                    startDownloadAndBroadcast(activity, intent, bundle, downloadBean, type, regionCode);
                    return;
            }
        }
    }

    /**
     * Checks run in a fixed order and the first that applies wins: pending info request, running
     * task, installed game, downloaded APK, new download. A null game only logs an error.
     */
    public static void onGameMainButtonClick(Activity activity, Game game, int type, String regionCode) {
        if (game != null) {
            // While an info request for this app is pending the click does nothing, so repeated
            // taps before the server answers are dropped.
            synchronized (downloadingLock) {
                if (downloadingMap.containsKey(Integer.toString(game.getAppId()))) {
                    return;
                }
            }
        	boolean taskExist;
            DownloadBean downloadBean = null;
            Iterator runningTaskIter = DownloadManager.runningTasks.iterator();
            // taskExist is reset on every pass, so after the loop it is true only if the break
            // found a match, and downloadBean is then that task's bean.
            while (true) {
                taskExist = false;
                if (!runningTaskIter.hasNext()) {
                    break;
                }
                downloadBean = ((DownloadTask) runningTaskIter.next()).callback;
                if (downloadBean.getAppId() == game.getAppId()) {
                    taskExist = true;
                    break;
                }
            }
            // An interrupted running task is resumed (5); any other running task is paused (3).
            if (taskExist) {
                if (downloadBean.isInterrupted()) {
                    startDownloadService(activity, downloadBean, 5	, type, regionCode);
                    return;
                } else {
                    startDownloadService(activity, downloadBean, 3, type, regionCode);
                    return;
                }
            }
            if (!StringUtils.isEmpty(game.getPackageName())) {
                try {
                    // The installed game is launched when its version name equals the latest
                    // version or the update flag is anything but 1. For example, installed 1.0
                    // with latest 1.1 launches when the flag is 0 but goes on to download when it
                    // is 1. Any exception from the lookup or launch is swallowed and the click
                    // falls through to the download steps.
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(activity, game.getPackageName(), 0);
                    if (packageInfo.versionName.equals(game.getGameVer())
                            || game.getUpdateFlag() != 1) {
                        PackageUtils.launchApp(activity, game.getPackageName());
                        return;
                    }
                } catch (Exception ex) {
                }
            }
            // An APK in the download folder is installed instead of downloaded only when its
            // package name and version both match the game exactly and its source path is
            // non-empty. Otherwise, or when the folder doesn't exist, a new download starts.
            File downDir = new File(DownloadUtils.downloadDir);
            if (downDir.exists() && downDir.isDirectory()) {
                Iterator apkInfoIter = listApkInfos(activity, downDir).iterator();
                AppInfo appInfo = null;
                while (apkInfoIter.hasNext()) {
                    AppInfo temp = (AppInfo) apkInfoIter.next();
                    if (temp.packageName.equals(game.getPackageName())
                            && temp.versionName.equals(game.getGameVer())) {
                        appInfo = temp;
                        break;
                    }
                }
                if (appInfo == null || appInfo.sourceDir.isEmpty()) {
                    startDownloadService(activity, toDownloadBean(game), 6, type, regionCode);
                    return;
                } else {
                    GameBoxApplication.installApk(appInfo.sourceDir);
                    return;
                }
            }
            startDownloadService(activity, toDownloadBean(game), 6, type, regionCode);
            return;
        }
        LogUtil.e("onGameMainBtnClickOperate==ERROR", "GameBean\u4e3anull");
    }

    /**
     * Returns -1 for a null game. The installed-version check is used for download states 1 and 7
     * and for the default case without a bean. It gives 2 when no installed version is recorded, 3
     * when that version matches the latest after trimming or the update flag isn't 1, and 4 when
     * it differs and the flag is 1.
     */
    public static int getGameStatus(Context context, Game game) {
        int gameStatus = -1;
        if (game == null) {
            LogUtil.e("checkGameStatus==ERROR", "GameBean\u4e3anull");
        } else {
            DownloadBean downloadBean = game.getDownloadTask();
            // For example, installed " 1.2 " against latest "1.2" gives 3, while installed "1.1"
            // against "1.2" with update flag 1 gives 4. States 3 and 9 give 1, state 4 gives 2,
            // and states 5 and 6 give 0.
            switch (game.getDownloadState()) {
                case 1:
                    if (game.getOldGameVer() == null || game.getOldGameVer().trim().isEmpty()) {
                        gameStatus = 2;
                    } else if (game.getOldGameVer().trim().equals(game.getGameVer().trim())) {
                        gameStatus = 3;
                    } else if (game.getUpdateFlag() == 1) {
                        gameStatus = 4;
                    } else {
                        gameStatus = 3;
                    }
                    return gameStatus;
                case 3:
                case 9:
                    gameStatus = 1;
                    return gameStatus;
                case 4:
                    gameStatus = 2;
                    return gameStatus;
                case 5:
                case 6:
                    gameStatus = 0;
                    return gameStatus;
                case 7:
                    if (game.getOldGameVer() == null || game.getOldGameVer().trim().isEmpty()) {
                        gameStatus = 2;
                    } else if (game.getOldGameVer().trim().equals(game.getGameVer().trim())) {
                        gameStatus = 3;
                    } else if (game.getUpdateFlag() == 1) {
                        gameStatus = 4;
                    } else {
                        gameStatus = 3;
                    }
                    return gameStatus;
                default:
                    // With a bean attached by attachDownloadBean or attachDownloadBeans, the
                    // default case skips the version check and reports 1 for an interrupted
                    // download, 0 otherwise.
                    if (downloadBean != null) {
                        gameStatus = downloadBean.isInterrupted() ? 1 : 0;
                    } else if (game.getOldGameVer() == null || game.getOldGameVer().trim().isEmpty()) {
                        gameStatus = 2;
                    } else if (game.getOldGameVer().trim().equals(game.getGameVer().trim())) {
                        gameStatus = 3;
                    } else if (game.getUpdateFlag() == 1) {
                        gameStatus = 4;
                    } else {
                        gameStatus = 3;
                    }
                    return gameStatus;
            }
        }
        return gameStatus;
    }

    /**
     * Each running task is attached to the first game in the list with the same app id. Games with
     * no matching task keep whatever bean they already had, since nothing is cleared.
     */
    public static void attachDownloadBeans(List games) {
        if (games != null) {
            Iterator runningTaskIter = DownloadManager.runningTasks.iterator();
            while (runningTaskIter.hasNext()) {
                DownloadTask downloadTask = (DownloadTask) runningTaskIter.next();
                for (Game game : (List<Game>) games) {
                    if (downloadTask.callback.getAppId() == game.getAppId()) {
                        game.setDownloadTask(downloadTask.callback);
                        break;
                    }
                }
            }
        }
    }

    public static void attachDownloadBean(Game game) {
        if (game != null) {
            Iterator runningTaskIter = DownloadManager.runningTasks.iterator();
            while (runningTaskIter.hasNext()) {
                DownloadTask downloadTask = (DownloadTask) runningTaskIter.next();
                if (downloadTask.callback.getAppId() == game.getAppId()) {
                    game.setDownloadTask(downloadTask.callback);
                    return;
                }
            }
        }
    }

    /**
     * Sets each game's old version to the version of the installed package with the same name,
     * which getGameStatus compares against the latest version. Every game is reset to an empty
     * string first, so one whose package is no longer installed reads as not installed.
     */
    public static void fillAppNames(List games) {
        if (games != null) {
            for (Game game : (List<Game>) games) {
                game.setOldGameVer("");
            }
            for (PackageQuery app : GameBoxApplication.getInstance().getInstalledGames()) {
                for (Game game : (List<Game>) games) {
                    if (app.packageName.equals(game.getPackageName())) {
                        game.setOldGameVer(app.gameVer);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Single-game form of fillAppNames: reset the old version, then take the first installed
     * package with a matching name.
     */
    public static void fillAppName(Game game) {
        if (game != null) {
            game.setOldGameVer("");
            for (PackageQuery packageQuery : GameBoxApplication.getInstance().getInstalledGames()) {
                if (packageQuery.packageName.equals(game.getPackageName())) {
                    game.setOldGameVer(packageQuery.gameVer);
                    return;
                }
            }
        }
    }

    /**
     * Collects package info for every .apk file directly inside apkDir, skipping subfolders. The
     * canonical path is tried first, and the absolute path is used when resolving it throws;
     * results without a package name are left out.
     */
    public static List listApkInfos(Context context, File apkDir) {
        List apkInfos = new ArrayList();
        File[] apks = apkDir.listFiles();
        for (File apk : apks) {
            if (!(apk.isDirectory() || !apk.getName().endsWith(".apk"))) {
                AppInfo appInfo;
                try {
                    appInfo = PackageUtils.getApkInfo(context, apk.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    appInfo = PackageUtils.getApkInfo(context, apk.getAbsolutePath());
                }
                if (!(appInfo == null
                        || appInfo.packageName == null
                        || appInfo.packageName.isEmpty())) {
                    apkInfos.add(appInfo);
                }
            }
        }
        return apkInfos;
    }

    /**
     * Builds the request parameters and records the bean in downloadingMap under its app id before
     * the request is created. It then hands the service intent and activity to the
     * DownloadInfoRequest that later starts the service and clears the entry.
     */
    private static void reportDownloadStart(Activity activity, Intent intent, DownloadBean callback, int relType, int relTypeId	
    		, String regionCode) {
        Map map = new HashMap();
        map.put("appid", Integer.toString(callback.getAppId()));
        map.put("packagename", "");
        map.put("type", Integer.toString(relType));
        map.put("downloadtype", Integer.toString(relTypeId));
        map.put("downloadurl", callback.getFinalUrl());
        map.put("regioncode", regionCode);
        synchronized (downloadingLock) {
            downloadingMap.put(Integer.toString(callback.getAppId()), callback);
        }
        new DownloadInfoRequest(GameBoxApplication.getInstance(), PacketConfig.CODE_110012
                			, map, intent, callback, activity);
    }
    
}
