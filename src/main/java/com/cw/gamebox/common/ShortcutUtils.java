/*
 * Asks the launcher to pin a home-screen shortcut that opens an Activity, through
 * ShortcutManagerCompat.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式。
 */
public class ShortcutUtils {

    /**
     * 在桌面放一个打开 activityClass 的快捷方式。Android 8.0 以下发送 INSTALL_SHORTCUT 广播，
     * 以上请求启动器固定快捷方式；启动器不支持时什么也不做。
     */
    public static void createShortcut(Context context, String name, int iconRes, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut id is the Activity's class name, so repeated calls for the same class reuse
        // one id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass.getName())
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // requestPinShortcut's boolean result is ignored, and no callback intent is passed.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
