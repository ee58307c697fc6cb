package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 我的资产概要 (my games, gift packs or tickets): how many there are and the icons of the first
 * ones.
 */
public class AssetSummary {
    private int total;
    private List<String> iconUrls = new ArrayList<String>();

    /**
     * iconUrls is never null after this; entries that are not strings are skipped.
     */
    public AssetSummary(JSONObject object) {
        this.total = JsonUtil.getInt(object, "total");
        JSONArray arr = object.optJSONArray("icons");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                Object value = arr.opt(i);
                if (value instanceof String) {
                    iconUrls.add((String) value);
                }
            }
        }
    }

    public int getTotal() {
        return total;
    }

    public List<String> getIconUrls() {
        return iconUrls;
    }
}
