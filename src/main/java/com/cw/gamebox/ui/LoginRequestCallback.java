/*
 * Handles the login response. Both paths first cancel the progress dialog. A JSON result records
 * the entered account and password in GameBoxApplication, then passes the parsed UserInfo to
 * handleLoginResult. Any status logs the message, clears the login session, and toasts the server
 * message when flag is true or the network error string otherwise.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class LoginRequestCallback extends ResponseHandler {
	final LoginActivity loginActivity;
	private final String account;
	private final String password;

	LoginRequestCallback(LoginActivity loginActivity, Context context, Object[] tag, Map<String, String> params, String account, String password) {
		super(context, tag, params);
		this.loginActivity = loginActivity;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		cancelRequest();
		if (json != null) {
			UserInfo userInfo = new UserInfo(json);
			GameBoxApplication.setLoginName(account);
			GameBoxApplication.setUserName(password);
			loginActivity.handleLoginResult(userInfo);
		} else {
			// With flag false the user sees the network-error toast; this text reaches only the
			// log.
			onStatus(false, "response为空");
			GameBoxApplication.clearLoginSession();
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		cancelRequest();
		LogUtil.e("LoginActivity", message);
		GameBoxApplication.clearLoginSession();
		if (flag) {
			GameBoxApplication.showToast(message);
		} else {
			GameBoxApplication.showToast(R.string.string_network_error);
		}
	}

	private void cancelRequest() {
		if (loginActivity.progressDialog != null) {
			loginActivity.progressDialog.cancel();
			loginActivity.progressDialog = null;
		}
	}
}
