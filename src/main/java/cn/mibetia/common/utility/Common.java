/*
 * Global switches read by LogUtil for console and file logging.
 */
package cn.mibetia.common.utility;

/**
 * 全局调试开关
 */
public class Common {
	public static boolean debug = false;
	public static boolean debugToFile = false;
}
