/*
 * Runnable that resolves forum-post JSON under the fixed key "1PostsList". It then stores
 * postsTarget as the fragment's giftId, parses the JSON into ForumInfo and posts PostsDisplayTask.
 * A refresh then posts PostsFinishTask, which clears pendingActivity on the handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.ForumInfo;

import org.json.JSONObject;

class PostsListLoader implements Runnable {
    private final JSONObject cachedJson;
    private final String postsTarget;
    private final boolean refresh;
    final TabHomeFragment fragment;

    PostsListLoader(TabHomeFragment fragment, JSONObject json, String postsTarget, boolean refresh) {
        this.fragment = fragment;
        this.cachedJson = json;
        this.postsTarget = postsTarget;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Without fresh data the cached copy is read; fresh data is written to the cache.
        JSONObject postsJson = cachedJson;
        if (postsJson == null) {
            postsJson = AppPrefs.getCachedJson(fragment.getActivity(), "1PostsList");
        } else if (postsJson != null) {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getAppContext(), "1PostsList", cachedJson);
        }
        if (postsJson != null) {
            // giftId changes only when JSON was found, whether passed in or read from the cache.
            fragment.giftId = postsTarget;
            ForumInfo postsResult = new ForumInfo(postsJson);
            fragment.handler.post(new PostsDisplayTask(this, postsResult));
        }
        // On a refresh the finish task is posted even when no JSON was found, so the refresh still
        // ends with finishRefresh.
        if (refresh) {
            fragment.handler.post(new PostsFinishTask(this));
        }
    }
}
