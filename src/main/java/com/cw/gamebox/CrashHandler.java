/*
 * Takes over exceptions that no thread catches. It records the app version and the fields of
 * Build, writes them with the stack trace to a timestamped file on external storage, sends the
 * trace to the server, and then passes the crash on to the handler that was installed before it.
 * init must run first, because it stores the context used for package info and the upload, and it
 * chains this handler in front of the previous default one. The single shared instance keeps its
 * device info map across calls.
 */
package com.cw.gamebox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.cw.gamebox.account.PacketConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly. The constructor is private, so getInstance is the only way to reach it.
	 */
	private static CrashHandler instance = new CrashHandler();

	Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Map deviceInfo = new HashMap();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Call once: a second call would store this handler itself as defaultHandler.
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, and then the crash goes
		// straight to the previous handler.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The three-second pause gives the CrashHandlerThread and the upload started in
				// handleException time to run before the previous handler is called.
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				Log.e("GBCrashHandler", "error : ", e);
			}

			defaultHandler.uncaughtException(thread, ex);
		}

	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// The thread starts first; collection and the file write then run on the crashing thread.
		new CrashHandlerThread(this).start();

		collectDeviceInfo(context);

		saveCrashLog(ex);
		return true;
	}

	/**
	 * Fills deviceInfo with versionName, versionCode and each Build field that can be read with a
	 * null receiver, all as strings keyed by name. Later calls overwrite the same keys.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is recorded as the text "null".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GBCrashHandler", "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// A field whose value is null makes toString throw; the catch logs it and moves on
				// to the next field.
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d("GBCrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("GBCrashHandler", "an error occured when collect crash info", e);
			}

		}
	}

	/**
	 * Writes one key=value line per deviceInfo entry, in HashMap order, then the stack trace. It
	 * returns the file name, or null when writing threw; when storage is not mounted nothing is
	 * written but the name is still returned.
	 */
	private String saveCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		Iterator iterator = deviceInfo.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		pw.close();
		String result = writer.toString();
		// The upload carries the stack trace alone; the device lines go only into the file.
		uploadCrashLog(result);
		sb.append(result);
		String fileName = null;
		try {
			long timestamp = System.currentTimeMillis();
			String time = this.dateFormat.format(new Date());

			// The name has the form crash-yyyy-MM-dd-HH-mm-ss-<milliseconds>.log, and the
			// millisecond count keeps two crashes within the same second apart.
			fileName = "crash-" + time + "-" + timestamp + ".log";

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/yiwan/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			Log.e("GBCrashHandler", "an error occured while writing file...", e);
			fileName = null;
		}
		return fileName;
	}

	/**
	 * Sends the trace under the parameter name text with request code CODE_110023; the reply
	 * handler ignores the answer.
	 */
	private void uploadCrashLog(String log) {
		Map params = new HashMap();
		params.put("text", log);
		new CrashUploadRequest(this, context, PacketConfig.CODE_110023, params);
	}
}
