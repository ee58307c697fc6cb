/*
 * Runnable started on a new thread by ActionActivity.onCreate; it submits the activity's share
 * bundle through its Tencent instance with a QzoneShareListener.
 */
package com.example.ewansocialsdk.qq;

/**
 * QQ Ｚone分享任务
 * 
 */
class QzoneShareTask implements Runnable {
	/**
	 * 发起分享的Activity
	 */
	final ActionActivity activity;

	QzoneShareTask(ActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.tencent.shareToQzone(activity, activity.params,
				new QzoneShareListener(this));
	}
}
