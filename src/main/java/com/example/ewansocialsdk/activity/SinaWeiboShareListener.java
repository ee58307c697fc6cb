/*
 * Maps the outcome of a Sina Weibo share to feedback. Every path logs, shows a long toast, reports
 * 101 for failure, 200 for success or 100 for cancel to the ShareManager callback when one is
 * registered, and finishes ShareEditActivity. onResult delegates to onSuccess, which also makes
 * the activity display its result before finishing.
 */
package com.example.ewansocialsdk.activity;

import android.widget.Toast;

import com.example.ewansocialsdk.callback.ExtendedCallback;
import com.example.ewansocialsdk.share.ShareManager;

import org.json.JSONObject;

import cn.mibetia.common.utility.LogUtil;

class SinaWeiboShareListener implements ExtendedCallback {
    final ShareEditActivity activity;

    SinaWeiboShareListener(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String tag, Object object) {
        // Sina results must arrive as a JSONObject, unlike the String payloads the other listeners
        // cast to; any other type throws ClassCastException.
        onSuccess(tag, (JSONObject) object);
    }

    @Override
    public void onMessage(String message) {
        LogUtil.d(ShareEditActivity.TAG, "share sina fail!!");
        Toast.makeText(activity, "发表新浪微博失败", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(101);
        }
        activity.finish();
    }


    public void onSuccess(String tag, JSONObject data) {
        LogUtil.d(ShareEditActivity.TAG, "share sina success!!");
        Toast.makeText(activity, "发表新浪微博成功", Toast.LENGTH_LONG).show();
        activity.showResultOnUi();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(200);
        }
        activity.finish();
    }

    @Override
    public void onDone() {
        LogUtil.d(ShareEditActivity.TAG, "share sina success!!");
        Toast.makeText(activity, "取消发送新浪微博", Toast.LENGTH_LONG).show();
        if (ShareManager.getInstance().getShareCallback() != null) {
            ShareManager.getInstance().getShareCallback().onResult(100);
        }
        activity.finish();
    }
}
