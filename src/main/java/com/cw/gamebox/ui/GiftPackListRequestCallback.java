/*
 * Handles the paged gift pack list response. Both result callbacks first end the loading state
 * picked by the LoadType given at construction. A JSON result stores the message as
 * currentRegionCode and passes a parsed GiftPackListResult to onListLoaded. A status is logged and
 * toasted when flag is true, then the empty view is updated.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.view.View;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.GiftPackListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftPackListRequestCallback extends ResponseHandler {
	/**
	 * Expected to be REFRESH or LOADMORE; any other value leaves both loading flags untouched.
	 */
	private final LoadType requestType;
	final GiftPackListActivity giftPackListActivity;

	GiftPackListRequestCallback(GiftPackListActivity giftPackListActivity, Context context, Object[] tag, Map<String, String> params, LoadType requestType) {
		super(context, tag, params);
		this.giftPackListActivity = giftPackListActivity;
		this.requestType = requestType;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		finishLoading();
		giftPackListActivity.currentRegionCode = message;
		if (json != null) {
			GiftPackListResult result = new GiftPackListResult(json);
			giftPackListActivity.onListLoaded(result);
		}
	}

	@Override
	public void onStatus(boolean flag, String message) {
		finishLoading();
		LogUtil.e("GiftPackListActivity", message);
		if (flag) {
			GameBoxApplication.showToast(message);
		}
		// After a failed status, the empty view shows only when giftPacks holds nothing. Packs
		// loaded earlier stay visible instead of being covered.
		if (giftPackListActivity.giftPacks.isEmpty()) {
			giftPackListActivity.emptyView.setVisibility(View.VISIBLE);
		} else {
			giftPackListActivity.emptyView.setVisibility(View.GONE);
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
	 * A refresh clears refreshing and hides the progress directly. A load-more clears only
	 * loadingMore and defers to finishRefreshIfIdle.
	 */
	private void finishLoading() {
		if (requestType.equals(LoadType.REFRESH)) {
			giftPackListActivity.refreshing = false;
			giftPackListActivity.hideRefreshProgress();
		} else if (requestType.equals(LoadType.LOADMORE)) {
			giftPackListActivity.loadingMore = false;
			giftPackListActivity.finishRefreshIfIdle();
		}
	}
}
