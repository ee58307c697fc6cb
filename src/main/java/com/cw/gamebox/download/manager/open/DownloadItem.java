package com.cw.gamebox.download.manager.open;

/**
 * One entry of the download list (a task that is downloading or paused).
 */
public class DownloadItem {

    private final DownloadTask task;

    DownloadItem(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
