/*
 * Response handler for ResetPasswordActivity. Any call to onJsonResult, even with a null object,
 * counts as success: the progress dialog is closed, a fixed toast is shown and the activity goes
 * back. Failures close the dialog and toast the server's message when state is true, or a
 * network-error string otherwise.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ResetPasswordCallback extends ResponseHandler {

    final ResetPasswordActivity activity;

    ResetPasswordCallback(ResetPasswordActivity activity, Context context, Object[] optional, Map params) {
        super(context, optional, params);
        this.activity = activity;
    }

    @Override
    public void onJsonResult(JSONObject json, String message) {
        dismissLoading();
        GameBoxApplication.showToast("\u4fee\u6539\u6210\u529f");
        activity.goBack();
    }

    @Override
    public void onStatus(boolean state, String err) {
        dismissLoading();
        LogUtil.e("ResetPasswordActivity", err);
        if (state) {
            GameBoxApplication.showToast(err);
        } else {
            GameBoxApplication.showToast(R.string.string_network_error);
        }
    }

    private void dismissLoading() {
        // The field is cleared after cancel, so a second call does nothing.
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
            activity.progressDialog = null;
        }
    }

}
