/*
 * Stand-in for the Tencent Weibo Android SDK's ModelResult (com.tencent.weibo.sdk.android, not
 * served by any registry): the outcome of an API call. Only the members this project calls.
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

    private boolean success;
    private boolean expires;
    private String error_message;

    public boolean isSuccess() {
        return success;
    }

    public boolean isExpires() {
        return expires;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }
}
