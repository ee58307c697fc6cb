package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * A game row of a home time list (e.g. opening times): the game, a remark, and a flag that marks
 * the row (1 shows the mark).
 */
public class GameTimeItem {
    private int appId;
    private String name;
    private String iconUrl;
    private String remark;
    private int flag;

    public GameTimeItem(JSONObject object) {
        this.appId = JsonUtil.getInt(object, "appid");
        this.name = JsonUtil.getString(object, "appname");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.remark = JsonUtil.getString(object, "remark");
        this.flag = JsonUtil.getInt(object, "flag");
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

    public String getRemark() {
        return remark;
    }

    public int getFlag() {
        return flag;
    }
}
