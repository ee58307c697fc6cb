/*
 * Handles the reply to the gift pack request. JSON goes to TabHomeFragment.loadGiftAsync for
 * parsing on the fragment's executor, while a missing reply or a status report clears pendingGift
 * and calls finishRefresh.
 */
package com.cw.gamebox.ui.home;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.request.ResponseHandler;

import java.util.Map;

import org.json.JSONObject;

class GiftCallback extends ResponseHandler {
    final TabHomeFragment fragment;

    GiftCallback(TabHomeFragment fragment,
                 final Context context,
                 final Object[] versionArrayForKey,
                 final Map<String, Object> paramMapForText) {
        super(context, versionArrayForKey, paramMapForText);
        this.fragment = fragment;
    }

    @Override
    public void onJsonResult(JSONObject json, String version) {
        if (json != null) {
            fragment.loadGiftAsync(json, version, true);
        } else {
            finishGiftLoad();
        }
    }

    @Override
    public void onStatus(boolean successCode, String text) {
        // The flag is cleared first so the refresh spinner can stop even when the request failed.
        // The text is always logged and is shown as a toast only when successCode is true.
        finishGiftLoad();
        LogUtil.e("TabHomeFragment", text);

        if (successCode) {
            GameBoxApplication.showToast(text);
        }
    }

    private void finishGiftLoad() {
        fragment.pendingGift = false;
        fragment.finishRefresh();
    }
}
