/*
 * Reads the bound WeChat account's nickname from a JSON object into a Serializable holder with a
 * single getter.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 帐号绑定的微信信息。
 */
public class WechatInfo implements Serializable {
    private String nickname;

    public WechatInfo(JSONObject object) {
        this.nickname = JsonUtil.getString(object, "nickname");
    }

    public String getNickname() {
        return nickname;
    }
}
