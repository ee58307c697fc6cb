/*
 * Handles the gift pack detail request. Both result callbacks first clear requestStarted and hide
 * the refresh progress. A JSON result then stores the message as pageRegionCode and binds a parsed
 * HomeInfo to the activity. Status messages are logged, and toasted only when flag is true.
 * Network errors are toasted before the base handler runs.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.HomeInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackInfoRequestCallback extends ResponseHandler {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackInfoRequestCallback(GiftPackInfoActivity giftPackInfoActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		stopLoading();
		giftPackInfoActivity.pageRegionCode = message;
		if (json != null) {
			HomeInfo homeInfo = new HomeInfo(json);
			giftPackInfoActivity.bindWrapper(homeInfo);
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		stopLoading();
		LogUtil.e("GiftPackInfoActivity", message);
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
	 * Called from both onJsonResult and onStatus, so either kind of response clears
	 * requestStarted.
	 */
	private void stopLoading() {
		giftPackInfoActivity.requestStarted = false;
		giftPackInfoActivity.hideRefreshProgress();
	}
}
