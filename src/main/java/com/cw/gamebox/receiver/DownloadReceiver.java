/*
 * Receives download broadcasts for one Activity and passes each one's DownloadBean and type to
 * onDownload. Subclasses supply onDownload. register must come before unregister.
 */
package com.cw.gamebox.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.cw.download.manager.DownloadBean;

/** 下载广播
 */
public abstract class DownloadReceiver extends BroadcastReceiver {
	private Activity activity;

	public DownloadReceiver(Activity activity) {
		this.activity = activity;
	}
	
	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		//添加下载信息变动的广播
		intentFilter.addAction("com.cw.gamobox.download.Boast.Action");
		//添加启动下载的广播
		intentFilter.addAction("com.cw.gamobox.start.download.Boast.Action");
		// 33 is the API level from which the not-exported flag is passed.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, intentFilter);
		}
	}

	public void unregister() {
		// Unguarded: calling this when not registered makes unregisterReceiver throw
		// IllegalArgumentException.
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Both actions read the same two extras and go to the same callback, so subclasses cannot
		// tell them apart.
		if ("com.cw.gamobox.download.Boast.Action".equals(action)) {
			Bundle bundle = intent.getExtras();
			DownloadBean downloadBean = (DownloadBean) bundle.getSerializable("Down_load_Bean");
			// A missing type extra gives -1.
			int downloadType = bundle.getInt("Str_DownLoad_Types", -1);
			onDownload(downloadBean, downloadType);
		} else if ("com.cw.gamobox.start.download.Boast.Action".equals(action)) {
			Bundle bundle = intent.getExtras();
			DownloadBean downloadBean = (DownloadBean) bundle.getSerializable("Down_load_Bean");
			int downloadType = bundle.getInt("Str_DownLoad_Types", -1);
			onDownload(downloadBean, downloadType);
		}
	}
	
	public abstract void onDownload(DownloadBean downloadBean, int downloadType);
}
