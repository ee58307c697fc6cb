/*
 * Runnable that holds a callback and a failure message so the failure can be delivered later as a
 * task; running it calls onFailure with that message.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.example.ewansocialsdk.callback.Callback;

class SinaFailureNotifier implements Runnable {

    final SinaShareManager owner;

    private final Callback callback;
    private final String message;

    SinaFailureNotifier(SinaShareManager t, Callback callback, String message) {
        owner = t;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.onFailure(this.message);
    }
}
