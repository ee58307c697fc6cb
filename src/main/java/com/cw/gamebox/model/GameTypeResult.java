package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Titled page of game types (GameType entries).
 */
public class GameTypeResult extends TitledList {

    public GameTypeResult(JSONObject json) {
        super(json);
    }

    /**
     * An entry that is not a JSON object is skipped; the others still load.
     */
    @Override
    protected void parseItems(JSONArray arr) {
        List<GameType> items = new ArrayList<GameType>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                items.add(new GameType(arr.getJSONObject(i)));
            } catch (JSONException e) {
                // ignore
            }
        }
        list.setList(items);
    }
}
