/*
 * Holds the totype code and data string read from the config's homepage object, as built by
 * AppConfig.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class HomePage {
    private int toType;
    private String data;

    public HomePage(JSONObject json) {
        this.toType = JsonUtil.getInt(json, "totype");
        this.data = JsonUtil.getString(json, "data");
    }

    public int getToType() {
        return toType;
    }

    public String getData() {
        return data;
    }
}
