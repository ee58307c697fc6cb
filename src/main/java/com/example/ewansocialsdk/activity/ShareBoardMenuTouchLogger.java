/*
 * Touch listener for the share menu that only logs the vertical touch position and never consumes
 * the event.
 */
package com.example.ewansocialsdk.activity;

import android.view.MotionEvent;
import android.view.View;

import cn.mibetia.common.utility.LogUtil;

/**
 * 分享菜单的触摸监听器
 *
 */
class ShareBoardMenuTouchLogger implements View.OnTouchListener {

    final ShareBoardActivity activity;

    ShareBoardMenuTouchLogger(ShareBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y = (int) event.getY();
        LogUtil.d(ShareBoardActivity.TAG, "mMenuView y= " + y);
        // Returning false lets the menu view's own touch handling still run.
        return false;
    }
}
