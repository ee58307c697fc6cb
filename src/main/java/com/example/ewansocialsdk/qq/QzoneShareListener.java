/*
 * Reports an ActionActivity share outcome to ActionActivity's static callback through the
 * activity's notify methods, then finishes the activity in every case. Success carries an empty
 * response and errors carry the SDK message.
 */
package com.example.ewansocialsdk.qq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.mibetia.common.utility.LogUtil;

/**
 * QQ　分享监听
 * 
 */
class QzoneShareListener implements IUiListener {

	final QzoneShareTask task;

	QzoneShareListener(QzoneShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel() {
		LogUtil.d("", "shareToQzone   onCancel!!");
		// The callback is read here, before finish leads to onDestroy clearing the static field.
		task.activity.notifyCancel(ActionActivity.callback);
		task.activity.finish();
	}

	@Override
	public void onError(UiError uiError) {
		LogUtil.d("", "shareToQzone   onError!!");
		task.activity.notifyError(ActionActivity.callback, uiError.errorMessage);
		task.activity.finish();

	}

	@Override
	public void onComplete(Object object) {
		LogUtil.d("", "shareToQzone   onComplete!!");
		task.activity.notifySuccess(ActionActivity.callback, "");
		task.activity.finish();
	}

}
