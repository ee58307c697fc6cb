/*
 * Runs on the fragment's executor to fill installedGames, either from the given JSON or, when that
 * is null, from the cached copy. It then posts MergeListTask and, for online loads, LoadDoneTask
 * to the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.GameListResult;

import org.json.JSONObject;

class InstalledGamesTask implements Runnable {
    final TabHomeFragment fragment;
    private final JSONObject json;
    private final boolean online;

    InstalledGamesTask(TabHomeFragment fragment, JSONObject json, boolean online) {
        this.fragment = fragment;
        this.json = json;
        this.online = online;
    }

    @Override
    public void run() {
        JSONObject jsonItem = json;
        // A null json means a cache read; a non-null one is written to the cache under the same
        // key so the next start can read it.
        if (jsonItem == null) {
            jsonItem = AppPrefs.getCachedJson(fragment.getActivity(), "InstalledGames");
        } else {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getInstance(), "InstalledGames", jsonItem);
        }
        if (jsonItem != null) {
            GameListResult data = new GameListResult(jsonItem);
            if (data != null && data.getList() != null && data.getList().getList() != null) {
                fragment.installedGames.clear();
                fragment.installedGames.addAll(data.getList().getList());
                // The list is replaced before the merge is posted, so MergeListTask reads the new
                // contents.
                fragment.handler.post(new MergeListTask(this));
            }
        }
        if (online) {
            fragment.handler.post(new LoadDoneTask(this));
        }
    }
}
