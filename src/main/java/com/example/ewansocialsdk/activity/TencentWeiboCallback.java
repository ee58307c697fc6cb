/*
 * Result callback for a Tencent Weibo post made from the screenshot share dialog. Every outcome
 * shows a toast, reports a code to ShareManager's fallback callback when one is set, and dismisses
 * the dialog: 200 on success, 101 on failure, 100 on cancel. Only success starts the dialog's task
 * for its shareId.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.callback.ExtendedCallback;

class TencentWeiboCallback implements ExtendedCallback {

    final EwanShareScrShotDialog dialog;

    TencentWeiboCallback(EwanShareScrShotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(String tag, Object result) {

        // The cast needs the result to be a String; any other type throws ClassCastException.
        this.onSuccess(tag, (String) result);
    }

    @Override
    public void onMessage(String error) {
        // The error text is not shown, and startTask is not called on failure.
        Toast.makeText(dialog.context, "发表腾讯微博失败", Toast.LENGTH_LONG)
                .show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(101);
        }
        dialog.dismiss();
    }

    public void onSuccess(String tag, String result) {

        Toast.makeText(dialog.context, "成功发表腾讯微博", Toast.LENGTH_LONG).show();
        dialog.startTask(dialog.shareId);
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(200);
        }
        dialog.dismiss();
    }

    @Override
    public void onDone() {
        Toast.makeText(dialog.context, "取消发表腾讯微博", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(100);
        }
        dialog.dismiss();
    }
}
