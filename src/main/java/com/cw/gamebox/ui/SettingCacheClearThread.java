/*
 * Clears the image cache on its own thread, then posts a message to the settings activity's
 * handler, which SettingHandler processes on the handler's thread.
 */
package com.cw.gamebox.ui;

import android.os.Message;

import com.cw.gamebox.GameBoxApplication;

class SettingCacheClearThread extends Thread {

    final SettingActivity activity;

    SettingCacheClearThread(SettingActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        GameBoxApplication.clearImageCache();
        Message msg = activity.handler.obtainMessage();
        // tells the handler that clearing has finished
        msg.what = 61441;
        activity.handler.sendMessage(msg);
    }
}
