package com.cw.gamebox.push;

import android.content.Context;
import android.content.Intent;

/**
 * 开启推送轮询：与开机广播走同一条路，交给 BootCompletedReceiver
 * (未运行时启动 PushService，并设置半小时一次的闹钟)。
 */
public class PushRegistrar {
	private static final String ACTION_REGISTER = "com.cw.gamebox.push.action.REGISTER";
	private Context context;

	public PushRegistrar(Context context) {
		this.context = context;
	}

	/**
	 * The broadcast is explicit (to BootCompletedReceiver), so it reaches only this app.
	 */
	public void register(Context sender) {
		Intent intent = new Intent(context, BootCompletedReceiver.class);
		intent.setAction(ACTION_REGISTER);
		sender.sendBroadcast(intent);
	}
}
