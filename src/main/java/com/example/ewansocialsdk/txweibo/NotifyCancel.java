/*
 * Runnable that reports a cancellation by calling the stored listener's onDone when it runs, on
 * whichever thread executes it.
 */
package com.example.ewansocialsdk.txweibo;

import com.example.ewansocialsdk.callback.ExtendedCallback;

class NotifyCancel implements Runnable {

    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    NotifyCancel(TxWeiboPlatform txWeiboPlatform, ExtendedCallback listener) {
        this.platform = txWeiboPlatform;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onDone();
    }
}
