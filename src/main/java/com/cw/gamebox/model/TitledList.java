/*
 * Parses a titled list: the title, then the list object's actiontype and maxcount into a PageList,
 * then its data array through parseItems.
 */
package com.cw.gamebox.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class TitledList implements java.io.Serializable {
    protected String title;
    protected PageList list;

    public TitledList(JSONObject json) {
        if (json != null) {
            this.title = JsonUtil.getString(json, "title");
            // Created whenever json is non-null, so getList is null only for a null json.
            this.list = new PageList();
            if (json.has("list")) {
                try {
                    JSONObject objList = json.getJSONObject("list");
                    list.setLoadType(JsonUtil.getInt(objList, "actiontype"));
                    list.setMaxCount(JsonUtil.getInt(objList, "maxcount"));
                    if (objList.has("data")) {
                        JSONArray arr = objList.getJSONArray("data");
                        parseItems(arr);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void parseItems(JSONArray arr) {

    }

    public String getTitle() {
        return title;
    }

    public PageList getList() {
        return list;
    }
}
