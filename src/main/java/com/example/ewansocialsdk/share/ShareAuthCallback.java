/*
 * Receives the result of ShareManager.init's server request. Success marks the manager as
 * initialised and starts ShareImageLoader on a new thread; errors are ignored, so shared stays
 * false as init left it.
 */
package com.example.ewansocialsdk.share;

import android.content.Context;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;

class ShareAuthCallback implements StatusListener {

	final ShareManager manager;
	private final Context context;

	ShareAuthCallback(ShareManager paramShareManager, Context paramContext) {
		manager = paramShareManager;
		context = paramContext;
	}

	@Override
	public void onResult(StatusHolder paramStatusHolder) {
		manager.shared = true;

		new ShareImageLoader(this, context).start();
	}

	@Override
	public void onError(final int errorCode, final String errorMsg) {
	}

}
