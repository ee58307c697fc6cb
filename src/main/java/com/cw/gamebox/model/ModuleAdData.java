package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Titled page of ad banners (Banner entries) for a home ad module.
 */
public class ModuleAdData extends TitledList {

    public ModuleAdData(JSONObject json) {
        super(json);
    }

    /**
     * An entry that is not a JSON object is skipped; the others still load.
     */
    @Override
    protected void parseItems(JSONArray arr) {
        List<Banner> items = new ArrayList<Banner>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                items.add(new Banner(arr.getJSONObject(i)));
            } catch (JSONException e) {
                // ignore
            }
        }
        list.setList(items);
    }
}
