package com.cw.gamebox.common;

import android.view.View;

/**
 * 顶栏渐变用：设置 view 的透明度（0 全透明，1 不透明）。
 */
public class ViewAlphaUtil {

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
