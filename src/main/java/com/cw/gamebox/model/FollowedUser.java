/*
 * Holds one followable topic, parsed from a JSON object in the constructor and then exposed
 * through getters only, so an instance does not change after construction. It implements
 * Serializable. The updateTime field records when the data was fetched. A copy restored from
 * storage keeps its stored "updatetime", while a fresh server object takes the current clock.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 一个可关注(订阅)的订阅号。Also the topic info shown on the topic introduction page and kept by
 * the topic store with the time it was fetched.
 */
public class FollowedUser implements Serializable {
    private int id;
    private String topicKey;
    private String topicNo;
    private String name;
    private String icon;
    private int appId;
    private String platform;
    private String content;
    private String remark;
    private String historyUrl;
    /**
     * Read from the "iscancel" key, not from a key of the same name.
     */
    private boolean canUnfollow;
    private boolean menuEnabled;
    /**
     * In milliseconds since the epoch when taken from System.currentTimeMillis().
     */
    private long updateTime;

    public FollowedUser(JSONObject object) {
        // The id comes from "topicid", so getId() returns the topic id.
        this.id = JsonUtil.getInt(object, "topicid");
        this.topicKey = JsonUtil.getString(object, "topickey");
        this.topicNo = JsonUtil.getString(object, "topicno");
        this.name = JsonUtil.getString(object, "name");
        this.icon = JsonUtil.getString(object, "icon");
        this.appId = JsonUtil.getInt(object, "appid");
        this.platform = JsonUtil.getString(object, "platform");
        this.content = JsonUtil.getString(object, "content");
        this.remark = JsonUtil.getString(object, "remark");
        this.historyUrl = JsonUtil.getString(object, "historyurl");
        // "iscancel" maps to canUnfollow and "menuflag" maps to menuEnabled, so search for these
        // keys, not for the field names.
        this.canUnfollow = JsonUtil.getBoolean(object, "iscancel");
        this.menuEnabled = JsonUtil.getBoolean(object, "menuflag");
        // 从存储恢复时带着原来的获取时间, 刚从服务器取到的就是现在
        this.updateTime = object.has("updatetime") ? JsonUtil.getLong(object, "updatetime") : System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getTopicKey() {
        return topicKey;
    }

    public String getTopicNo() {
        return topicNo;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getAppId() {
        return appId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getHistoryUrl() {
        return historyUrl;
    }

    public boolean canUnfollow() {
        return canUnfollow;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
