/*
 * Result callback for a Sina Weibo post made from the screenshot share dialog. Each outcome shows
 * a toast, reports a code to ShareManager's fallback callback when one is set, and dismisses the
 * dialog: 200 on success, 101 on failure and 100 on cancel. Only success also starts the dialog's
 * task for its shareId.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.callback.ExtendedCallback;

import org.json.JSONObject;

import cn.mibetia.common.utility.LogUtil;

class SinaShareCallback implements ExtendedCallback{

    final EwanShareScrShotDialog dialog;

    SinaShareCallback(EwanShareScrShotDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(String tag, Object result) {
        // The cast needs the result to be a JSONObject; any other type throws ClassCastException
        // here.
        this.onSuccess(tag, (JSONObject) result);
    }

    @Override
    public void onMessage(String error) {
        // The error text is not shown; the user only sees a fixed failure message.
        LogUtil.d("ShareEditActivity", "share sina fail!!");
        Toast.makeText(dialog.context, "发表新浪微博失败", Toast.LENGTH_LONG)
                .show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(101);
        }
        dialog.dismiss();
    }

    public void onSuccess(String tag, JSONObject result) {
        LogUtil.d("ShareEditActivity", "share sina success!!");
        Toast.makeText(dialog.context, "成功发表新浪微博", Toast.LENGTH_LONG).show();
        // The dialog's task is started while the dialog is still showing, before the callback and
        // dismiss.
        dialog.startTask(dialog.shareId);
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(200);
        }
        dialog.dismiss();
    }

    @Override
    public void onDone() {
        LogUtil.d("ShareEditActivity", "share sina cancel!!");
        Toast.makeText(dialog.context, "取消发表新浪微博", Toast.LENGTH_LONG)
                .show();
        if (ShareManager.getInstance().getFallbackCallback() != null) {
            ShareManager.getInstance().getFallbackCallback().onResult(100);
        }
        dialog.dismiss();
    }
}
