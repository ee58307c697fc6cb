/*
 * Runs downloads and tracks them in two static lists: runningTasks holds live DownloadTask objects
 * and finishedTasks holds the beans of completed ones. startDownload checks storage, a 50-task cap
 * and duplicates, then creates a task, attaches a fresh BroadcastListener and runs it on a cached
 * thread pool. Pause, delete and resume find the running task whose bean has the same finalUrl,
 * then cancel, remove or replace it. On completion the listener calls verifyDownloadedFile, which
 * checks the MD5, broadcasts the result and starts installation.
 */
package com.cw.download.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.database.download.DownloadRecordManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
	/**
	 * 下载中的任务列表
	 */
	public static List runningTasks = new ArrayList<DownloadTask>();
	/**
	 * Receives each completed bean from BroadcastListener.onComplete.
	 */
	public static List finishedTasks = new ArrayList<DownloadBean>();
	private ExecutorService executor;
	Context context;

	public DownloadManager(Context context) {
		this.context = context;
		// A cached pool creates a new thread whenever no idle one is free, so parallel downloads
		// are limited only by the 50-task cap in startDownload.
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * 开始下载一个任务
	 * 
	 * @param bean
	 *            下载信息
	 */
	public void startDownload(final DownloadBean bean) {
		// The checks run in this order, each showing a toast and returning: no storage, unwritable
		// storage, 50 or more running tasks, and finally a running task with the same finalUrl.
		if (!DownloadUtils.isStorageMounted()) {
			Toast.makeText(context, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (!DownloadUtils.isExternalStorageAvailable()) {
			Toast.makeText(context, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		if (runningTasks.size() >= 50) {
			Toast.makeText(context, "任务列表已满", Toast.LENGTH_LONG).show();
			return;
		}
		if (isTaskRunning(bean)) {
			Toast.makeText(context, "已在下载列表中", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			DownloadTask task = new DownloadTask(context, bean);
			executeTask(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void executeTask(final DownloadTask task) {
		// The task is listed before it starts, so isTaskRunning and the listener's contains check
		// see it from the first callback.
		runningTasks.add(task);
		task.setListener(createListener());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}
		// Type 6 is sent without a bean once the task is queued.
		sendTaskBroadcast();
	}

	private void sendTaskBroadcast() {
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 6);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns true when any running task's bean has a non-empty finalUrl equal to bean's; a null
	 * bean or an empty list gives false.
	 */
	public synchronized boolean isTaskRunning(DownloadBean bean) {
		if (bean != null) {
			Log.i("downloadTest", String.format("数组个数:%d", runningTasks.size()));
			for (int i = 0; i < runningTasks.size(); i++) {
				DownloadBean obj = ((DownloadTask) runningTasks.get(i)).callback;
				Log.i("downloadTest", String.format("循环中的数组个数:%d", runningTasks.size()));
				if (obj != null) {
					if (!TextUtils.isEmpty(obj.getFinalUrl()) && obj.getFinalUrl().equals(bean.getFinalUrl())) {
						Log.i("downloadTest", String.format("获取的数据:%s", obj.toString()));
						return true;
					}
				}
			}
		}
		return false;
	}

	public synchronized void pauseTask(DownloadBean bean) {
		for (int i = 0; i < runningTasks.size(); i++) {
			DownloadTask obj = (DownloadTask) runningTasks.get(i);
			if (obj != null && obj.callback != null) {
				if (!TextUtils.isEmpty(obj.callback.getFinalUrl()) && obj.callback.getFinalUrl().equals(bean.getFinalUrl())) {
					// Cancels the task and flags its bean interrupted but leaves it in
					// runningTasks, so resumeTask can find it later by URL and isTaskRunning still
					// reports it.
					obj.cancel(true);
					obj.callback.setInterrupted(true);
					break;
				}
			}
		}
	}

	public synchronized void deleteTask(DownloadBean bean) {
		for (int i = 0; i < runningTasks.size(); i++) {
			DownloadTask obj = (DownloadTask) runningTasks.get(i);
			if (obj != null) {
				if ((!(TextUtils.isEmpty(obj.callback.getFinalUrl()))) && obj.callback.getFinalUrl().equals(bean.getFinalUrl())) {
					DownloadUtils.deleteApk(bean.getFinalUrl());
					DownloadUtils.deleteTemp(bean.getFinalUrl());
					if (runningTasks.contains(obj)) {
						// A listener is attached here if the task has none, so the onCancel call
						// below always has one to broadcast type 4.
						if (obj.getListener() == null) {
							obj.setListener(createListener());
							obj.callback.setInterrupted(true);
							runningTasks.set(i, obj);
						}
						obj.cancel(true);
						obj.getListener().onCancel(obj);
						// Once removed, the task is no longer listed, so a later onComplete for it
						// does nothing.
						runningTasks.remove(obj);
					}
					break;
				}
			}
		}
	}

	public synchronized void resumeTask(DownloadBean bean) {
		for (int i = 0; i < runningTasks.size(); i++) {
			DownloadTask obj = (DownloadTask) runningTasks.get(i);
			if (obj != null) {
				if (!(TextUtils.isEmpty(obj.callback.getFinalUrl())) && obj.callback.getFinalUrl().equals(bean.getFinalUrl())) {
					// The old task is cancelled without interruption, and a new DownloadTask built
					// from the same bean takes its slot at index i, so list order and size stay
					// the same.
					obj.cancel(false);
					obj.callback.setInterrupted(false);
					try {
						DownloadTask task = new DownloadTask(context, obj.callback);
						task.setListener(createListener());
						runningTasks.set(i, task);
						// On API 11 and above the new task runs on the shared executor, otherwise
						// through execute(); onStart then broadcasts type 5 for it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							((DownloadTask) runningTasks.get(i)).executeOnExecutor(executor, new Void[0]);
						} else
							((DownloadTask) runningTasks.get(i)).execute(new Void[0]);
						((DownloadTask) runningTasks.get(i)).getListener().onStart((DownloadTask) runningTasks.get(i));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Each call returns a new listener bound to this manager; tasks get one on start, on resume
	 * and, if they have none, on delete.
	 */
	public DownloadListener createListener() {
		return new BroadcastListener(this);
	}
	
	//验证
	public void verifyDownloadedFile(DownloadBean bean){
		// download picks the broadcast type, 1 when true and 9 when false, and install decides
		// whether the apk is handed to installApk. Every branch sets both to the same value.
		boolean download = false;
		boolean install = false;
		// With filePath empty, or getFileMd5 returning empty, both flags become true. With a
		// non-empty filePath that differs from the computed MD5, the record is removed, the apk
		// deleted and type 9 sent.
		if(!TextUtils.isEmpty(bean.getFilePath())){
			String checkMd5 = DownloadUtils.getFileMd5(bean.getFinalUrl());
			if(!TextUtils.isEmpty(checkMd5)){
				if(checkMd5.equals(bean.getFilePath())){
					download = true;
					install = true;
				}else{
					DownloadRecordManager.getInstance(context).removeTask(bean);
					GameBoxApplication.showToast("下载校验出错了,建议到稳定的网络环境中下载");
					DownloadUtils.deleteApk(bean.getFinalUrl());
				}
			}else{
				GameBoxApplication.showToast("MD5校验出问题了,直接安装");
				download = true;
				install = true;
			}
		}else{
			download = true;
			install = true;
		}
		if(download){
			Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
			intent.putExtra("Str_DownLoad_Types", 1);
			intent.putExtra("Down_load_Bean", bean);
			context.sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
			intent.putExtra("Str_DownLoad_Types", 9);
			intent.putExtra("Down_load_Bean", bean);
			context.sendBroadcast(intent);
		}
		if(install){
			// The apk path comes from the same finalUrl through DownloadUtils.getApkPath.
			GameBoxApplication.installApk(DownloadUtils.getApkPath(bean.getFinalUrl()));
		}
	}
}
