/*
 * Handles the result of receiving a gift on the gift pack detail screen. Each result callback
 * first cancels and clears the activity's progress dialog. A JSON result is parsed into a
 * GiftRecord for handleReceiveResult. A status is logged, then toasted with the server message
 * when flag is true or with a retry prompt otherwise.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GiftRecord;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackReceiveCallback extends ResponseHandler {
	final GiftPackInfoActivity giftPackInfoActivity;

	GiftPackReceiveCallback(GiftPackInfoActivity giftPackInfoActivity, Context context, Object[] tag, Map<String, String> params) {
		super(context, tag, params);
		this.giftPackInfoActivity = giftPackInfoActivity;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		cancelRequest();
		if (json != null) {
			GiftRecord record = new GiftRecord(json);
			giftPackInfoActivity.handleReceiveResult(record);
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		cancelRequest();
		LogUtil.e("GiftPackInfoActivity", message);
		if (flag) {
			GameBoxApplication.showToast(message);
		} else {
			GameBoxApplication.showToast("领取失败,请重试");
		}

	}

	/**
	 * Nulling the field after cancel makes a repeated call a no-op.
	 */
	private void cancelRequest() {
		if (giftPackInfoActivity.progressDialog != null) {
			giftPackInfoActivity.progressDialog.cancel();
			giftPackInfoActivity.progressDialog = null;
		}
	}
}
