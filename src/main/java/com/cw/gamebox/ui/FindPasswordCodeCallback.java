/*
 * Handles the reply to a verification-code request on the find-password screen. A parsed reply
 * dismisses the shared progress dialog, hands the stored VerifyCodeType to
 * onForgotPasswordRequested and toasts success. A status callback dismisses the dialog, logs, and
 * toasts either the returned message when isSuccess is true or the fixed code-failure string when
 * it is false.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class FindPasswordCodeCallback extends ResponseHandler {

	// 允许异步回调时访问Activity实例
	final FindPasswordActivity activity;
	private final VerifyCodeType codeInfo;

	FindPasswordCodeCallback(FindPasswordActivity activity, Context context,
			Object[] args, Map<String, String> params, VerifyCodeType codeInfo) {
		super(context, args, params);
		this.activity = activity;
		this.codeInfo = codeInfo;
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
		cancelLoading();
		activity.onForgotPasswordRequested(codeInfo);
		GameBoxApplication
				.showToast(R.string.string_get_verification_code_success);
	}

	@Override
	public void onStatus(boolean isSuccess, String bootstrapId) {
		cancelLoading();
		LogUtil.e("FindPasswordActivity", bootstrapId);
		if (isSuccess) {
			// 提示服务器返回的错误
			GameBoxApplication.showToast(bootstrapId);
		} else {
			// 提示获取验证码失败
			GameBoxApplication
					.showToast(R.string.string_get_verification_code_failue);
		}
	}

	/**
	 * Both callbacks call this, so the dialog is gone on every outcome, and nulling the field
	 * keeps later null checks accurate.
	 */
	private void cancelLoading() {
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}
}
