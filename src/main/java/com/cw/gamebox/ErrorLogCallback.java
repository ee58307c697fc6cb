/*
 * Response handler for a request whose result is not used. A JSON result is ignored, and a status
 * callback writes its error message to the error log under a fixed tag.
 */
package com.cw.gamebox;

import android.content.Context;

import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ErrorLogCallback extends ResponseHandler
{
    ErrorLogCallback(final Context ctx, Object[] args, final Map options)
    {
        super(ctx, args, options);
    }

    @Override
    public void onJsonResult(final JSONObject jsonObject, final String additional)
    {
        // nothing to do on success
    }

    @Override
    public void onStatus(final boolean ok, final String errMessage)
    {
        LogUtil.e("GameBoxApplication", errMessage);
    }
}
