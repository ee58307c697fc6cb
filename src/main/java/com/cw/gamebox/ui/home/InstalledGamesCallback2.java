/*
 * Handles the installed-games response for ManageFragment in the same way GameListCallback2
 * handles recommendations. Each outcome clears installedLoading and tries to hide the refresh
 * indicator. A JSON result is cached under "InstalledGames", the key loadInstalledGames reads as
 * its fallback, and is then passed to handleInstalledResult.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 已安装的游戏 网络请求 回调
 */
class InstalledGamesCallback2 extends ResponseHandler {

    final ManageFragment manageFragment;

    InstalledGamesCallback2(ManageFragment fragment, Context context,
            Object[] codeKeys, Map params) {
        super(context, codeKeys, params);
        manageFragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject resultJson, String regionCode) {
        // finishLoading must come before handleInstalledResult, because that method calls
        // refreshRecommendList, which does nothing while installedLoading is true.
        finishLoading();
        if (resultJson != null) {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getInstance(), "InstalledGames", resultJson);
            GameListResult result=new GameListResult(resultJson);
            manageFragment.handleInstalledResult(result);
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

    private void finishLoading() {
        manageFragment.installedLoading = false;
        manageFragment.hideRefreshProgress();
    }
}
