package com.cw.gamebox.common;

import android.os.SystemClock;

/**
 * 防止快速重复点击：距上一次放行的点击不足 {@link #MIN_CLICK_INTERVAL} 毫秒的点击不放行。
 * 所有界面共用一个计时，调用方式为 {@code if (!ClickGuard.isClickAllowed()) return;}。
 */
public class ClickGuard {

    /** 两次放行的点击之间的最短间隔（毫秒）。 */
    static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * @return true 表示这次点击放行（并从此刻重新计时）；false 表示离上次放行太近，应丢弃。
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
