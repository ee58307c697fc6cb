/*
 * Handles the response that sets up the user session. The cached login name and user name are
 * passed in and stored only on success. A JSON body is parsed into UserInfo and stored with the
 * name pair. An empty body or a status callback clears the login session and logs the message
 * instead. Each path runs sendInitBroadcast once, so the game report, the config request and the
 * broadcast happen whatever the outcome.
 */
package com.cw.gamebox;

import android.content.Context;
import android.content.Intent;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class InitCallback extends ResponseHandler
{
    private final String cacheKey;
    private final String cacheName;
    final GameBoxApplication app;
    InitCallback(GameBoxApplication inApp, final Context ctx, Object[] args, final Map options, String inCacheKey, String inCacheName)
    {
        super(ctx, args, options);
        this.app = inApp;
        this.cacheName = inCacheName;
        this.cacheKey = inCacheKey;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String additional)
    {
        // A missing body goes to onStatus, which sends the broadcast itself.
        if (jsonObject != null)
        {
            sendInitBroadcast();
            final UserInfo userInfo = new UserInfo(jsonObject);
            GameBoxApplication.setLoginName(this.cacheKey);
            GameBoxApplication.setUserName(this.cacheName);
            GameBoxApplication.setUserInfo(userInfo);
        }
        else
        {
            // onStatus already sends the broadcast, logs the message and clears the session, so
            // this path needs no broadcast of its own.
            onStatus(false, "response为空");
            GameBoxApplication.clearLoginSession();
        }
    }

    @Override
    public void onStatus(final boolean ok, final String errMessage)
    {
        sendInitBroadcast();
        LogUtil.e("GameBoxApplication", errMessage);
        GameBoxApplication.clearLoginSession();
    }

    /**
     * Shared by every outcome. It reports the application's raw game list, requests the config,
     * and then broadcasts the initialization action, so receivers of that action hear about a
     * failed response as well as a good one.
     */
    private void sendInitBroadcast()
    {
        app.reportGames(app.rawGames);
        app.requestConfig();
        Intent intent = new Intent();
        intent.setAction("ewan.action.initialization");
        app.sendBroadcast(intent);
    }
}
