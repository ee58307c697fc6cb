/*
 * Holds one app entry parsed from a JSON object. The JSON constructor reads each field by key and
 * the getters expose them with no setters, so a parsed AppInfo does not change. The no-argument
 * constructor leaves every field at its default.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class AppInfo {
    private int appId;
    private String name; //程序名称
    private String typeName;
    private String icon;
    private String version;
    private int score;
    private String url;

    public AppInfo() {
    }

    public AppInfo(JSONObject object) {
        this.appId = JsonUtil.getInt(object, "appid");
        this.name = JsonUtil.getString(object, "name");
        this.typeName = JsonUtil.getString(object, "typename");
        this.icon = JsonUtil.getString(object, "icon");
        this.version = JsonUtil.getString(object, "ver");
        this.score = JsonUtil.getInt(object, "scroe");
        // replaceAll takes a regex, but "@@@" has no special characters, so each run of three @
        // becomes one "?". For example, "dl@@@id=5" becomes "dl?id=5".
        this.url = JsonUtil.getString(object, "url").replaceAll("@@@", "?");
    }

    public int getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getIcon() {
        return icon;
    }

    public String getVersion() {
        return version;
    }

    public int getScore() {
        return score;
    }

    public String getUrl() {
        return url;
    }
}
