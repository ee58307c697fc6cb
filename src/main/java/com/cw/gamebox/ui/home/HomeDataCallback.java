/*
 * Response handler that forwards a non-null JSON reply to the fragment's loadInstalledAsync, with
 * true as the third argument. A null reply or any status callback instead clears initialLoad and
 * calls finishRefresh. Status messages are also logged and, when notifyUser is set, shown as a
 * toast.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class HomeDataCallback extends ResponseHandler {
    final TabHomeFragment fragment;

    HomeDataCallback(TabHomeFragment fragment, Context context, Object[] args, Map map) {
        super(context, args, map);
        this.fragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject json, String result) {
        if (json != null) {
            fragment.loadInstalledAsync(json, result, true);
        } else {
            this.resetLoading();
        }
    }

    @Override
    public void onStatus(boolean notifyUser, String message) {
        // The reset happens on every status callback, whatever notifyUser is.
        this.resetLoading();
        LogUtil.error("TabHomeFragment", message);
        if (notifyUser) {
            GameBoxApplication.showToast(message);
        }
    }

    private void resetLoading() {
        // initialLoad is cleared before finishRefresh runs, so finishRefresh already sees it
        // false.
        fragment.initialLoad = false;
        fragment.finishRefresh();
    }
}
