/*
 * Handles the reply to the activity module list request. JSON goes to
 * TabHomeFragment.loadModuleAsync for parsing, while a missing reply or a status report clears
 * pendingActivity and calls finishRefresh so the refresh can complete.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class ModuleCallback extends ResponseHandler {
    final TabHomeFragment fragment;

    ModuleCallback(TabHomeFragment fragment,
                   final Context context,
                   final Object[] versionArrayForKey,
                   final Map<String, Object> paramMapForText) {
        super(context, versionArrayForKey, paramMapForText);
        this.fragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject json, String version) {
        if (json != null) {
            fragment.loadModuleAsync(json, version, true);
        } else {
            finishModuleLoad();
        }
    }

    @Override
    public void onStatus(boolean successCode, String text) {
        // Clearing the flag comes first so a failed request does not keep the spinner running. The
        // text is always logged and is shown as a toast only when successCode is true.
        finishModuleLoad();
        LogUtil.e("TabHomeFragment", text);

        if (successCode) {
            GameBoxApplication.showToast(text);
        }
    }

    private void finishModuleLoad() {
        fragment.pendingActivity = false;
        fragment.finishRefresh();
    }
}
