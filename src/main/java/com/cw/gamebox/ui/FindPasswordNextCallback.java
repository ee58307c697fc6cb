/*
 * Handles the reply to the find-password next request. A parsed reply dismisses the progress
 * dialog and moves the activity to its reset step through showResetStep. A status callback
 * dismisses the dialog, logs the message and toasts it only when isSuccess is true, so a false
 * status leaves the user on the current step with no toast.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class FindPasswordNextCallback extends ResponseHandler {

	// 允许异步回调时访问Activity实例
	final FindPasswordActivity activity;

	FindPasswordNextCallback(FindPasswordActivity activity, Context context,
			Object[] args, Map<String, String> params) {
		super(context, args, params);
		this.activity = activity;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
		cancelLoading();
		activity.showResetStep();
	}

	@Override
	public void onStatus(boolean isSuccess, String bootstrapId) {
		cancelLoading();
		LogUtil.e("FindPasswordActivity", bootstrapId);
		if (isSuccess) {
			// 提示错误
			GameBoxApplication.showToast(bootstrapId);
		}
	}

	private void cancelLoading() {
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}
}
