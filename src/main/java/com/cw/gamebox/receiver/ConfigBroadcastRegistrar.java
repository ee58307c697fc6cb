/*
 * Listens for the "ewan.action.initialization" and "ewan.action.configuration" broadcasts with one
 * ConfigReceiver. That receiver reports success or failure through the four abstract callbacks.
 * startListening registers the receiver and stopListening removes it.
 */
package com.cw.gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ConfigBroadcastRegistrar {
	private  Context context;
	public  BroadcastReceiver receiver = null;

	public ConfigBroadcastRegistrar(Context context) {
		this.context = context;
	}

	protected void register() {
		if (receiver == null) {
			// One receiver serves both actions and is reused across register calls until
			// unregister clears it.
			receiver = new ConfigReceiver(this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("ewan.action.initialization");
		filter.addAction("ewan.action.configuration");
		// From API 33 the receiver is not exported, so it gets only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void startListening() {
		register();
	}

	public void stopListening() {
		unregister();
	}

	protected void unregister() {
		// Guarded, so unregistering when not registered does nothing.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public abstract void onInitialized();

	public abstract void onInitFailed();

	public abstract void onConfigured();

	public abstract void onConfigFailed();
}
