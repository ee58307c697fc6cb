package com.cw.gamebox.ui.module;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import com.cw.gamebox.request.ResponseHandler;

/**
 * Response handler for the ad-click report that ModuleAd builds. Both callbacks are empty, so the
 * status and the JSON result are ignored.
 */
class AdRequestCallback extends ResponseHandler{

    final ModuleAd module;

    AdRequestCallback(ModuleAd m, Context context, Object[] codes, Map params) {
        super(context, codes, params);
        module = m;
    }

    @Override
    public void onStatus(boolean isAuthorized, String requestCode) {
    }

    @Override
    public void onJsonResult(JSONObject jsonObject, String apiCode) {

    }
}
