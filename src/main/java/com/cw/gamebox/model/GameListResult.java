package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Titled page of games (Game entries).
 */
public class GameListResult extends TitledList {

    public GameListResult(JSONObject json) {
        super(json);
    }

    /**
     * An entry that is not a JSON object is skipped; the others still load.
     */
    @Override
    protected void parseItems(JSONArray arr) {
        List<Game> items = new ArrayList<Game>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                items.add(new Game(arr.getJSONObject(i)));
            } catch (JSONException e) {
                // ignore
            }
        }
        list.setList(items);
    }
}
