/*
 * Reacts to the download broadcast by updating DownloadManageFragment2's list, switching on the
 * Str_DownLoad_Types extra. A row is found by the view tagged with the bean's final URL, and its
 * GroupViewHolder2 is read from that view's Tag_First tag. Progress (type 0) goes through the
 * owner's shared helper on the UI thread. Types 3 and 9 reset the speed text, 4 deletes the task
 * and refreshes, and 1 and 6 redraw the whole list.
 */
package com.cw.gamebox.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.GroupViewHolder2;

public class DownloadStatusReceiver extends BroadcastReceiver {
	final DownloadManageFragment2 owner;

	public DownloadStatusReceiver(DownloadManageFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context ct, Intent it) {
		handleBroadcast(it);

	}

	/**
	 * 处理广播事件.
	 */
	private void handleBroadcast(Intent it) {
		if (it != null) {
			if (it.getAction().equals("com.cw.gamobox.download.Boast.Action")) {
				// A missing extra gives -1, which falls to the default branch and is ignored.
				int statType = it.getIntExtra("Str_DownLoad_Types", -1);

				DownloadBean bean = (DownloadBean) it.getSerializableExtra("Down_load_Bean");
				switch (statType) {
					case 1:
						owner.adapter.notifyDataSetChanged();
						break;
					case 0:
						if (bean != null) {
							// When no visible view carries that URL tag, the progress update is
							// dropped.
							View currentView = owner.listView.findViewWithTag(bean.getFinalUrl());
							if (currentView != null) {
								GroupViewHolder2 holder = (GroupViewHolder2) currentView
										.getTag(R.id.Tag_First);
								// Progress is applied only when the holder exists and the bean is
								// not marked interrupted.
								if (holder != null && !bean.isInterrupted()) {
									// The single owner.helper instance is reused: its fields are
									// overwritten and then it is queued with runOnUiThread.
									owner.helper.setDownloadBean(bean);
									owner.helper.setTask(holder);
									owner.getActivity().runOnUiThread(owner.helper);
								}
							}
						}
						break;
					case 3:
						Log.i("", "接收到暂停消息了");
						if (bean != null) {
							View currentView = owner.listView.findViewWithTag(bean.getFinalUrl());
							if (currentView != null) {
								GroupViewHolder2 holder = (GroupViewHolder2) currentView
										.getTag(R.id.Tag_First);
								if (holder != null) {
									Log.i("", "速度置零开始了");
									owner.adapter.resetSpeedText(holder);
								}
							}
						}
						break;
					case 9:
						if (bean != null) {
							View currentView = owner.listView.findViewWithTag(bean.getFinalUrl());
							if (currentView != null) {
								GroupViewHolder2 holder = (GroupViewHolder2) currentView
										.getTag(R.id.Tag_First);
								if (holder != null) {
									Log.i("", "速度置零开始了");
									owner.adapter.resetSpeedText(holder);
								}
							}
						}
						break;
					case 4:
						owner.adapter.deleteDownloadTask(bean);
						owner.refreshList();
						break;
					case 6:
						// Type 6 makes the list visible and hides the empty layout before
						// redrawing, even when the list was showing as empty.
						owner.emptyLayout.setVisibility(View.INVISIBLE);
						owner.listView.setVisibility(View.VISIBLE);

						owner.adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}
	}
}
