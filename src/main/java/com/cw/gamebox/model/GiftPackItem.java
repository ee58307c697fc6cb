package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * The gift packs of one game: the game's id, name and icon, how many packs it offers, and the
 * packs themselves.
 */
public class GiftPackItem {
    private int appId;
    private String name;
    private String iconUrl;
    private int num;
    private List<GiftPack> giftPacks;

    /**
     * giftPacks is never null after this; entries that are not JSON objects are skipped.
     */
    public GiftPackItem(JSONObject object) {
        this.appId = JsonUtil.getInt(object, "appid");
        this.name = JsonUtil.getString(object, "appname");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.num = JsonUtil.getInt(object, "num");
        this.giftPacks = new ArrayList<GiftPack>();
        JSONArray arr = object.optJSONArray("giftpacks");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    giftPacks.add(new GiftPack(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    public int getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getNum() {
        return num;
    }

    public List<GiftPack> getGiftPacks() {
        return giftPacks;
    }
}
