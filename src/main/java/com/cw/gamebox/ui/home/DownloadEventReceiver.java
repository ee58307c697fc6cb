/*
 * Listens for the download broadcast and asks the download management fragment to rebuild its
 * completed list for two status codes.
 */
package com.cw.gamebox.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 已完成下载列表的广播接收器: 下载校验完成(1)或出错(9)后重新整理已完成列表.
 */
class DownloadEventReceiver extends BroadcastReceiver {
	final DownloadManageFragment owner;

	DownloadEventReceiver(DownloadManageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context ct, Intent it) {
		if (it != null && "com.cw.gamobox.download.Boast.Action".equals(it.getAction())) {
			int statType = it.getIntExtra("Str_DownLoad_Types", -1);
			// Skipped once the fragment's view is gone, since there is no list to refresh.
			if ((statType == 1 || statType == 9) && owner.getView() != null) {
				owner.refreshList();
			}
		}
	}
}
