/*
 * Sends one category request's outcome back to GameTypeFragment. Either callback first clears
 * isRefreshing and finishes the refresh UI. Then a JSON result becomes a GameTypeResult for
 * applyGameTypes, or a status is logged and toasted on a network error.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameTypeResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏分类请求对象
 */
class GameTypeRequest extends ResponseHandler {
	final GameTypeFragment fragment;

	GameTypeRequest(GameTypeFragment fragment, Context context,
			Object[] codes, Map<String, String> params) {
		super(context, codes, params);
		this.fragment = fragment;

	}

	@Override
	public void onJsonResult(JSONObject result, String regionCode) {
		finishLoading();
		// The region code is stored before the null check, so it is kept even without a result.
		fragment.regionCode = regionCode;
		if (result != null) {
			GameTypeResult gameListResult = new GameTypeResult(result);
			fragment.applyGameTypes(gameListResult);
		}
	}

	@Override
	public void onStatus(boolean netError, String status) {
		finishLoading();
		LogUtil.e("TabGameTypeItemFragment", status);
		if(netError) {
			GameBoxApplication.showToast(status);
		}
	}

	/**
	 * 结束刷新状态
	 */
	private void finishLoading() {
		// The order matters: finishRefresh only acts once isRefreshing is false.
		fragment.isRefreshing = false;
		fragment.finishRefresh();
	}
}
