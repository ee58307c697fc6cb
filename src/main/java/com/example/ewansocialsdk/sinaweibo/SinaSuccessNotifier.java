/*
 * Runnable that holds a callback and the parsed JSON result so success can be delivered later;
 * running it calls onResponse with a fixed success text and that JSON.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.example.ewansocialsdk.callback.Callback;

import org.json.JSONObject;

class SinaSuccessNotifier implements Runnable {

    final SinaShareManager owner;

    private final Callback callback;
    private final JSONObject result;

    SinaSuccessNotifier(SinaShareManager t, Callback callback, JSONObject result) {
        owner = t;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        this.callback.onResponse("成功", this.result);
    }
}
