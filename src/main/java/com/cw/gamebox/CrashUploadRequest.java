/*
 * Sends a crash stack trace to the server for CrashHandler. Both reply callbacks are empty, so
 * whether the upload succeeds makes no difference to the app.
 */
package com.cw.gamebox;

import android.content.Context;

import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class CrashUploadRequest extends ResponseHandler {

	CrashUploadRequest(CrashHandler crashHandler, Context context, Object[] packetId, Map params) {
		super(context, packetId, params);
		this.crashHandler = crashHandler;
	}

	final CrashHandler crashHandler;

	@Override
	public void onStatus(boolean success, String message) {

	}

	@Override
	public void onJsonResult(JSONObject json, String message) {

	}

}
