package com.example.ewansocialsdk.qq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.net.util.LogUtils;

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
		LogUtils.debug("", "shareToQzone   onCancel!!");
		task.activity.notifyCancel(ActionActivity.callback);
		task.activity.finish();
	}

	@Override
	public void onError(UiError uiError) {
		LogUtils.debug("", "shareToQzone   onError!!");
		task.activity.notifyError(ActionActivity.callback, uiError.errorMessage);
		task.activity.finish();

	}

	@Override
	public void onComplete(Object object) {
		LogUtils.debug("", "shareToQzone   onComplete!!");
		task.activity.notifySuccess(ActionActivity.callback, "");
		task.activity.finish();
	}

}
