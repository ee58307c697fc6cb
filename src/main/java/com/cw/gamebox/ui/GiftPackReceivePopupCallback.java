/*
 * Handles the gift receive request sent from the popup. A JSON result is parsed into a GiftRecord
 * and shown through showResult. A status is logged, and toasted only when flag is true. Network
 * errors are toasted before the base handler runs.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackReceivePopupCallback extends ResponseHandler {
	final GiftPackReceivePopupActivity giftPackReceivePopupActivity;

	GiftPackReceivePopupCallback(GiftPackReceivePopupActivity giftPackReceivePopupActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.giftPackReceivePopupActivity = giftPackReceivePopupActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		prepare();
		// A null body shows nothing; the popup stays as it was.
		if (json != null) {
			GiftRecord record = new GiftRecord(json);
			this.giftPackReceivePopupActivity.showResult(record);
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		prepare();
		LogUtil.e("GiftPackReceivePopupActivity", message);
		if (flag) {
			GameBoxApplication.showToast(message);
		}
	}

	@Override
	public void handleError(int error, Exception ex) {
		if (error == ErrorCodes.NETWORK_UNAVAILABLE) {
			GameBoxApplication.showToast(ex.getMessage());
		} else if (error == ErrorCodes.NETWORK_REQUEST_FAILED) {
			GameBoxApplication.showToast("服务器连接失败");
		}
		super.handleError(error, ex);
	}

	/**
	 * Empty; both result callbacks call it first.
	 */
	private void prepare() {
	}
}
