/*
 * Runnable that hands a failure message to the caller by passing it to the listener's onMessage
 * when run.
 */
package com.example.ewansocialsdk.txweibo;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class NotifyFail implements Runnable {

    private final String message;
    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    NotifyFail(TxWeiboPlatform txWeiboPlatform, ExtendedCallback listener, String message) {
        this.platform = txWeiboPlatform;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // The message is passed through unchanged; a null message reaches the listener as null.
        this.listener.onMessage(this.message);
    }
}
