/*
 * Reposts the HTTP library's worker-thread callbacks onto the main looper, so subclasses can touch
 * views in onError and onResponse.
 */
package com.cw.gamebox.http;

import android.os.Handler;
import android.os.Looper;

import cn.mibetia.common.httpcore.IHttpListener;

/** AsyncHttpTask 的监听：把工作线程上的结果转到主线程的 onError / onResponse */
public abstract class BaseResponseHandler implements IHttpListener {

	/**
	 * One static Handler on the main looper serves every instance.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public abstract void onError(int errorCode, Exception e);

	public abstract void onResponse(String result, Object object);

	@Override
	public void onException(final int errorCode, final Exception e) {
		// The call is always posted rather than run directly, so it runs later even when the
		// caller is already on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onError(errorCode, e);
			}
		});
	}

	@Override
	public void onComplete(final String jsonStr, final Object object) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onResponse(jsonStr, object);
			}
		});
	}
}
