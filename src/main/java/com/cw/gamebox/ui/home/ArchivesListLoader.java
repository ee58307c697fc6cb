/*
 * Runnable that resolves archive JSON for one Category, parses it into ArchivesResponse and routes
 * it by category. HOT stores archiveTarget as activityId and posts ArchivesHotTask, while RAIDERS
 * stores it as rankId and posts ArchivesRaidersTask. Any other category gets no display task. On a
 * refresh the matching pending flag is cleared and ArchivesFinishTask is posted after any display
 * task.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.ArchivesResponse;

import org.json.JSONObject;

class ArchivesListLoader implements Runnable {
    private final JSONObject cachedJson;
    private final Category category;
    private final String archiveTarget;
    private final boolean refresh;
    final TabHomeFragment fragment;

    ArchivesListLoader(TabHomeFragment fragment, JSONObject json, Category category, String archiveTarget, boolean refresh) {
        this.fragment = fragment;
        this.cachedJson = json;
        this.category = category;
        this.archiveTarget = archiveTarget;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Without fresh data the cached copy is read; fresh data is written to the cache.
        JSONObject archiveJson = cachedJson;
        if (archiveJson == null) {
            // The cache key joins a fixed prefix with category.code, so reads and writes are keyed
            // per category code.
            archiveJson = AppPrefs.getCachedJson(fragment.getActivity(), "1ArchivesList" + category.code);
        } else {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getAppContext(), "1ArchivesList" + category.code, cachedJson);
        }
        if (archiveJson != null) {
            ArchivesResponse archiveResult = new ArchivesResponse(archiveJson);
            if (category.equals(Category.HOT)) {
                fragment.activityId = archiveTarget;
                fragment.handler.post(new ArchivesHotTask(this, archiveResult));
            } else if (category.equals(Category.RAIDERS)) {
                fragment.rankId = archiveTarget;
                fragment.handler.post(new ArchivesRaidersTask(this, archiveResult));
            }
        }
        // A non-refresh run stops here; a refresh posts the finish task even when no JSON was
        // found or the category matched neither branch.
        if (!refresh) return;
        if (category.equals(Category.HOT)) {
            fragment.pendingHot = false;
        } else if (category.equals(Category.RAIDERS)) {
            fragment.pendingRaiders = false;
        }
        fragment.handler.post(new ArchivesFinishTask(this));
    }
}
