/*
 * Holds one search hit, which may carry an Archive from "archives", a Game from "game", both or
 * neither.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {
    private Archive archive;
    private Game game;

    public SearchResult() {
    }

    public SearchResult(JSONObject object) {
        if (object != null) {
            try {
                if (object.has("archives"))
                    this.archive = new Archive(object.getJSONObject("archives"));
            } catch (JSONException e) {
                // ignore
            }

            // The two parts are parsed in separate try blocks, so a malformed "archives" value
            // leaves archive null but still lets game be read. A null object leaves both null.
            try {
                if (object.has("game"))
                    this.game = new Game(object.getJSONObject("game"));
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    public Archive getArchive() {
        return archive;
    }

    public Game getGame() {
        return game;
    }
}
