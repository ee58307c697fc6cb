/*
 * Hosts a Qzone share in a translucent activity whose only content is an empty TextView. onCreate
 * reads the app id and share bundle from the launching intent, builds a Tencent instance and
 * starts a QzoneShareTask on a new thread. That task's QzoneShareListener reports the outcome
 * through notifySuccess, notifyError or notifyCancel, which hop to the UI thread, and then
 * finishes the activity. The static callback is the channel back to the caller and is cleared in
 * onDestroy.
 */
package com.example.ewansocialsdk.qq;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.tauth.Tencent;

/**
 * 第三方SDK方法Activity容器
 */
public class ActionActivity extends Activity {

	/**
	 * QQ 回调接口
	 */
	static ExtendedCallback callback;
	/**
	 * 腾讯提供的API
	 */
	Tencent tencent;
	/**
	 * 开发者注册的ID
	 */
	private String appId;
	/**
	 * 分享数据
	 */
	Bundle params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is created translucent.
		setTheme(android.R.style.Theme_Translucent);
		super.onCreate(savedInstanceState);
		setContentView(new TextView(this));
		appId = getIntent().getStringExtra("appid");
		params = getIntent().getBundleExtra("params");
		tencent = Tencent.createInstance(appId, this);
		// tencent and params are assigned before Thread.start, so the task thread sees both.
		new Thread(new QzoneShareTask(ActionActivity.this)).start();
	}

	@Override
	protected void onDestroy() {
		// Notifiers already queued by runOnUiThread keep their own callback reference, so clearing
		// the static here does not drop a result posted just before finish.
		callback = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the activity; held-key repeats fall through to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	final void notifySuccess(ExtendedCallback callback, String response) {
		if (callback != null) {
			runOnUiThread(new SuccessNotifier(
					ActionActivity.this, callback, response));
		}
	}

	final void notifyError(ExtendedCallback callback, String errorMsg) {
		if (callback != null) {
			runOnUiThread(new ResultNotifier(ActionActivity.this,
					callback, errorMsg));
		}
	}

	final void notifyCancel(ExtendedCallback callback) {
		if (callback != null) {
			runOnUiThread(new CancelNotifier(ActionActivity.this, callback));
		}
	}
}
