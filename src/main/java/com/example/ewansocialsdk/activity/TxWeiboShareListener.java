/*
 * Maps the outcome of a Tencent Weibo share to a long toast and a code for the ShareManager
 * callback, when one is registered: 101 on failure, 200 on success, 100 on cancel. Every path
 * finishes ShareEditActivity. onResult casts its payload to String and delegates to onSuccess,
 * which first has the activity show its result.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.share.ShareManager;

class TxWeiboShareListener implements ExtendedCallback {
    final ShareEditActivity activity;

    TxWeiboShareListener(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Object object) {
        onSuccess(tag, (String) object);
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(activity, "发表腾讯微博失败", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(101);
        }
        activity.finish();
    }


    public void onSuccess(String tag, String data) {
        Toast.makeText(activity, "成功发表腾讯微博", Toast.LENGTH_LONG).show();
        activity.showResultOnUi();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(200);
        }
        activity.finish();
    }

    @Override
    public void onDone() {
        Toast.makeText(activity, "取消发表腾讯微博", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(100);
        }
        activity.finish();
    }
}
