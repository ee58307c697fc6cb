/*
 * Runnable that resolves ad-list JSON for one cache key, parses it into ModuleAdData and queues
 * display work on the fragment's handler. The first entry of adTypes that is 5, 6 or 7 picks the
 * route: 5 or 6 stores adTarget as gameListId and posts AdListDisplayTask, and 7 stores it as
 * bannerId and posts AdListBannerTask. On a refresh the same match clears the matching pending
 * flag, and AdListFinishTask is posted after any display task queued here.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.ModuleAdData;

import org.json.JSONObject;

class AdListLoader implements Runnable {
    private final JSONObject cachedJson;
    private final String cacheKey;
    private final int[] adTypes;
    private final String adTarget;
    private final boolean refresh;
    final TabHomeFragment fragment;

    AdListLoader(TabHomeFragment fragment, JSONObject json, String cacheKey, int[] adTypes, String adTarget, boolean refresh) {
        this.fragment = fragment;
        this.cachedJson = json;
        this.cacheKey = cacheKey;
        this.adTypes = adTypes;
        this.adTarget = adTarget;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Without fresh data the cached copy is read; fresh data is written to the cache.
        JSONObject adListJson = cachedJson;
        if (adListJson == null) {
            adListJson = AppPrefs.getCachedJson(fragment.getActivity(), "ADList" + cacheKey);
        } else {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getAppContext(), "ADList" + cacheKey, cachedJson);
        }
        if (adListJson != null) {
            ModuleAdData adListResult = new ModuleAdData(adListJson);
            // Display is skipped when the parsed list or its inner list is null, but a refresh
            // still clears the flag and posts the finish task below.
            if (adListResult.getList() != null && adListResult.getList().getList() != null) {
                if (adTypes.length > 0) {
                    // Only the first type that is 5, 6 or 7 counts: for {3, 7, 5}, index 0 is
                    // skipped, 7 at index 1 posts the banner task, and the loop stops before
                    // reaching 5.
                    for (int i = 0; i < adTypes.length; i++) {
                        if (adTypes[i] == 5 || adTypes[i] == 6) {
                            fragment.gameListId = adTarget;
                            fragment.handler.post(new AdListDisplayTask(this, adListResult));
                            break;
                        } else if (adTypes[i] == 7) {
                            fragment.bannerId = adTarget;
                            fragment.handler.post(new AdListBannerTask(this, adListResult));
                            break;
                        }
                    }
                }
            }
        }
        // Without refresh nothing more happens: no pending flag is cleared and no finish task is
        // posted.
        if (!refresh) return;
        // This repeats the first loop's match, so the same earliest type decides which flag
        // clears, even when no JSON or list was available.
        if (adTypes.length > 0) {
            for (int i = 0; i < adTypes.length; i++) {
                if (adTypes[i] == 5 || adTypes[i] == 6) {
                    fragment.pendingGameList = false;
                    break;
                } else if (adTypes[i] == 7) {
                    fragment.pendingBanner = false;
                    break;
                }
            }
        }
        fragment.handler.post(new AdListFinishTask(this));
    }
}
