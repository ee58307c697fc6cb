package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a home ranking card: the ranked games shown side by side.
 */
public class GameRankModule {
    private List<GameInfo2> games;

    /**
     * games is never null after this; entries that are not JSON objects are skipped.
     */
    public GameRankModule(JSONObject object) {
        this.games = new ArrayList<GameInfo2>();
        JSONArray arr = object.optJSONArray("games");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    games.add(new GameInfo2(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public List<GameInfo2> getGames() {
        return games;
    }
}
