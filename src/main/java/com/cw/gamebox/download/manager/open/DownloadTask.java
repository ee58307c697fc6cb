package com.cw.gamebox.download.manager.open;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.GameBoxApplication;

/**
 * A download as the newer screens see it: the running download service's DownloadBean plus the
 * flags only these screens use. It is serializable like the bean, so it travels to the download
 * service and back in the broadcasts as it is.
 */
public class DownloadTask extends DownloadBean {

    /** Silent tasks (such as the app's own update) are left out of the game lists and pages. */
    private boolean silent;
    /** Set while the update dialog is closed and its download goes on behind it. */
    private boolean background;

    public DownloadTask() {
    }

    /** A view of a bean the running screens or the restore created. */
    DownloadTask(DownloadBean bean) {
        setFilePath(bean.getFilePath());
        setGameScore(bean.getGameScore());
        setGameTypeName(bean.getGameTypeName());
        setGameVersion(bean.getGameVersion());
        setFinalUrl(bean.getFinalUrl());
        setTotalSize(bean.getTotalSize());
        setName(bean.getName());
        setIconUrl(bean.getIconUrl());
        setAppId(bean.getAppId());
        setPackName(bean.getPackName());
        setTotalPercent(bean.getTotalPercent());
        setInterrupted(bean.isInterrupted());
        setDownloadingSize(bean.getDownloadingSize());
        setNetworkSpeed(bean.getNetworkSpeed());
        setPreviousFileSize(bean.getPreviousFileSize());
        setDownloadState(bean.getDownloadState());
    }

    /** The bean itself when it already is a task, otherwise a task copied from it. */
    static DownloadTask of(DownloadBean bean) {
        return bean instanceof DownloadTask ? (DownloadTask) bean : new DownloadTask(bean);
    }

    /** Whether this task's version of its package is the one installed on the device. */
    public boolean isInstalled() {
        try {
            return getGameVersion() != null && getGameVersion().equals(GameBoxApplication.getInstance()
                    .getPackageManager().getPackageInfo(getPackName(), 0).versionName);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
