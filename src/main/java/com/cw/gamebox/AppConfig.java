/*
 * Caches screen size, density and both Contexts in static fields, and fills the singleton's
 * dp-to-pixel table, all from one init call; the fields stay zero or null until init runs.
 */
package com.cw.gamebox;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数: 屏幕宽高(像素)、密度, 以及 sizes[n] = n dp 对应的像素(0..200)。
 * 由 init 按传入的 Context 的显示参数填写; context 为最近一次 init 传入的, appContext 为应用的。
 */
public class AppConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static Context context;
    public static Context appContext;

    private static final AppConfig instance = new AppConfig();

    public final int[] sizes = new int[201];
    private boolean initialized = false;

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        context = ctx;
        appContext = ctx.getApplicationContext();
        for (int i = 0; i < sizes.length; i++) {
            // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2.75, 3 dp
            // gives 8.25 + 0.5 = 8.75, stored as 9.
            sizes[i] = (int) (i * density + 0.5f);
        }
        initialized = true;
    }
}
