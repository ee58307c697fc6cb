/*
 * Handles the password reset reply. A parsed reply dismisses the progress dialog, toasts that the
 * password was set and the user should log in again, and finishes the activity. A status callback
 * dismisses the dialog, logs, and toasts the returned text when isSuccess is true or the
 * network-error string when it is false.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ResetPasswordCallback2 extends ResponseHandler {

	// 允许异步回调时访问Activity实例
	final FindPasswordActivity activity;

	ResetPasswordCallback2(FindPasswordActivity activity, Context context,
			Object[] args, Map<String, String> params) {
		super(context, args, params);
		this.activity = activity;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
		cancelLoading();
		// 提示重置密码成功
		GameBoxApplication.showToast("设置密码成功，请重新登录");
		activity.finishActivity();
	}

	@Override
	public void onStatus(boolean isSuccess, String bootstrapId) {
		cancelLoading();
		LogUtil.e("FindPasswordActivity", bootstrapId);
		if (isSuccess) {
			// 提示错误
			GameBoxApplication.showToast(bootstrapId);
		} else {
			GameBoxApplication
					.showToast(R.string.string_network_error);
		}
	}

	private void cancelLoading() {
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}
}
