/*
 * Handles the reply to a cancel request on the phone-binding screen. Both callbacks first dismiss
 * the activity's shared progress dialog. A parsed reply sends the activity back to its binding
 * step, while a status callback logs the message and toasts it only when isSuccess is true.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class BindingPhoneCancelCallback extends ResponseHandler {

	// 允许异步回调时访问Activity实例
	final BindingPhoneActivity activity;

	BindingPhoneCancelCallback(BindingPhoneActivity activity, Context context,
			Object[] args, Map<String, String> params) {
		super(context, args, params);
		this.activity = activity;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
		cancelLoading();
		activity.backToBindingStep();
	}

	@Override
	public void onStatus(boolean isSuccess, String bootstrapId) {
		cancelLoading();
		LogUtil.e("BindingPhoneActivity", bootstrapId);
		if (isSuccess) {
			// 提示错误
			GameBoxApplication.showToast(bootstrapId);
		}
	}

	/**
	 * Cancels and clears the dialog so a later request can create a fresh one, and the null check
	 * makes a second call harmless.
	 */
	private void cancelLoading() {
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}
}
