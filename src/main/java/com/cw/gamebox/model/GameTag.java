package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A game tag (category). A root tag carries its sub tags; it is serializable so a screen can pass
 * it on in a Bundle.
 */
public class GameTag implements Serializable {
    private int id;
    private String name;
    private String backgroundUrl;
    private int gameCount;
    private List<GameTag> subTags;

    /**
     * subTags stays null when "subtags" is absent or not an array; an entry that is not a JSON
     * object is skipped.
     */
    public GameTag(JSONObject object) {
        this.id = JsonUtil.getInt(object, "id");
        this.name = JsonUtil.getString(object, "name");
        this.backgroundUrl = JsonUtil.getString(object, "backgroundurl");
        this.gameCount = JsonUtil.getInt(object, "gamecount");
        JSONArray arr = object.optJSONArray("subtags");
        if (arr != null) {
            subTags = new ArrayList<GameTag>();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    subTags.add(new GameTag(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public int getGameCount() {
        return gameCount;
    }

    public List<GameTag> getSubTags() {
        return subTags;
    }
}
