/*
 * Click listener that closes the share board by finishing the ShareBoardActivity it was built
 * with, whatever view was clicked.
 */
package com.example.ewansocialsdk.activity;

import android.view.View;

/**
 * 关闭分享窗的监听器
 *
 */
class ShareBoardCloseListener implements View.OnClickListener {

    final ShareBoardActivity activity;

    ShareBoardCloseListener(ShareBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
