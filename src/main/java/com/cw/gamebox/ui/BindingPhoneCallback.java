/*
 * Handles the reply to a verification-code request on BindingPhoneActivity. Either outcome first
 * cancels and clears the activity's progress dialog. On success it starts the activity's countdown
 * for the requested VerifyCodeType and toasts. On a status it toasts the server message, or a
 * generic failure string when the message is not meant to be shown.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.config.VerifyCodeType;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class BindingPhoneCallback extends ResponseHandler {

    final BindingPhoneActivity activity;

    /**
     * Passed back to startCountdown so that the countdown matches the kind of code that was
     * requested.
     */
    private final VerifyCodeType request;

    BindingPhoneCallback(final BindingPhoneActivity activity, final Context context, final Object[] argsInfo, final Map<String, Object> params
            , final VerifyCodeType request) {
        super(context, argsInfo, params);
        this.activity = activity;

        this.request = request;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String regionCode) {
        dismissCountdown();
        activity.startCountdown(request);
        GameBoxApplication.showToast(R.string.string_get_verification_code_success);
    }

    @Override
    public void onStatus(final boolean toast, final String msg) {
        dismissCountdown();
        LogUtil.e("BindingPhoneActivity", msg);
        if (toast) {
            GameBoxApplication.showToast(msg);
        } else {
            GameBoxApplication.showToast(R.string.string_get_verification_code_failue);
        }
    }

    private void dismissCountdown() {
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
            // Nulling the field makes any later call skip the cancel.
            activity.progressDialog = null;
        }
    }
}
