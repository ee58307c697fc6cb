/*
 * Listener for command results, text messages and a completion signal.
 */
package com.example.ewansocialsdk.callback;

/** 扩展回调接口 */
public abstract interface ExtendedCallback {
	public abstract void onResult(String command, Object result);

	public abstract void onMessage(String message);

	public abstract void onDone();
}
