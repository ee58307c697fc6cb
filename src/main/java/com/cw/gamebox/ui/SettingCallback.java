/*
 * Handles the reply to a settings request: the result body is ignored, and a status message is
 * only logged, never toasted, whatever the toast flag says.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class SettingCallback extends ResponseHandler {

    final SettingActivity activity;

    SettingCallback(final SettingActivity activity, final Context context, final Object[] argsInfo, final Map<String, Object> params) {
        super(context, argsInfo, params);
        this.activity = activity;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String regionCode) {

    }

    @Override
    public void onStatus(final boolean toast, final String msg) {
        LogUtil.e("SettingActivity", msg);
    }
}
