/*
 * Handles the reply to the phone-binding code submission. A parsed reply dismisses the loading
 * dialog and passes the phone number captured at construction to onBindingSuccess. A status
 * callback logs the message and toasts it only when isSuccess is true.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class BindingPhoneCodeCallback extends ResponseHandler {

	// 允许异步回调时访问Activity实例
	final BindingPhoneActivity activity;
	private final String phone;

	BindingPhoneCodeCallback(BindingPhoneActivity activity, Context context,
			Object[] args, Map<String, String> params, String phone) {
		super(context, args, params);
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
		cancelLoading();
		activity.onBindingSuccess(phone);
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
	 * A dialog that exists but is not showing is neither cancelled nor set to null, so it stays in
	 * activity.progressDialog.
	 */
	private void cancelLoading() {
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}
}
