/*
 * Builds one ad from a JSON object. Scalar fields are copied through JsonUtil, and each object in
 * the "games" array is wrapped, in order, as a GameInfo2. Nothing changes after construction, but
 * getGameList returns the list field itself, so a caller that edits that list edits the ad.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * An ad of a home or mine card: a picture with titles, where a click leads (jump type and value),
 * and the games it advertises.
 */
public class AdInfo {
    private int adId;
    private int cardId;
    private String title;
    private String subtitle;
    private String imageUrl;
    private int jumpType;
    private String jumpValue;
    private String moreText;
    private List<GameInfo2> gameList;

    /**
     * gameList is never null after this; entries that are not JSON objects are skipped.
     */
    public AdInfo(JSONObject object) {
        this.adId = JsonUtil.getInt(object, "adid");
        this.cardId = JsonUtil.getInt(object, "cardid");
        this.title = JsonUtil.getString(object, "title");
        this.subtitle = JsonUtil.getString(object, "subtitle");
        this.imageUrl = JsonUtil.getString(object, "imageurl");
        this.jumpType = JsonUtil.getInt(object, "jumptype");
        this.jumpValue = JsonUtil.getString(object, "jumpvalue");
        this.moreText = JsonUtil.getString(object, "moretext");
        // The list is created before the array check. An ad with no "games" key, or with a
        // non-array value there (optJSONArray gives null), keeps an empty list.
        this.gameList = new ArrayList<GameInfo2>();
        JSONArray arr = object.optJSONArray("games");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // getJSONObject throws JSONException for a non-object entry, and catching it
                // inside the loop drops only that entry: [{...}, 5, {...}] yields two games.
                try {
                    gameList.add(new GameInfo2(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getAdId() {
        return adId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getMoreText() {
        return moreText;
    }

    public List<GameInfo2> getGameList() {
        return gameList;
    }
}
