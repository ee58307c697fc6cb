/*
 * Handles the registration response for RegisterActivity. A non-null result becomes a UserInfo,
 * the credentials given to the constructor are stored in the application, and onRegisterSuccess is
 * called; a null result becomes a failed status. Failures close the progress dialog and toast
 * either the server's message or a network-error string. Server code 101 opens the captcha popup
 * with the activity registered as its listener.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class RegisterRequestCallback extends ResponseHandler {

    final RegisterActivity activity;
    /**
     * Both credentials come from the caller, not from the response, and are written only on
     * success.
     */
    private final String account;
    private final String password;

    RegisterRequestCallback(RegisterActivity activity, Context context, Object[] optional,
                            Map params, String account, String password) {
        super(context, optional, params);
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onJsonResult(JSONObject paramJSONObject, String paramString) {
        dismissLoading();
        if (paramJSONObject != null) {
            UserInfo userInfo = new UserInfo(paramJSONObject);
            // 注册成功后保存用户名和密码
            GameBoxApplication.setLoginName(this.account);
            GameBoxApplication.setUserName(this.password);

            activity.onRegisterSuccess(userInfo);
        } else {
            // Routing a null response through onStatus with state false gives the network-error
            // toast. dismissLoading then runs twice, which its null check makes harmless.
            onStatus(false, "response\u4e3a\u7a7a");
        }
    }

    @Override
    public void onStatus(boolean state, String err) {
        dismissLoading();
        LogUtil.e("RegisterActivity", err);
        if (state) {
            GameBoxApplication.showToast(err);
        } else {
            GameBoxApplication.showToast(R.string.string_network_error);
        }
    }

    @Override
    public void onCodeMessage(int state, int code, String message) {
        // The superclass handling runs first; code 101 then opens the captcha popup as well.
        super.onCodeMessage(state, code, message);
        if (code == 101) {
            Intent intent = new Intent(activity, RegisterVerficationCodePopupActivity.class);
            // The listener is set statically before startActivity, so the popup has it from the
            // moment it starts.
            RegisterVerficationCodePopupActivity.setListener(activity);
            activity.startActivity(intent);
        }
    }

    private void dismissLoading() {
        // Clearing the field after cancel makes repeated calls no-ops.
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
            activity.progressDialog = null;
        }
    }
}
