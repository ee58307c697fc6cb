/*
 * Carries one game-list request's outcome back to GameListFragment. Both callbacks first end the
 * refresh or load-more state matching the LoadType given at construction. Then a JSON result is
 * parsed into GameListResult and applied, or a status is logged and shown as a toast on a network
 * error.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏列表请求对象
 */
class GameListRequest extends ResponseHandler {
	final GameListFragment fragment;
	/**
	 * Decides which loading flag and finish method finishLoading uses.
	 */
	private final LoadType loadType;

	GameListRequest(GameListFragment fragment, Context context, Object[] codes,
			Map<String, String> params, LoadType action) {
		super(context, codes, params);
		this.fragment = fragment;
		this.loadType = action;
	}

	@Override
	public void onJsonResult(JSONObject result, String regionCode) {
		finishLoading();
		// The region code is stored even when the result is null.
		fragment.regionCode = regionCode;
		if (result != null) {
			GameListResult gameListResult = new GameListResult(result);
			fragment.applyGameList(gameListResult);
		}
	}

	@Override
	public void onStatus(boolean netError, String status) {
		finishLoading();
		LogUtil.e("TabGameFragment", status);
		if (netError) {
			GameBoxApplication.showToast(status);
		}
	}

	/**
	 * 结束刷新状态
	 */
	private void finishLoading() {
		// The flag is cleared before the finish call, because finishRefresh and finishLoadMore act
		// only when their flag is false.
		if (loadType.equals(LoadType.REFRESH)) {
			fragment.isRefreshing = false;
			fragment.finishRefresh();
		} else if (loadType.equals(LoadType.LOADMORE)) {
			fragment.isLoadingMore = false;
			fragment.finishLoadMore();
		}
	}
}
