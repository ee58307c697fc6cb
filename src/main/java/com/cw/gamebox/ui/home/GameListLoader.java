/*
 * Runnable that resolves game-list JSON for one cache key, parses it into GameListResult and
 * routes it by the first matching entry of gameTypes. A RESULT_201 match stores gameTarget as
 * installedId and posts GameListDisplayTask. When the inner list exists, that match also replaces
 * the fragment's localGames and posts GameListRefreshTask. A RESULT_204 or RESULT_205 match stores
 * gameTarget as activityModuleId and posts GameListBannerTask. On a refresh the matching pending
 * flag is cleared and GameListFinishTask is posted last.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.GameListResult;
import com.cw.gamebox.model.Game;

import org.json.JSONObject;

class GameListLoader implements Runnable {
    private final JSONObject cachedJson;
    private final String cacheKey;
    private final int[] gameTypes;
    private final String gameTarget;
    private final boolean refresh;
    final TabHomeFragment fragment;

    GameListLoader(TabHomeFragment fragment, JSONObject json, String cacheKey, int[] gameTypes, String gameTarget, boolean refresh) {
        this.fragment = fragment;
        this.cachedJson = json;
        this.cacheKey = cacheKey;
        this.gameTypes = gameTypes;
        this.gameTarget = gameTarget;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // Without fresh data the cached copy is read; fresh data is written to the cache.
        JSONObject gameListJson = cachedJson;
        if (gameListJson == null) {
            gameListJson = AppPrefs.getCachedJson(fragment.getActivity(), "GameList" + cacheKey);
        } else {
            AppPrefs.cacheJsonAsync(GameBoxApplication.getAppContext(), "GameList" + cacheKey, cachedJson);
        }
        if (gameListJson != null) {
            GameListResult gameListResult = new GameListResult(gameListJson);
            if (gameTypes.length > 0) {
                // Types are compared against intValue() of the Game constants, and each match
                // breaks the loop, so only the earliest matching type is served.
                for (int i = 0; i < gameTypes.length; i++) {
                    if (gameTypes[i] == Game.RESULT_201.intValue()) {
                        fragment.installedId = gameTarget;
                        fragment.handler.post(new GameListDisplayTask(this, gameListResult));
                        // The display task above is posted regardless, but the local copy and
                        // merge happen only when both list levels are non-null.
                        if (gameListResult != null && gameListResult.getList() != null && gameListResult.getList().getList() != null) {
                            // localGames is refilled while run() executes, before
                            // GameListRefreshTask is posted, so the merge task finds the new
                            // contents. GameListDisplayTask, posted earlier, is queued ahead of
                            // it.
                            fragment.localGames.clear();
                            fragment.localGames.addAll(gameListResult.getList().getList());
                            fragment.handler.post(new GameListRefreshTask(this));
                        }
                        break;
                    } else if (gameTypes[i] == Game.RESULT_204.intValue() || gameTypes[i] == Game.RESULT_205.intValue()) {
                        fragment.activityModuleId = gameTarget;
                        fragment.handler.post(new GameListBannerTask(this, gameListResult));
                        break;
                    }
                }
            }
        }
        // Non-refresh runs end here without touching pendingFlagCards or pendingAdPlace.
        if (!refresh) return;
        // This repeats the first loop's match, so the same earliest type decides which flag
        // clears, even when no JSON was available.
        if (gameTypes.length > 0) {
            for (int i = 0; i < gameTypes.length; i++) {
                if (gameTypes[i] == Game.RESULT_201.intValue()) {
                    fragment.pendingFlagCards = false;
                    break;
                } else if (gameTypes[i] == Game.RESULT_204.intValue() || gameTypes[i] == Game.RESULT_205.intValue()) {
                    fragment.pendingAdPlace = false;
                    break;
                }
            }
        }
        fragment.handler.post(new GameListFinishTask(this));
    }
}
