package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.download.manager.open.DownloadItem;
import com.cw.gamebox.download.manager.open.DownloadManager;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.listener.AdapterRefreshListener;
import com.cw.gamebox.listener.StatusListener;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The action button of a game in the newer lists (GameInfo2): its state (0 downloading, 1 paused,
 * 2 not installed and not downloading, 3 open, 4 update, the same numbers as
 * DownloadHelper.getGameStatus) and its click, over the one download engine.
 */
public class GameActionHelper {

    /** Result of compareVersion: the first version is lower than, equal to or higher than the second. */
    public enum VersionComparison {
        LOWER, EQUAL, HIGHER
    }

    /** Installed version code by package name, -1 when not installed; filled by syncInstallStates. */
    private static final Map<String, Integer> installedVersions = new HashMap<String, Integer>();

    /**
     * State of the game's button. The download task comes from syncDownloadStates, the installed
     * version from syncInstallStates (looked up once when the list was not synced).
     */
    public static int getGameState(Context context, GameInfo2 game) {
        if (game == null) {
            return -1;
        }
        DownloadTask task = game.getDownloadTask();
        if (task != null) {
            return task.isInterrupted() ? 1 : 0;
        }
        Integer installed;
        synchronized (installedVersions) {
            installed = installedVersions.get(game.getPackageName());
        }
        if (installed == null) {
            installed = queryInstalledVersion(context, game.getPackageName());
            synchronized (installedVersions) {
                installedVersions.put(game.getPackageName(), installed);
            }
        }
        if (installed < 0) {
            return 2;
        }
        return installed < game.getVersionCode() ? 4 : 3;
    }

    /** Attaches each game's running download (or none) by app id. */
    public static void syncDownloadStates(List games) {
        if (games == null) {
            return;
        }
        List<DownloadItem> items = DownloadManager.getInstance().getDownloadItems();
        for (Object o : games) {
            GameInfo2 game = (GameInfo2) o;
            if (game == null) {
                continue;
            }
            DownloadTask found = null;
            for (DownloadItem item : items) {
                if (item.getTask().getAppId() == game.getAppId()) {
                    found = item.getTask();
                    break;
                }
            }
            game.setDownloadTask(found);
        }
    }

    /** Reads again from the package manager which of the games are installed, and their versions. */
    public static void syncInstallStates(List games) {
        if (games == null) {
            return;
        }
        Context context = GameBoxApplication.getInstance();
        for (Object o : games) {
            GameInfo2 game = (GameInfo2) o;
            if (game == null || game.getPackageName() == null) {
                continue;
            }
            int installed = queryInstalledVersion(context, game.getPackageName());
            synchronized (installedVersions) {
                installedVersions.put(game.getPackageName(), installed);
            }
        }
    }

    /** Games that can be updated first; otherwise the order stays (the sort is stable). */
    public static void sortList(List games) {
        if (games == null) {
            return;
        }
        final Context context = GameBoxApplication.getInstance();
        Collections.sort((List<GameInfo2>) games, new Comparator<GameInfo2>() {
            @Override
            public int compare(GameInfo2 a, GameInfo2 b) {
                boolean ua = getGameState(context, a) == 4;
                boolean ub = getGameState(context, b) == 4;
                return ua == ub ? 0 : (ua ? -1 : 1);
            }
        });
    }

    /**
     * The finished download whose apk holds this package at this version code, or null when none
     * is on storage.
     */
    public static DownloadTask findDownloadedApk(String packageName, int versionCode) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = GameBoxApplication.getInstance().getPackageManager();
        for (DownloadTask task : DownloadManager.getInstance().getCompletedTasks()) {
            if (task.getFinalUrl() == null || !DownloadUtils.hasApk(task.getFinalUrl())) {
                continue;
            }
            PackageInfo info = pm.getPackageArchiveInfo(DownloadUtils.getApkPath(task.getFinalUrl()), 0);
            if (info != null && packageName.equals(info.packageName) && info.versionCode == versionCode) {
                return task;
            }
        }
        return null;
    }

    /**
     * The button's click: pauses a running download, resumes a paused one, opens the installed
     * game, installs a downloaded apk or starts the download (its address comes from the server's
     * download info); a game not out yet is reserved instead. type is the download report's kind; tagId and tagCollId name the list.
     */
    public static void handleAction(Activity activity, GameInfo2 gameInfo, int type, int tagId, int tagCollId,
            String regionCode) {
        if (activity == null || gameInfo == null) {
            return;
        }
        if (gameInfo.getGameType() == GameInfo2.TYPE_RESERVE) {
            reserve(activity, gameInfo.getAppId(), regionCode);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("appid", gameInfo.getAppId());
            json.put("appname", gameInfo.getName());
            json.put("icon", gameInfo.getIconUrl());
            json.put("packagename", gameInfo.getPackageName());
            json.put("gamever", gameInfo.getVersionName());
            // an older installed version is offered as an update
            json.put("updateflag", 1);
        } catch (JSONException e) {
            // keys and values are plain
        }
        Game game = new Game(json);
        DownloadHelper.onGameMainButtonClick(activity, game, type, regionCode);
    }

    /**
     * A game not out yet is reserved, as the web pages' doReserve does: signed in with a bound
     * phone, else the login or bind-phone page; the lists showing it are told (StatusListener).
     */
    private static void reserve(final Activity activity, final int appId, String regionCode) {
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else if (TextUtils.isEmpty(account.getPhone())) {
            activity.startActivity(new Intent(activity, BindingPhoneActivity.class).putExtra("jumpFlag", true)
                    .putExtra("regioncode", regionCode));
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("regioncode", regionCode);
            params.put("appid", Integer.toString(appId));
            params.put("type", "2");
            HttpClient.request(activity, ApiUrls.RESERVE, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object result, String region) {
                    StatusListener.notifyStatusChanged(activity, appId);
                }

                @Override
                public void onFailure(int status, boolean responseError, int errorCode, String message) {
                    if (responseError) {
                        GameBoxApplication.showToast(message);
                    }
                }
            });
        }
    }

    /** The game of a download task, for the screens that act on tasks. */
    public static GameInfo2 toGameInfo(DownloadBean task) {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", task.getAppId());
            json.put("appname", task.getName());
            json.put("icon", task.getIconUrl());
            json.put("packagename", task.getPackName());
            json.put("versionname", task.getGameVersion());
        } catch (JSONException e) {
            // keys and values are plain
        }
        GameInfo2 game = new GameInfo2(json);
        syncDownloadStates(Collections.singletonList(game));
        return game;
    }

    /** Compares dotted version names part by part as numbers ("1.10" is higher than "1.9"). */
    public static VersionComparison compareVersion(String first, String second) {
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? VersionComparison.LOWER : VersionComparison.HIGHER;
            }
        }
        return VersionComparison.EQUAL;
    }

    private static long number(String part) {
        StringBuilder digits = new StringBuilder();
        for (char c : part.toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
    }

    /** Before installation packages are deleted: the cached states are read again afterwards. */
    public static void beforePackagesRemoved(Context context) {
        synchronized (installedVersions) {
            installedVersions.clear();
        }
    }

    /** After installation packages were deleted: every open list redraws its buttons ("install" becomes "download"). */
    public static void afterPackagesRemoved(Context context) {
        AdapterRefreshListener.notifyDataChanged();
    }

    private static int queryInstalledVersion(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
