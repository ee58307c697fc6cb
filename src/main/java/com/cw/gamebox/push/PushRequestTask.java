/*
 * Handles the push reply: a non-null JSON object becomes a Message2 that is logged and passed,
 * with the accompanying message string, to PushService.buildNotification; status callbacks are
 * only logged.
 */
package com.cw.gamebox.push;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.Message2;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class PushRequestTask extends ResponseHandler {
    final PushService service;

    PushRequestTask(PushService service, Context context, Object[] configKeys, Map params) {
        super(context, configKeys, params);
        this.service = service;
    }

    @Override
    public void onJsonResult(JSONObject json, String msg) {
        // A null reply builds nothing, so no notification follows.
        if (json != null) {
            Message2 v = new Message2(json);
            LogUtil.d("PushService", v.toString());
            service.buildNotification(v, msg);
        }
    }

    @Override
    public void onStatus(boolean state, String msg) {
        LogUtil.d("PushService", msg);
    }
}
