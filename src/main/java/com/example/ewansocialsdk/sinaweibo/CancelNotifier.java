/*
 * Runnable that wraps an ExtendedCallback so its onDone notification can be scheduled as a task
 * and delivered when the task runs.
 */
package com.example.ewansocialsdk.sinaweibo;

class CancelNotifier implements Runnable {

    final SinaShareManager owner;

    private final com.example.ewansocialsdk.callback.ExtendedCallback callback;

    CancelNotifier(SinaShareManager t, com.example.ewansocialsdk.callback.ExtendedCallback callback) {
        owner = t;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onDone();
    }
}
