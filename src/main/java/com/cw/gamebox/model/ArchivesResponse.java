package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Titled page of archives (articles, Archive entries).
 */
public class ArchivesResponse extends TitledList {

    public ArchivesResponse(JSONObject json) {
        super(json);
    }

    /**
     * An entry that is not a JSON object is skipped; the others still load.
     */
    @Override
    protected void parseItems(JSONArray arr) {
        List<Archive> items = new ArrayList<Archive>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                items.add(new Archive(arr.getJSONObject(i)));
            } catch (JSONException e) {
                // ignore
            }
        }
        list.setList(items);
    }
}
