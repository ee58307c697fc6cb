/*
 * Holds one share channel and its open-platform appid, both read as strings from JSON. It is
 * Serializable, so instances can be put in an Intent or Bundle.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 一种分享渠道(QQ 好友、QQ 空间、微信好友、朋友圈)和它在开放平台的 appid。
 */
public class ShareType implements Serializable {
    private String channel;
    private String appId;

    public ShareType(JSONObject object) {
        this.channel = JsonUtil.getString(object, "channel");
        this.appId = JsonUtil.getString(object, "appid");
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }
}
