/*
 * Handles the paged game list response. Both result callbacks first end the matching loading
 * state, chosen by the LoadType given at construction. A JSON result then stores the message as
 * currentRegionCode and passes a parsed GameListResult to handleGameListResult. Status messages
 * are logged, and toasted only when success is true. Network errors are toasted before the base
 * handler runs.
 */
package com.cw.gamebox.ui;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GameListRequestCallback extends ResponseHandler {
	/**
	 * Expected to be REFRESH or LOADMORE; any other value makes finishLoading do nothing.
	 */
	private final LoadType requestType;
	final GameListActivity gameListActivity;

	GameListRequestCallback(GameListActivity gameListActivity, Context context, Object[] tag, Map<String, String> params, LoadType requestType) {
		super(context, tag, params);
		this.gameListActivity = gameListActivity;
		this.requestType = requestType;
	}

	@Override
	public void onJsonResult(JSONObject json, String message) {
		finishLoading();
		gameListActivity.currentRegionCode = message;
		if (json != null) {
			GameListResult result = new GameListResult(json);
			gameListActivity.handleGameListResult(result);
		}
	}

	@Override
	public void onStatus(boolean success, String message) {
		finishLoading();
		LogUtil.e("GameListActivity", message);
		if (success) {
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
	 * A refresh clears isRefreshing and hides the progress at once. A load-more clears only
	 * isLoadingMore and leaves the indicator decision to finishRefreshIfIdle.
	 */
	private void finishLoading() {
		if (requestType.equals(LoadType.REFRESH)) {
			gameListActivity.isRefreshing = false;
			gameListActivity.hideRefreshProgress();
		} else if (requestType.equals(LoadType.LOADMORE)) {
			gameListActivity.isLoadingMore = false;
			gameListActivity.finishRefreshIfIdle();
		}
	}
}
