/*
 * Response handler for a main-screen request whose result is discarded. The JSON callback does
 * nothing, and a status message is only logged under the MainActivity tag.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class MainRequestCallback extends ResponseHandler {
	final MainActivity mainActivity;

	MainRequestCallback(MainActivity mainActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.mainActivity = mainActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {}

	@Override
	public void onStatus(boolean flag, String message) {
		LogUtil.e("MainActivity", message);
	}
}
