/*
 * Appends timestamped log lines to a single text file on external storage. The four public methods
 * differ only in the level letter they pass to write. Calls from any thread are serialised by the
 * synchronized write, so lines from concurrent callers never interleave within a line.
 */
package cn.mibetia.common.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件（Common.debugToFile 打开时由 LogUtil 调用）
 */
public class WriteLog {
	/** 日志文件：外部存储根目录下 mibetia/log.txt */
	private static final String LOG_DIR = "/mibetia";
	private static final String LOG_FILE = "log.txt";

	public static void d(String tag, String msg) {
		write("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		write("E", tag, msg);
	}

	public static void i(String tag, String msg) {
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		write("W", tag, msg);
	}

	/**
	 * 追加一行：时间 级别/标签: 内容。外部存储不可用时不写。
	 */
	private static synchronized void write(String level, String tag, String msg) {
		// When storage is absent or not writable, the line is dropped without any error.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
		FileWriter writer = null;
		try {
			// The second argument opens the file for appending, so earlier lines are kept and the
			// file only grows here.
			writer = new FileWriter(new File(dir, LOG_FILE), true);
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
