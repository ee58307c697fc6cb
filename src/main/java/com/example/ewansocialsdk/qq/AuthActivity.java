/*
 * Obtains a QQ login session. onCreate restores any saved token through TencentSessionStore and,
 * if it is still valid, reports the Tencent object to the static callback and finishes with
 * RESULT_OK. Otherwise it starts tencent.login, whose AuthListener saves the new session and
 * reports it. onActivityResult must forward to tencent, or the login result never reaches the
 * listener.
 */
package com.example.ewansocialsdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.tauth.Tencent;

/**
 * 授权Activity
 * 
 */
public class AuthActivity extends Activity {

	Tencent tencent;

	private String appId;

	private String scope;
	static ExtendedCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Translucent);
		super.onCreate(savedInstanceState);
		setContentView(new TextView(this));

		final Intent intent = getIntent();
		appId = intent.getStringExtra("appid");
		scope = intent.getStringExtra("scope");
		tencent = TencentSessionStore.restoreSession(this, appId);

		if (tencent.isSessionValid()) {
			if (callback != null) {
				callback.onResult("", tencent);
			}
			setResult(RESULT_OK);
			finish();
		} else {
			login();
		}
	}

	private void login() {
		tencent.login(this, scope, new AuthListener(this));
	}

	@Override
	protected void onDestroy() {
		callback = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		tencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
