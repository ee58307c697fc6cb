/*
 * Main-thread runnable posted by QqPlatform.notifyError; it hands the error text from the share
 * SDK to the callback's onMessage, the callback having been checked non-null before posting.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class PlatformResultNotifier implements Runnable {

	final QqPlatform platform;
	private final ExtendedCallback callback;
	private final String errorMsg;

	PlatformResultNotifier(QqPlatform platform,
			ExtendedCallback callback, String errorMsg) {
		this.platform = platform;
		this.callback = callback;
		this.errorMsg = errorMsg;
	}

	@Override
	public void run() {
		callback.onMessage(errorMsg);
	}
}
