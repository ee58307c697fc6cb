/*
 * Tracks whether the app is in the foreground and reports each change to the server. Activities
 * call scheduleForegroundReport or scheduleBackgroundReport, and each posts a runnable that runs
 * 500 ms later. The runnable checks isUserAway, which is true when the app's process is on top and
 * the screen is not locked, and then calls reportForegroundChange. That method sends a report only
 * when the stored flag differs, and the static flag is read and written under the class lock.
 */
package com.cw.gamebox.ui.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.PacketConfig;
import cn.mibetia.common.utility.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面前后台监听工具
 * 
 */
public class ForegroundMonitor {

	// 前台状态判断
	private static boolean foreground = false;
	// 在主线程调度前后台切换通知
	private static Handler handler = new Handler();

	// 获取是否在前台
	public synchronized static boolean isForeground() {
		return ForegroundMonitor.foreground;
	}

	// 更新是否在前台
	public synchronized static void setForeground(boolean isForeground) {
		ForegroundMonitor.foreground = isForeground;
		LogUtil.i("BaseActivity", isForeground ? "打开" : "关闭");
	}

	// 报告界面前后台切换
	static synchronized void reportForegroundChange(Context context,
			boolean isForeground, String pageId) {
		// 如果和当前状态不一致，执行上报
		if (ForegroundMonitor.isForeground() != isForeground) {
			// If the init state is not 1, the flag is left unchanged, so the same change is tried
			// again on the next scheduled check.
			if (GameBoxApplication.getInstance().getInitState() != 1) {
				// 没有初始化完毕不执行
				return;
			}
			// 更新界面前后台状态
			ForegroundMonitor.setForeground(isForeground);
			Map<String, String> params = new HashMap<String, String>();
			// type is 1 for entering and 2 for leaving the foreground, and position carries the
			// page id captured when the report was scheduled.
			params.put("type", isForeground ? "1" : "2");
			params.put("position", pageId);
			// 发起后台调用
			new ForegroundReportRequest(context, PacketConfig.CODE_110025,
					params);
		}
	}

	// 调度界面前后台切换状态报告
	public static void scheduleForegroundReport(String pageId) {
		// The delay lets a move between two of the app's own activities settle. After the old
		// activity's onStop and the new one's onStart, both runnables find the app still on top.
		// The off runnable then does nothing, and the on runnable finds the flag already true and
		// sends nothing.
		handler.postDelayed(new ForegroundOnRunnable(pageId), 500);
	}

	// 调度界面前后台切换状态报告
	public static void scheduleBackgroundReport(String pageId) {
		handler.postDelayed(new ForegroundOffRunnable(pageId), 500);
	}

	static boolean isUserAway(Context context) {
		// 如果落在了前台，并且没有被锁屏，那么算作返回前台
		LogUtil.i("BaseActivity", "isTopAPP" + isAppOnTop(context));
		LogUtil.i("BaseActivity", "isLockScreen" + isScreenLocked(context));
		return isAppOnTop(context) && !isScreenLocked(context);
	}

	/**
	 * * 判断是否处于锁屏状态*/
	 
	public static boolean isScreenLocked(Context context) {
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager manager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Locked means keyguard input restriction or the screen being off; below SDK 14 only the
		// screen-off test is used.
		boolean result = mKeyguardManager.inKeyguardRestrictedInputMode()
				|| !manager.isScreenOn();
		if (Build.VERSION.SDK_INT < 14) {
			result = !manager.isScreenOn();
		}
		return result;
	}

	/*** 判断当前应用程序处于前台*/
	public static boolean isAppOnTop(Context context) {
		if (context == null) {
			return false;
		}
		String contextPkgStr = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// From SDK 21 the hidden processState field is read by reflection, and any reflection
		// failure yields false.
		if (Build.VERSION.SDK_INT > 20) { // android 5.0以上判断是否在前台
			Field processStateField = null;
			try {
				processStateField = ActivityManager.RunningAppProcessInfo.class
						.getDeclaredField("processState");
			} catch (Exception e) {
				return false;
			}
			List<RunningAppProcessInfo> processes = am
					.getRunningAppProcesses();
			if (processes == null || processes.isEmpty()) {
				return false;
			}
			RunningAppProcessInfo currentRunningInfo = null;
			// Picks the first foreground-importance process in state 2, then matches its process
			// name against this package; no match falls through to false.
			for (RunningAppProcessInfo appProcess : processes) {
				if (appProcess != null
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					try {
						int state = processStateField.getInt(appProcess);
						if (state == 2) { // PROCESS_STATE_TOP
							currentRunningInfo = appProcess;
							break;
						}
					} catch (Exception e) {
						return false;
					}
				}
			}
			if (currentRunningInfo != null) {
				if (currentRunningInfo != null
						&& contextPkgStr.equals(currentRunningInfo.processName)) {
					return true;
				} 
			}
		} else {
			// On older releases the package of the single top task's top activity is compared
			// instead.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
					.getRunningTasks(1);
			if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
				ComponentName componentName = runningTaskInfos.get(0).topActivity;
				if (componentName != null
						&& contextPkgStr.equals(componentName.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}


}
