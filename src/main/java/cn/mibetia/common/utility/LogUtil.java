/*
 * Wraps android.util.Log: each level writes to Logcat when ENABLE is set and to WriteLog when
 * Common.debugToFile is set, and the two checks are independent.
 */
package cn.mibetia.common.utility;

import android.util.Log;

public class LogUtil {
  /**
   * Copied from Common.debug once, when the class loads, so later changes to Common.debug have no
   * effect. debugToFile, by contrast, is read on every call.
   */
  public static boolean ENABLE = Common.debug;

  public static void d(String tag, String msg) {
    if (ENABLE) {
      Log.d(tag, msg);
    }
    if (Common.debugToFile) {
    	WriteLog.d(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (ENABLE) {
      Log.e(tag, msg);
    }
    if (Common.debugToFile) {
    	WriteLog.e(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (ENABLE) {
      Log.i(tag, msg);
    }
    if (Common.debugToFile) {
    	WriteLog.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (ENABLE) {
      Log.w(tag, msg);
    }
    if (Common.debugToFile) {
    	WriteLog.w(tag, msg);
    }
  }
}
