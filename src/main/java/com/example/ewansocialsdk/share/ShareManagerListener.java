/*
 * DialogListener created by ShareManager's constructor; it only keeps a reference to that manager.
 */
package com.example.ewansocialsdk.share;

import com.example.ewansocialsdk.listener.DialogListener;

class ShareManagerListener implements DialogListener {

	final ShareManager manager;

	ShareManagerListener(ShareManager paramShareManager) {
		manager = paramShareManager;
	}

}
