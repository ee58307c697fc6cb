/*
 * Holds the result of binding a WeChat account, together with that account's openid, nickname and
 * its bound and subscribed flags. The constructor reads six keys from JSON, and toJson writes the
 * same six keys back, so an instance can be rebuilt from the string it produces. It is also
 * Serializable, so it can be passed whole.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 绑定微信的结果和绑定的微信帐号。bindstate: 0 成功, 1 失败, 2 该微信已绑定其他帐号(openid 为可解绑的那个)。
 */
public class ThirdPartyAccount implements Serializable {
    private int bindState;
    private String message;
    private String openId;
    private String nickname;
    private boolean bound;
    private boolean subscribed;

    public ThirdPartyAccount(JSONObject object) {
        this.bindState = JsonUtil.getInt(object, "bindstate");
        this.message = JsonUtil.getString(object, "message");
        this.openId = JsonUtil.getString(object, "openid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.bound = JsonUtil.getBoolean(object, "isbind");
        this.subscribed = JsonUtil.getBoolean(object, "issubscribe");
    }

    public int getBindState() {
        return bindState;
    }

    public String getMessage() {
        return message;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /** 与构造时读取的键相同，帐号 JSON 的 bindwechat 存的就是它 */
    public String toJson() {
        // A new JSONObject is filled on each call. A null string field is not written, because
        // org.json's put removes the key for a null value. A JSONException is caught, so the keys
        // written up to that point are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("bindstate", bindState);
            object.put("message", message);
            object.put("openid", openId);
            object.put("nickname", nickname);
            object.put("isbind", bound);
            object.put("issubscribe", subscribed);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
