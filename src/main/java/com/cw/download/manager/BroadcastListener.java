/*
 * Turns download-task lifecycle callbacks into broadcasts. Each handler logs the task's
 * DownloadBean and sends an Intent with the same action, an integer under "Str_DownLoad_Types"
 * naming the event, and the bean under "Down_load_Bean". DownloadManager creates one listener per
 * task through createListener, and the listener uses the manager's static runningTasks and
 * finishedTasks lists. Completion works differently: it updates the stored record, moves the bean
 * from the running list to the finished list, and reports the download. It then hands the bean to
 * DownloadManager.verifyDownloadedFile, which sends the final broadcast.
 */
package com.cw.download.manager;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.model.Game;

class BroadcastListener implements DownloadListener {
    /**
     * Supplies the Context used for broadcasts, toasts and the record store, and receives the bean
     * for verification on completion.
     */
    final DownloadManager manager;

    BroadcastListener(DownloadManager mDownloadServices) {
        manager = mDownloadServices;
    }

    @Override
    public void onProgress(DownloadTask task) {
    	Log.i("", "===============更新的信息===============");
		Log.i("", task.callback.toString());
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		// Type 0 marks a progress update.
		intent.putExtra("Str_DownLoad_Types", 0);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
    }
 
    @Override
    public void onComplete(DownloadTask task) {
        // The contains check makes completion act only while the task is still listed. A task
        // already removed by deleteTask or onExists is ignored, so it is not recorded, reported,
        // verified or installed.
        if (DownloadManager.runningTasks.contains(task)) {
        	Log.i("", "===============下载完成的信息===============");
    		Log.i("", task.callback.toString());
			DownloadRecordManager.getInstance(manager.context).updateTask(task.callback);
			DownloadManager.finishedTasks.add(task.callback);
			DownloadManager.runningTasks.remove(task);
			GameBoxApplication.reportDownload(task.callback.getAppId(), "", Game.KIND_THREE.intValue(), Game.LEVEL_ZERO.intValue(), task.callback.getFinalUrl());
			// No broadcast is sent here; verifyDownloadedFile sends type 1 or 9 after checking the
			// file.
			manager.verifyDownloadedFile(task.callback);
        }
    }

    @Override
    public void onPaused(DownloadTask task) {
    	Log.i("", "===============下载暂停的信息===============");
		Log.i("", task.callback.toString());
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 3);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
    }

    @Override
    public void onCancel(DownloadTask task) {
    	Log.i("", "===============下载删除的信息===============");
		Log.i("", task.callback.toString());
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 4);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
    }

    @Override
    public void onError(DownloadTask task, String errormsg) {
    	if(errormsg!=null){
    		Toast.makeText(manager.context,errormsg, Toast.LENGTH_LONG).show();
    	}
    	Log.i("", "===============下载出错的信息===============");
		// The bean is flagged interrupted before it goes out as type 9, the same code
		// verifyDownloadedFile sends when a check fails.
		task.callback.setInterrupted(true);
		Log.i("", task.callback.toString());
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 9);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
    }

    @Override
    public void onStart(DownloadTask task) {
    	Log.i("", "===============下载继续的信息===============");
		Log.i("", task.callback.toString());
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 5);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
    }

	@Override
	public void onExists(DownloadTask task) {
		Log.i("", "===============下载文件已经存在===============");
		task.callback.setInterrupted(true);
		Log.i("", task.callback.toString());
		// Removing the task lets isTaskRunning accept the same URL again, and makes a later
		// onComplete for this task do nothing.
		DownloadManager.runningTasks.remove(task);
		Intent intent = new Intent("com.cw.gamobox.download.Boast.Action");
		intent.putExtra("Str_DownLoad_Types", 7);
		intent.putExtra("Down_load_Bean", task.callback);
		manager.context.sendBroadcast(intent);
	}
}
