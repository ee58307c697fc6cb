/*
 * Broadcast receiver bound to a single action; it calls its owner's onAction when an intent with
 * that action arrives.
 */
package com.cw.gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 只响应注册时指定的action，收到后回调owner.onAction()
 */
class ActionReceiver extends BroadcastReceiver {

	final ActionReceiverRegistrar owner;
	private final String action;

	ActionReceiver(ActionReceiverRegistrar owner, String action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A null action never matches, and intents with any other action are ignored.
		if (action != null && action.equals(intent.getAction())) {
			owner.onAction();
		}
	}
}
