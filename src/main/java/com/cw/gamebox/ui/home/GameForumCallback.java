/*
 * Passes the forum request's outcome to the owning GameForumFragment. A JSON result is parsed into
 * ForumInfo and shown, and a null result shows an error text. A status report shows an error, is
 * logged, and is toasted only when prompting is enabled.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.ForumInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏社区 网络请求 回调
 */
class GameForumCallback extends ResponseHandler {

    final GameForumFragment forumFragment;

    GameForumCallback(GameForumFragment fragment, Context context, Object[] codeKeys,
            Map params) {
        super(context, codeKeys, params);
        forumFragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject resultJson, String regionCode) {
        // The region code is stored before the null check, so it is updated even when no data
        // arrives.
        forumFragment.selectedRegion = regionCode;
        if (resultJson != null) {
            ForumInfo result = new ForumInfo(resultJson);
            forumFragment.showForumData(result);
        }
        else {
            forumFragment.showError("没有数据");
        }

    }

    @Override
    public void onStatus(boolean eventPromptEnabled, String result) {
        // The server's message is shown only when prompting is enabled; otherwise the fragment
        // gets a generic load-failure text.
        forumFragment.showError(eventPromptEnabled ? result : "噢~加载失败了");
        LogUtil.e("GameForumFragment", result);
        if (eventPromptEnabled) {
            GameBoxApplication.showToast(result);
        }
    }

}
