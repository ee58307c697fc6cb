package com.cw.gamebox;

import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user about the crash while CrashHandler saves and uploads the log. The crashed thread
 * may be the main thread, so the toast gets a looper of its own here; the thread ends with the
 * process.
 */
class CrashHandlerThread extends Thread {

	final CrashHandler crashHandler;

	CrashHandlerThread(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(crashHandler.context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
