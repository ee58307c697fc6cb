/*
 * Wraps a single Game, either taken from a reply's "game" object or supplied directly.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GameResult {

    private Game game;

    public GameResult(Game game) {
        this.game = game;
    }

    /**
     * game stays null when object is null, when it has no "game" key, or when that value is not a
     * JSON object (getJSONObject then throws and the exception is swallowed).
     */
    public GameResult(JSONObject object) {
        if (object != null) {
            try {
                if (object.has("game"))
                    this.game = new Game(object.getJSONObject("game"));
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    public Game getGame() {
        return game;
    }
}
