/*
 * Receives the QQ login outcome for AuthActivity and finishes that activity in every case. Only
 * onComplete reports to AuthActivity.callback; cancel and error end the flow without calling it.
 */
package com.example.ewansocialsdk.qq;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ授权回调类
 */
class AuthListener implements IUiListener {
	/**
	 * 发起授权的Activity
	 */
	final AuthActivity activity;

	AuthListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.finish();
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		activity.finish();
	}

	@Override
	public void onComplete(Object response) {
		// The response must be a JSONObject; saveSession turns its expires_in text into an
		// absolute expiry before the callback sees the session.
		TencentSessionStore.saveSession(activity, activity.tencent,
				((JSONObject)response).optString("expires_in"));
		if (AuthActivity.callback != null) {
			AuthActivity.callback
					.onResult(response.toString(), activity.tencent);
		}
		activity.finish();
	}
}
