/*
 * Receives commands as Intents with the action "com.cw.download.manage.IDownloadService". It reads
 * an integer type and a serialized DownloadBean and forwards them to the one DownloadManager
 * created in onCreate. Type 6 starts, 3 pauses, 5 resumes and 4 deletes; any other type, a null
 * bean or a different action does nothing.
 */
package com.cw.download.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

public class DownloadService extends Service {
	private DownloadManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = new DownloadManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (!TextUtils.isEmpty(intent.getAction())) {
				if (intent.getAction().equals("com.cw.download.manage.IDownloadService")) {
					int downloadTypes = intent.getIntExtra("Str_DownLoad_Types", -1);
					Bundle bundle = intent.getExtras();
					DownloadBean bean = (DownloadBean) bundle.getSerializable("Down_load_Bean");
					switch (downloadTypes) {
					case 6:
						if (bean != null) {
							manager.startDownload(bean);
						}
						break;
					case 3:
						if (bean != null) {
							manager.pauseTask(bean);
						}
						break;
					case 5:
						if (bean != null) {
							manager.resumeTask(bean);
						}
						break;
					case 4:
						if (bean != null) {
							manager.deleteTask(bean);
						}
						break;
					}
				}
			}
		}
		// The return value comes from Service.onStartCommand rather than a fixed restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

}
