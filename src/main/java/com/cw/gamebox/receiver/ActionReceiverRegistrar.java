/*
 * Keeps one dynamically registered receiver for a single broadcast action, which startListening
 * registers and stopListening removes. Subclasses supply onAction. sendAction broadcasts a bare
 * intent with that action. On API 33 and up the receiver is registered as not exported.
 */
package com.cw.gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** 不带参数action广播
 */
public abstract class ActionReceiverRegistrar {
	
	private  Context context;
	/**
	 * Built on the first register and set back to null by unregister, so null means not currently
	 * registered.
	 */
	public  BroadcastReceiver receiver = null;
	
	public ActionReceiverRegistrar(Context context) {
		this.context = context;
	}

	/** 发送广播
	 * @param context context
	 * @param action action
	 */
	public static void sendAction(Context context,String action){
		// The intent carries only the action, with no extras or target package.
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
	
	protected void register(String action) {
		// An existing receiver is reused, so a second register with another action keeps the
		// receiver built for the first action while the filter takes the new one.
		if (receiver == null) {
			receiver = new ActionReceiver(this,action);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public void startListening(String action) {
		register(action);
	}

	public void stopListening() {
		unregister();
	}

	protected void unregister() {
		// The null guard makes repeated stopListening calls harmless.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	public abstract void onAction();
}
