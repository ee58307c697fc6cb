/*
 * Turns the HTTP response of a Weibo publish request into user feedback. It shows a toast and
 * reports success, or a fixed failure text, to the caller through the platform.
 */
package com.example.ewansocialsdk.txweibo;

import android.widget.Toast;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

class WeiboPublishCallback implements HttpCallback {

    private final ExtendedCallback listener;
    final TxWeiboPlatform platform;

    WeiboPublishCallback(TxWeiboPlatform txWeiboPlatform, ExtendedCallback listener) {
        this.platform = txWeiboPlatform;
        this.listener = listener;
    }

    @Override
    public void onResult(Object o) {
        // The response object is assumed to be a ModelResult; any other type throws
        // ClassCastException.
        ModelResult result = (ModelResult) o;
        // Expiry is tested first, so an expired-token result is reported as a failure before
        // isSuccess is ever checked.
        if (result.isExpires()) {
            Toast.makeText(this.platform.context, result.getError_message(), Toast.LENGTH_SHORT).show();
            this.platform.postFailure(this.listener, "发送失败");
        } else if (result.isSuccess()) {
            Toast.makeText(this.platform.context, "发送成功", Toast.LENGTH_SHORT).show();
            // Success carries an empty message string.
            this.platform.postSuccess(this.listener, "");
        } else {
            Toast.makeText(this.platform.context, result.getError_message(), Toast.LENGTH_SHORT).show();
            this.platform.postFailure(this.listener, "发送失败");
        }
    }
}
