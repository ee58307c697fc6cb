/*
 * Maps the outcome of a Weixin share to feedback. Each path logs, shows a long toast, reports 101,
 * 200 or 100 to the ShareManager callback when one is registered, and finishes ShareEditActivity.
 * onResult casts its payload to String and delegates to onSuccess, which also has the activity
 * show its result.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.share.ShareManager;

import cn.mibetia.common.utility.LogUtil;

class WeixinShareListener implements ExtendedCallback {
    final ShareEditActivity activity;

    WeixinShareListener(ShareEditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(String tag, Object object) {
        onSuccess(tag, (String) object);
    }

    @Override
    public void onMessage(String message) {
        LogUtil.d(ShareEditActivity.TAG, "share weixin fail!!");
        // Unlike the other listeners, the failure toast shows the message passed in rather than
        // fixed text.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(101);
        }
        activity.finish();
    }

    public void onSuccess(String tag, String data) {
        LogUtil.d(ShareEditActivity.TAG, "share weixin fail!!");
        Toast.makeText(activity, "发表朋友圈成功", Toast.LENGTH_LONG).show();
        activity.showResultOnUi();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(200);
        }
        activity.finish();
    }

    @Override
    public void onDone() {
        LogUtil.d(ShareEditActivity.TAG, "share weixin fail!!");
        Toast.makeText(activity, "取消发表朋友圈", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(100);
        }
        activity.finish();
    }
}
