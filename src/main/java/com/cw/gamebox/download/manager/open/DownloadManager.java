package com.cw.gamebox.download.manager.open;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.ui.fragment.MyGameListInstalledFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer screens' entry to the one download engine: it reads the running download service's
 * task lists and sends it commands (6 new, 3 pause, 5 resume, 4 delete).
 */
public class DownloadManager {

    private static DownloadManager instance;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Tasks that are downloading or paused. */
    public List<DownloadItem> getDownloadItems() {
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        for (Object running : new ArrayList<Object>(com.cw.download.manager.DownloadManager.runningTasks)) {
            items.add(new DownloadItem(DownloadTask.of(((com.cw.download.manager.DownloadTask) running).callback)));
        }
        return items;
    }

    /** Tasks whose download has finished. */
    public List<DownloadTask> getCompletedTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (Object finished : new ArrayList<Object>(com.cw.download.manager.DownloadManager.finishedTasks)) {
            tasks.add(DownloadTask.of((DownloadBean) finished));
        }
        return tasks;
    }

    /**
     * Installed games that can be updated: those of the server's installed list whose installed
     * version code is lower than the server's, as tasks of the new version.
     */
    public List<DownloadTask> getUpdateList() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (GameInfo2 game : new ArrayList<GameInfo2>(MyGameListInstalledFragment.installedGamesBackup)) {
            try {
                int installed = GameBoxApplication.getInstance().getPackageManager()
                        .getPackageInfo(game.getPackageName(), 0).versionCode;
                if (installed >= game.getVersionCode()) {
                    continue;
                }
            } catch (Exception e) {
                // not installed
                continue;
            }
            DownloadTask task = new DownloadTask();
            task.setAppId(game.getAppId());
            task.setName(game.getName());
            task.setIconUrl(game.getIconUrl());
            task.setPackName(game.getPackageName());
            task.setGameVersion(game.getVersionName());
            tasks.add(task);
        }
        return tasks;
    }

    public void startDownload(Context context, DownloadTask task) {
        sendCommand(context, 6, task);
    }

    public void resumeDownload(Context context, DownloadTask task) {
        sendCommand(context, 5, task);
    }

    /** Stops a running download; its part file stays for a later resume. */
    public void cancelDownload(Context context, DownloadTask task) {
        sendCommand(context, 3, task);
    }

    /**
     * Deletes a task: a running one through the service (which removes its files), a finished one
     * from the list and the records, with its apk file when deleteFile is set.
     */
    public void deleteDownload(Context context, DownloadTask task, boolean deleteFile) {
        for (Object running : com.cw.download.manager.DownloadManager.runningTasks) {
            if (task.getFinalUrl().equals(((com.cw.download.manager.DownloadTask) running).callback.getFinalUrl())) {
                sendCommand(context, 4, task);
                return;
            }
        }
        for (Object finished : com.cw.download.manager.DownloadManager.finishedTasks) {
            if (task.getFinalUrl().equals(((DownloadBean) finished).getFinalUrl())) {
                com.cw.download.manager.DownloadManager.finishedTasks.remove(finished);
                break;
            }
        }
        DownloadRecordManager.getInstance(context).removeTask(task);
        if (deleteFile) {
            DownloadUtils.deleteApk(task.getFinalUrl());
        }
    }

    private void sendCommand(Context context, int command, DownloadTask task) {
        Intent intent = new Intent("com.cw.download.manage.IDownloadService");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putInt("Str_DownLoad_Types", command);
        bundle.putSerializable("Down_load_Bean", task);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
