/*
 * Runnable that holds an ExtendedCallback and a message so the message can be delivered later.
 * Running it passes the message to onMessage, which the share flow elsewhere treats as the failure
 * path.
 */
package com.example.ewansocialsdk.sinaweibo;

class TxFailureNotifier implements Runnable {

    final SinaShareManager owner;

    private final com.example.ewansocialsdk.callback.ExtendedCallback callback;
    private final String message;

    TxFailureNotifier(SinaShareManager t, com.example.ewansocialsdk.callback.ExtendedCallback callback, String message) {
        owner = t;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.onMessage(this.message);
    }
}
