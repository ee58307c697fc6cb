/*
 * Turns the outcome of a generic share into user feedback and a status code for the caller. Each
 * outcome shows a long toast, reports a code to the ShareManager callback when one is registered,
 * and then finishes the hosting ShareEditActivity. onResult hands off to onSuccess, which also
 * makes the activity show its result first.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.share.ShareManager;

/**
 * Share listener (success, error, cancel).
 */
class GenericShareListener implements ExtendedCallback {
    final ShareEditActivity activity;

    GenericShareListener(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Object object) {
        // The payload must be a String, or the cast throws ClassCastException before any toast or
        // callback.
        onSuccess(tag, (String) object);
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(activity, "发表失败", Toast.LENGTH_LONG).show();
        // Failure reports 101, success reports 200 and cancel reports 100.
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(101);
        }
        activity.finish();
    }


    public void onSuccess(String tag, String data) {
        Toast.makeText(activity, "发表成功", Toast.LENGTH_LONG).show();
        activity.showResultOnUi();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(200);
        }
        activity.finish();
    }

    @Override
    public void onDone() {
        Toast.makeText(activity, "取消发表", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(100);
        }
        activity.finish();
    }
}
