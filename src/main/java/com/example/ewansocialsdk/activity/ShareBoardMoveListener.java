/*
 * Touch listener that swallows drag gestures on the share board.
 */
package com.example.ewansocialsdk.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截分享窗拖动事件的监听器
 *
 */
class ShareBoardMoveListener implements View.OnTouchListener {

    final ShareBoardActivity activity;

    ShareBoardMoveListener(ShareBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True only for ACTION_MOVE, so moves are consumed while down and up events still reach
        // the view and taps keep working.
        return MotionEvent.ACTION_MOVE == event.getAction();
    }
}
