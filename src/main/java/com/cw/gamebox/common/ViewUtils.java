/*
 * Hides a refresh-progress view once loading has finished.
 */
package com.cw.gamebox.common;

import android.view.View;

/**
 * 界面小工具。
 */
public class ViewUtils {

    /**
     * 数据加载完成后收起刷新进度 view：停止它的动画并隐藏（GONE）。view 为 null 时什么也不做。
     */
    public static void hideProgress(View progress) {
        if (progress == null) {
            return;
        }
        // Clears the animation before hiding, so a running animation does not keep the view
        // animating while it is GONE.
        progress.clearAnimation();
        progress.setVisibility(View.GONE);
    }
}
