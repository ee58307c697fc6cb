/*
 * Main-thread runnable posted by QqPlatform.notifyCancel; it reports a cancelled share by calling
 * onDone on a callback already checked to be non-null.
 */
package com.example.ewansocialsdk.qq;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class PlatformCancelNotifier implements Runnable {

	final QqPlatform platform;
	private final ExtendedCallback callback;

	PlatformCancelNotifier(QqPlatform platform,
			ExtendedCallback callback) {
		this.platform = platform;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onDone();
	}
}
