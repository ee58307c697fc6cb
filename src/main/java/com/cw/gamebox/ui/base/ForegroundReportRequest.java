/*
 * Response handler for the foreground change report. Both callbacks are empty, so the server reply
 * and any failure are ignored, and the caller keeps no reference to the instance.
 */
package com.cw.gamebox.ui.base;

import android.content.Context;

import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ForegroundReportRequest extends ResponseHandler {
	ForegroundReportRequest(Context context, Object[] args, Map<String, String> params) {
		super(context, args, params);
	}

	@Override
	public void onJsonResult(JSONObject json, String bootstrapId) {
	}

	@Override
	public void onStatus(boolean isSuccess, String bootstrapId) {
	}
}
