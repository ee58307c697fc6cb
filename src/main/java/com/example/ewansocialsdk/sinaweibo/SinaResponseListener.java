/*
 * Adapts a RequestCallback to the share manager's notify methods. SDK errors become failures
 * carrying the exception message, and a result string becomes a success only once it parses as a
 * JSON object.
 */
package com.example.ewansocialsdk.sinaweibo;

import com.sina.weibo.sdk.exception.WeiboException;

import com.example.ewansocialsdk.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

class SinaResponseListener implements RequestCallback {

    final SinaShareManager owner;

    private final Callback callback;
    SinaResponseListener(SinaShareManager t, Callback callback) {
        owner = t;
        this.callback = callback;
    }

    @Override
    public void onError(WeiboException e) {
        owner.notifyShareFailure(callback, e.getMessage());
    }

    @Override
    public void onResult(String s) {
        // A result that is not valid JSON, including an empty string, throws JSONException here
        // and is reported as a failure instead of a success.
        try {
            final JSONObject json = new JSONObject(s);
            owner.notifyShareSuccess(callback, json);
        } catch (JSONException e) {
            owner.notifyShareFailure(callback, e.getMessage());
        }
    }
}
