/*
 * Result callback for a WeChat Moments share made from the screenshot share dialog. Each outcome
 * shows a toast, reports a code to ShareManager's fallback callback when one is set, and dismisses
 * the dialog: 200 on success, 101 on failure and 100 on cancel. Only success also starts the
 * dialog's task for its shareId.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.callback.ExtendedCallback;

import cn.mibetia.common.utility.LogUtil;

class WeixinShareCallback implements ExtendedCallback {

    final EwanShareScrShotDialog dialog;

    WeixinShareCallback(EwanShareScrShotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(String tag, Object result) {
        // The cast needs the result to be a String; any other type throws ClassCastException.
        this.onSuccess(tag, (String) result);
    }

    @Override
    public void onMessage(String error) {
        // The toast shows the given error text, unlike the fixed failure messages of the Sina and
        // Tencent callbacks.
        Toast.makeText(dialog.context, error, Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(101);
        }
        dialog.dismiss();
    }

    public void onSuccess(String tag, String result) {
        LogUtil.d("ShareEditActivity", "share weixin success!!");
        Toast.makeText(dialog.context, "发表朋友圈成功", Toast.LENGTH_LONG).show();
        // The dialog's task is started before the fallback callback runs and before the dialog is
        // dismissed.
        dialog.startTask(dialog.shareId);
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(200);
        }
        dialog.dismiss();
    }

    @Override
    public void onDone() {
        LogUtil.d("ShareEditActivity", "share weixin cancel!!");
        Toast.makeText(dialog.context, "取消发表朋友圈", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(100);
        }
        dialog.dismiss();
    }
}
