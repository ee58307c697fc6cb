/*
 * Starts PushService and sets a repeating alarm that starts it again about every half hour, but
 * only when the service is not running or its last start found no network; otherwise the broadcast
 * is only logged.
 */
package com.cw.gamebox.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mibetia.common.utility.LogUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("BootCompletedReceiver", "onReceive");
		LogUtil.d("BootCompletedReceiver", intent.getAction());
		if (!PushService.running || PushService.networkDown) {
			LogUtil.d("BootCompletedReceiver", "beginPushService");
			// These are instance fields, so only an alarm stored earlier by this same receiver
			// object is cancelled here.
			if (alarmManager != null && pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}

			// 开启服务
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long systemTime = System.currentTimeMillis();
			context.startService(new Intent(context, PushService.class));

			// 进行唤醒处理
			Intent i = new Intent(context, PushService.class);
			// FLAG_CANCEL_CURRENT cancels a matching pending intent from an earlier run before
			// making this one; the interval 30 * 60 * 1000 is 1,800,000 ms, first due at the time
			// read above.
			pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

			// 半小时执行一次，获取游戏推送信息
			alarmManager.setInexactRepeating(AlarmManager.RTC, systemTime, 30 * 60 * 1000, pendingIntent);
		}
	}

}
