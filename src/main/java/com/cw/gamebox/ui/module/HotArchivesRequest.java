/*
 * Serves as the response handler for the hot-articles ad-click report. Both callbacks are empty,
 * so the result, success or failure, has no effect on the module or the screen.
 */
package com.cw.gamebox.ui.module;

import android.content.Context;

import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class HotArchivesRequest extends ResponseHandler {

	/**
	 * Stored but not read by either callback.
	 */
	final HotArchivesModule module;

    HotArchivesRequest(HotArchivesModule module, Context context, Object[] requestCodes, Map<String, String> params) {
		super(context, requestCodes, params);
		this.module = module;
	}

	/*****************************************************************************
	 * 获取服务器返回数据成功;<br>
	 *
	 * @param jsonObject
	 * @param errorMessage
	 */
	@Override
	public void onJsonResult(JSONObject jsonObject,
			String errorMessage) {
	}

	/*****************************************************************************
	 * 获取服务器返回信息;<br>
	 *
	 */
	@Override
	public void onStatus(boolean error, String info) {

	}

}
