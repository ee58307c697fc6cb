/*
 * Response handler that records the request outcome in the application's flag field. A JSON result
 * sets it true, and a status callback sets it false whatever its ok argument says.
 */
package com.cw.gamebox;

import android.content.Context;

import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class FlagCallback extends ResponseHandler
{
    final GameBoxApplication app;
    FlagCallback(GameBoxApplication inApp, final Context ctx, Object[] args, final Map options)
    {
        super(ctx, args, options);
        this.app = inApp;
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String additional)
    {
        app.flag = true;
    }

    @Override
    public void onStatus(final boolean ok, final String errMessage)
    {
        app.flag = false;
    }
}
