/*
 * Response handler for a typed request: a non-null JSON reply goes to the fragment's
 * loadAdPlaceAsync together with the cacheKey and types it was built with. A null reply or any
 * status callback clears the pending flag chosen by types and calls finishRefresh. Status messages
 * are also logged and, when notifyUser is set, toasted.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class HomeTypedDataCallback extends ResponseHandler {
    private final int[] types;
    private final String cacheKey;
    final TabHomeFragment fragment;

    HomeTypedDataCallback(TabHomeFragment fragment, Context context, Object[] args, Map map, String cacheKey, int[] types) {
        super(context, args, map);
        this.fragment = fragment;
        this.cacheKey = cacheKey;
        this.types = types;
    }

    @Override
    public void onJsonResult(JSONObject json, String result) {
        if (json != null) {
            fragment.loadAdPlaceAsync(json, result, true, cacheKey, types);
        } else {
            this.resetFlagsAndRefresh();
        }
    }

    @Override
    public void onStatus(boolean notifyUser, String message) {
        this.resetFlagsAndRefresh();
        LogUtil.error("TabHomeFragment", message);
        if (notifyUser) {
            GameBoxApplication.showToast(message);
        }
    }

    private void resetFlagsAndRefresh() {
        // This uses the same matching as AdListLoader's refresh step: the first 5 or 6 clears
        // pendingGameList and the first 7 clears pendingBanner. An empty array, or one with none
        // of these values, clears neither.
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                if (types[i] == 5 || types[i] == 6) {
                    fragment.pendingGameList = false;
                    break;
                } else if (types[i] == 7) {
                    fragment.pendingBanner = false;
                    break;
                }
            }
        }
        // finishRefresh is called here directly, not posted to the fragment's handler as the
        // loaders do.
        fragment.finishRefresh();
    }
}
