/*
 * Turns the initialization and configuration broadcasts into calls on its owning registrar. It
 * reads the current state from GameBoxApplication rather than from the intent.
 */
package com.cw.gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.GameBoxApplication;

class ConfigReceiver extends BroadcastReceiver {

	final ConfigBroadcastRegistrar owner;

	ConfigReceiver(ConfigBroadcastRegistrar owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("ewan.action.initialization".equals(action)) {
			// The state is read when the broadcast arrives, so it reflects the value at delivery
			// time.
			int initState = GameBoxApplication.getInstance().getInitState();
			// 1 成功，-1 失败
			if (initState == 1) {
				owner.onInitialized();
			} else if (initState == -1) {
				// Any state other than 1 or -1 calls neither callback.
				owner.onInitFailed();
			}
		} else if ("ewan.action.configuration".equals(action)) {
			int configState = GameBoxApplication.getInstance().getConfigState();
			if (configState == 1) {
				owner.onConfigured();
			} else if (configState == -1) {
				owner.onConfigFailed();
			}
		}
	}
}
