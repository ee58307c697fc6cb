/*
 * Sends and receives one broadcast that signals a finished install or removal. sendPackageFinished
 * broadcasts it, and an instance registered on an Activity calls onPackageFinished when it
 * arrives.
 */
package com.cw.gamebox.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** 安装添加、移除通知广播
 */
public abstract class PackageFinishReceiver extends BroadcastReceiver {
	private Activity activity;

	/**
	 * The broadcast carries no extras, so receivers learn only that an install or removal
	 * finished.
	 */
	public static void sendPackageFinished(Context context){
		Intent intent = new Intent();
		intent.setAction("ewan.intent.action.PACKAGE_ADDED_OR_REMOVED_FINISH");
		context.sendBroadcast(intent);
	}
	
	public PackageFinishReceiver(Activity activity) {
		this.activity=activity;
	}
	
	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ewan.intent.action.PACKAGE_ADDED_OR_REMOVED_FINISH");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, intentFilter);
		}
	}	

	/**
	 * Unguarded: calling this without a matching register makes unregisterReceiver throw
	 * IllegalArgumentException.
	 */
	public void unregister(){
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// The action is checked again because only this action should reach onPackageFinished.
		if ("ewan.intent.action.PACKAGE_ADDED_OR_REMOVED_FINISH".equals(action)) {
			onPackageFinished();
		}
	}
	public abstract void onPackageFinished();
}
