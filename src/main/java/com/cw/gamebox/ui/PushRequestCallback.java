/*
 * Response handler for a request made from PushActivity. It only logs failures under the
 * PushActivity tag, ignores a successful JSON result, and shows no message to the user.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class PushRequestCallback extends ResponseHandler {

    final PushActivity activity;

    PushRequestCallback(PushActivity activity, Context context, Object[] optional, Map params) {
        super(context, optional, params);
        this.activity = activity;
    }

    @Override
    public void onStatus(boolean state, String err) {
        LogUtil.e("PushActivity", err);
    }

    @Override
    public void onJsonResult(JSONObject jObject, String paramString) {
    }
}
