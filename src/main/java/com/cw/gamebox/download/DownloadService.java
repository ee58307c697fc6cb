/*
 * An Android service that owns the DownloadManager and exposes itself through a static instance
 * set in onCreate. Task changes are reported to DownloadHandler as MSG_TASK_UPDATED and
 * MSG_REFRESH messages. onCreate also starts a DownloadThread and applies the wifi-only setting.
 * getLocalApks passes getInstance() to PackageUtils, and that value is null until onCreate has
 * run.
 */
package com.cw.gamebox.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppInfo;
import com.cw.gamebox.common.PackageUtils;
import com.cw.gamebox.config.GameBoxConfig;
import com.cw.gamebox.model.GameBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	/**
	 * Message codes dispatched through handler. MSG_TASK_UPDATED carries an Object[] payload, and
	 * MSG_REFRESH is sent empty.
	 */
	public static final Integer MSG_TASK_ADDED = 53249;
	public static final Integer MSG_TASK_UPDATED = 53250;
	public static final Integer MSG_REFRESH = 53251;
	/**
	 * Set true in onCreate and false in onDestroy, and visible to the rest of this package.
	 */
	boolean running = false;
	private static DownloadService instance;
	private DownloadCallback downloadCallback = new DownloadCallbackImpl(this);
	DownloadManager downloadManager;
	Handler handler = new DownloadHandler(this);

	public static DownloadService getInstance() {
		return instance;
	}

	/**
	 * The referer is sent as the "regioncode" parameter. The request uses
	 * GameBoxConfig.objectSpec2, so its result is parsed as a generic Object.
	 */
	final void requestAppInfo(int appid, int type, int downType, String referer) {
		Map params = new HashMap();
		params.put("appid", Integer.toString(appid));
		params.put("type", Integer.toString(type));
		params.put("downloadtype", Integer.toString(downType));
		params.put("regioncode", referer);
		new AppInfoRequest(this, this, GameBoxConfig.objectSpec2, params);
	}

	public static List<AppInfo> getLocalApks() {
		List apks = new ArrayList();
		File[] files = GameBoxConfig.getDownloadDir().listFiles();
		// listFiles() returns null when the directory cannot be read
		if (files == null) {
			return apks;
		}
		for (File f : files) {
			// Only regular files whose names end in ".apk" are inspected.
			if ((f.isDirectory()) || (!f.getName().endsWith(".apk"))) {
				continue;
			}
			AppInfo apk = null;
			try {
				apk = PackageUtils.getApkInfo(getInstance(),
						f.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
				apk = PackageUtils.getApkInfo(getInstance(), f
						.getAbsolutePath());
			}
			// APK entries without a package name are dropped.
			if ((apk != null) && (apk.packageName != null) && (!apk.packageName.isEmpty())) {
				apks.add(apk);
			}
		}
		return apks;
	}

	/**
	 * Only asks downloadManager.getTask for the game. Unlike startDownloadTask, it sends no
	 * handler messages.
	 */
	public DownloadTask startDownload(GameBean pApp) {
		return this.downloadManager.getTask(pApp);
	}

	/**
	 * The order is: first queue an update {appID, GAME_OPERATING_DOWNLOAD_BEGIN, downType,
	 * referer}, then add the task, then request a refresh. The handler therefore sees the begin
	 * event before the refresh.
	 */
	public DownloadTask startDownloadTask(GameBean pApp, Integer downType,
			String referer) {
		Message m = this.handler.obtainMessage();
		m.what = MSG_TASK_UPDATED.intValue();

		m.obj = new Object[] { pApp.getAppID(),
				GameBean.GAME_OPERATING_DOWNLOAD_BEGIN, downType, referer };
		this.handler.sendMessage(m);

		DownloadTask dTask = this.downloadManager.addTask(pApp);
		this.handler.sendEmptyMessage(MSG_REFRESH.intValue());
		return dTask;
	}

	public void removeTask(DownloadTask pWorker) {
		if (pWorker != null) {
			this.downloadManager.removeTask(pWorker);

			// The partial download lives at savePath with "temp" appended. It is deleted after the
			// task is removed from the manager.
			File dFile = new File(pWorker.downloader.getDownloadInfo().savePath + "temp");
			if (dFile.exists())
				dFile.delete();
		}
		this.handler.sendEmptyMessage(MSG_REFRESH.intValue());
	}

	/**
	 * true maps to network type 1 and false to 0.
	 */
	public void setWifiOnly(boolean pWifiOnly) {
		if (pWifiOnly) {
			this.downloadManager.setNetworkType(1);
		} else {
			this.downloadManager.setNetworkType(0);
		}
	}

	public boolean hasTasks() {
		// The null check lets this be called before onCreate has assigned the manager.
		return (this.downloadManager != null) && (this.downloadManager.getTasks().size() > 0);
	}

	public List<DownloadTask> getTasks() {
		return this.downloadManager.getTasks();
	}

	/**
	 * Returning null means clients cannot bind; the service is used only in started form.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		this.running = true;
		instance = this;
		this.downloadManager = DownloadManager.getInstance(this,
				this.downloadCallback);
		this.handler.sendEmptyMessage(MSG_REFRESH.intValue());

		setWifiOnly(GameBoxApplication.isWifiOnly());
		Thread hintThread = new Thread(new DownloadThread(this));
		hintThread.start();
	}

	public void onDestroy() {
		this.running = false;
		this.downloadManager.release();
		super.onDestroy();
	}

	/**
	 * Fetches the manager again on every start command, with the same context and callback.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.downloadManager = DownloadManager.getInstance(this,
				this.downloadCallback);
		return super.onStartCommand(intent, flags, startId);
	}
}
