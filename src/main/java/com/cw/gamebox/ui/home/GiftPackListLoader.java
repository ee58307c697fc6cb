/*
 * Runnable that resolves gift-pack JSON under the single fixed key "1GiftPackList". It then stores
 * giftTarget as the fragment's categoryId, parses a GiftPackListResult and posts
 * GiftPackDisplayTask. No type routing applies here, and on a refresh GiftPackFinishTask is posted
 * after the display task.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.GiftPackListResult;

import org.json.JSONObject;

class GiftPackListLoader implements Runnable {
    private final JSONObject cachedJson;
    private final String giftTarget;
    private final boolean refresh;
    final TabHomeFragment fragment;

    GiftPackListLoader(TabHomeFragment fragment, JSONObject json, String giftTarget, boolean refresh) {
        this.fragment = fragment;
        this.cachedJson = json;
        this.giftTarget = giftTarget;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Without fresh data the cached copy is read; fresh data is written to the cache.
        JSONObject giftJson = cachedJson;
        if (giftJson == null) {
            giftJson = AppPrefs.getCachedJson(fragment.getActivity(), "1GiftPackList");
        } else {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getAppContext(), "1GiftPackList", cachedJson);
        }
        if (giftJson != null) {
            // categoryId is set only when JSON was found; with none, neither it nor the display
            // changes.
            fragment.categoryId = giftTarget;
            GiftPackListResult giftResult = new GiftPackListResult(giftJson);
            fragment.handler.post(new GiftPackDisplayTask(this, giftResult));
        }
        // Unlike the typed loaders, pendingGift is cleared inside GiftPackFinishTask on the
        // handler, not here.
        if (refresh) {
            fragment.handler.post(new GiftPackFinishTask(this));
        }
    }
}
