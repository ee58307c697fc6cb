/*
 * Handles the recommended-games response for ManageFragment. Every result or status first clears
 * the fragment's recommendLoading flag and asks it to hide the refresh indicator. A JSON result is
 * cached, parsed into GameListResult and handed to handleRecommendResult together with the region
 * code. Network errors show a toast before the base handler runs.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import cn.mibetia.common.utility.LogUtil;
import app.net.http.ErrorCodes;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏列表 网络请求 回调
 */
class GameListCallback2 extends ResponseHandler {

    final ManageFragment manageFragment;

    GameListCallback2(ManageFragment fragment, Context context,
            Object[] codeKeys, Map params) {
        super(context, codeKeys, params);
        manageFragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject resultJson, String regionCode) {
        finishLoading();
        if (resultJson != null) {
            // The key "GameList" + Game.RESULT_201 must match the one
            // ManageFragment.loadRecommendGames reads when app init is not ready, or that fallback
            // finds nothing.
            AppPrefs.cacheJsonAsync(GameBoxApplication.getInstance(), "GameList" + Game.RESULT_201,
                    resultJson);
            GameListResult result = new GameListResult(resultJson);
            // regionCode is set before handleRecommendResult so later detail and download actions
            // use the region of this response.
            manageFragment.regionCode = regionCode;
            manageFragment.handleRecommendResult(result);
        }
    }

    @Override
    public void onStatus(boolean eventPromptEnabled, String result) {
        finishLoading();
        LogUtil.e("TabManageFragment", result);
        if (eventPromptEnabled) {
            GameBoxApplication.showToast(result);
        }
    }

    @Override
    public void handleError(int errorType, Exception ex) {
        if (ErrorCodes.NETWORK_UNAVAILABLE == errorType) {
            GameBoxApplication.showToast(ex.getMessage());
        }
        else if (ErrorCodes.NETWORK_REQUEST_FAILED == errorType) {
            GameBoxApplication.showToast("服务器连接失败");
        }

        // The base handling still runs after the toast, so it is not replaced.
        super.handleError(errorType, ex);
    }

    /**
     * hideRefreshProgress returns early while installedLoading is still true, so the indicator
     * goes away only after both requests have finished.
     */
    private void finishLoading() {
        manageFragment.recommendLoading = false;
        manageFragment.hideRefreshProgress();
    }
}
