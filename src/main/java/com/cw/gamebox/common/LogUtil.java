package com.cw.gamebox.common;

/** Logging is disabled: all methods are no-ops. */
public class LogUtil {
    /**
     * Messages are dropped here, although callers still build their arguments.
     */
    public static void verbose(String tag, String message) {}

    public static void debug(String tag, String message) {}

    public static void error(String tag, String message) {}
}
