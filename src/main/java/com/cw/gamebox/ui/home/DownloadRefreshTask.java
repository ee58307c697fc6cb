/*
 * A reusable Runnable that pushes one download's progress into one row holder through the owner's
 * adapter. The caller sets the holder and bean first, then queues the task on the UI thread.
 */
package com.cw.gamebox.ui.home;

import com.cw.download.manager.DownloadBean;
import com.cw.gamebox.adapter.GroupViewHolder2;

class DownloadRefreshTask implements Runnable {
	final DownloadManageFragment2 owner;
	GroupViewHolder2 task = null;
	DownloadBean downloadBean = null;

	DownloadRefreshTask(DownloadManageFragment2 owner) {
		this.owner = owner;
	}

	/**
	 * 设置任务.
	 * 
	 * @param task
	 *            the new task
	 */
	public void setTask(GroupViewHolder2 task) {
		this.task = task;
	}

	/**
	 * 设置下载要更新的bean.
	 * 
	 * @param downloadBean
	 *            the new download bean
	 */
	public void setDownloadBean(DownloadBean downloadBean) {
		this.downloadBean = downloadBean;
	}

	@Override
	public void run() {
		// Reads task and downloadBean when it runs, so values set again before then replace the
		// earlier ones.
		owner.adapter.updateDownloadProgress(task, downloadBean);
	}
}
