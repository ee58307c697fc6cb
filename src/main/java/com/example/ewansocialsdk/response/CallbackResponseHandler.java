/*
 * Turns a server reply for RequestSender's auth and info calls into StatusListener calls. The body
 * is URL-decoded and parsed as JSON, and its status decides between onResult and onError.
 */
package com.example.ewansocialsdk.response;

import app.net.http.ErrorCodes;
import app.net.http.HttpCallback2;
import app.net.http.StatusHolder;
import app.net.http.StatusListener;

import com.example.ewansocialsdk.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/** 回调的处理结果 */
public class CallbackResponseHandler implements HttpCallback2 {
	private StatusListener callback;

	public CallbackResponseHandler(StatusListener callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onSuccess(String response, Object attachment) {
		if (!StringUtils.isEmpty(response)) {
			try {
				// If decoding fails, the raw text is parsed as is.
				response = URLDecoder.decode(response, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JSONObject json;
		try {
			json = new JSONObject(response);
			int status = json.getInt("status");
			StatusHolder holder = new StatusHolder();
			holder.setCode(status);
			// Status 200 passes a holder carrying just that code. Otherwise the 'error' field is
			// reported with an empty message, and a missing field or malformed JSON becomes
			// DATA_ERROR.
			if (200 == status) {
				callback.onResult(holder);
			} else {
				holder.setStatus(json.getInt("error"));
				callback.onError(holder.getStatus(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
		}
	}

	@Override
	public void onError(int code, Exception exception) {
		callback.onError(code, exception.getMessage());
	}

}
