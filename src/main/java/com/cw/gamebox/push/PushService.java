/*
 * Runs the push poll in the background: onCreate registers a PushPollTask, and each start, usually
 * from BootCompletedReceiver's alarm, checks the push setting, the network and a 25-minute gap
 * before asking for a message. PushRequestTask turns the reply into a Message2 and calls
 * buildNotification, which prepares the notification and tap intent and hands them to
 * postNotification. The static flags tell BootCompletedReceiver whether to start the service
 * again.
 */
package com.cw.gamebox.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.Message2;
import com.cw.gamebox.receiver.ConfigBroadcastRegistrar;
import com.cw.gamebox.ui.PushActivity;

import java.util.Calendar;

import com.cw.gamebox.http.HttpHelper;

public class PushService extends Service {
	public static boolean running = false;
	/**
	 * Set when a start finds no network and cleared when a poll goes ahead, so an offline start
	 * also lets BootCompletedReceiver restart the service.
	 */
	public static boolean networkDown = false;
	private static int startCount = 0;
    private ConfigBroadcastRegistrar poller;
	private PendingIntent contentIntent = null;
	/**
	 * Serves as both the notify id and the PendingIntent request code; it starts at 1000 and rises
	 * by one per shown notification.
	 */
	private int notificationId = 1000;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	/**
	 * Reloaded from GameBoxApplication.getLastSyncTime on each start and post, so the stored
	 * value, not this field, decides duplicates.
	 */
	private long lastMessageId = 0;
	private long lastPollTime = 0;

	@Override
	public void onCreate() {
		running = true;
		LogUtil.d("PushService", "推送服务启动了");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        poller = new PushPollTask(this, this);
        poller.startListening();
		super.onCreate();
	}

    public void requestPushInfo() {
        new PushRequestTask(this, this, PacketConfig.CODE_110010, null);
    }

	public void postNotification(Message2 pushinfo) {
        if (notification == null || contentIntent == null) {
            LogUtil.d("PushService", "推送失败");
            return;
        }

		// Example: with stored id 42, a message with id 42 is skipped, while id 43 is shown under
		// notify id 1000, 43 is stored and the next id is 1001.
		lastMessageId = GameBoxApplication.getLastSyncTime();
        boolean isShow = (notificationManager != null && lastMessageId != pushinfo.getMsgId());
        if (isShow) {
            LogUtil.d("PushService", "推送成功" + notificationId);
            // 更新最后一个消息id
            lastMessageId = pushinfo.getMsgId();
            GameBoxApplication.setLastSyncTime(pushinfo.getMsgId());
            notificationManager.notify(notificationId, notification);
            notificationId++;
        }
	}

	public void buildNotification(Message2 pushinfo, String str) {
        // An id of 0 means no message, so nothing is built or shown.
        if (pushinfo.getMsgId() == 0) {
            LogUtil.d("PushService", "消息为空");
            return;
        }

		notification = null;
		notification = new Notification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notification.icon = R.drawable.ic_launcher_notification_lollipop;
		}else {
			notification.icon = R.drawable.ic_launcher;// 图标
		}
		notification.tickerText = pushinfo.getTitle();// 标题
		notification.defaults = Notification.DEFAULT_ALL;// 设置全部默认的声音提示震动
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 闪光灯
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 自动消失

		// contentIntent就是通知内容要跳转到页面的意图
		contentIntent = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("pushinfokey", pushinfo);
		intent.putExtra("pushregioncodekey", str);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, PushActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The request code is the notification id, so FLAG_CANCEL_CURRENT only replaces an intent
		// with the same id and earlier notifications keep their tap targets.
		contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT); // 设置通知包括通知的文字信息跳转
		
		/**
		 * setLatestEventInfo()方法可以封住
		 * 通知的提示信息，包括：
		 * 1、Context--上下文与应用程序环境
		 * 2、contentTitle--消息通知的标题
		 * 3、contentText--消息通知的文本
		 * 4、contentIntent--消息通知的Intent
		 */
		notification.setLatestEventInfo(this, pushinfo.getTitle(), pushinfo.getContent(), contentIntent);
		LogUtil.d("PushService", "准备完毕");
		// postNotification uses the same notificationId that was just used as the request code, so
		// the notification and its tap intent share an id.
		postNotification(pushinfo);
	}

	/**
	 * 这个方法是我们实现的,因为这是个抽象类 必须要实现的方法 因为这里我们提供的不是一个Client/Server
	 * 的这样一个服务,所以可以直接返回一个null
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Calendar calendar = Calendar.getInstance();

		LogUtil.d("PushService", "闹钟推送服务启动了 !" + startCount++);
		lastMessageId = GameBoxApplication.getLastSyncTime();
		LogUtil.d("PushService", "闹钟推送服务启动了onStartCommand----------" + calendar.get(Calendar.MINUTE) + "  上一个推送id:" + lastMessageId);
		if (GameBoxApplication.isPushEnabled()) {
			int networkType = HttpHelper.getNetworkType(this);
			if (networkType == 0) {
				LogUtil.d("PushService", "没有网络");
				networkDown = true;
			} else {
				// 距上次轮询至少25分钟
				if (System.currentTimeMillis() - lastPollTime >= 25 * 60 * 1000) {
					// The mark is set before the init-state check, so lastPollTime starting at 0
					// lets the first online start through, and a start with any state other than 1
					// or -1 still waits 25 minutes: with a mark at minute 0, a start at minute 20
					// logs too short and one at minute 30 polls.
					lastPollTime = System.currentTimeMillis();
					networkDown = false;
					LogUtil.d("PushService", "开始轮询");
                    // State 1 asks for push info at once through the poller; state -1 calls
                    // requestRegion(1) instead.
                    if (GameBoxApplication.getInstance().getInitState() == 1) {
                        poller.onInitialized();
                    }else if (GameBoxApplication.getInstance().getInitState() == -1) {
                        GameBoxApplication.getInstance().requestRegion(1);
                    }
                } else {
                    LogUtil.d("PushService", "间隔太短");
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Clearing running lets BootCompletedReceiver start the service again, and the poller is
		// unregistered before the service goes.
		running = false;
		// 关闭提醒
        poller.stopListening();
		LogUtil.d("推送服务", "推送服务退出了");
		super.onDestroy();
	}
}
