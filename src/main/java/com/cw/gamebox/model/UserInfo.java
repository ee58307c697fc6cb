/*
 * Holds a user profile parsed from JSON, together with that JSON as text. Only the phone can be
 * changed after construction.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class UserInfo {
    private String rawJson;
    private long userId;
    private String userName;
    private String nickName;
    //入住论坛
    private long bbsId;
    //绑定手机
    private boolean bandPhoneFlag;
    //绑定邮件
    private boolean bandEmailFlag;
    private String phone;
    private String email;

    public UserInfo(JSONObject object) {
        // The object is serialized first, before any field is read, so rawJson keeps every key,
        // including those this class ignores. The object must be non-null, or this call throws
        // NullPointerException.
        this.rawJson = object.toString();
        // userId and bbsId are read with getInt and widened to long, so parsed values stay in int
        // range.
        this.userId = JsonUtil.getInt(object, "userid");
        this.userName = JsonUtil.getString(object, "username");
        this.nickName = JsonUtil.getString(object, "nickname");
        this.bbsId = JsonUtil.getInt(object, "bbsid");
        this.bandPhoneFlag = JsonUtil.getBoolean(object, "bandphoneflag");
        this.bandEmailFlag = JsonUtil.getBoolean(object, "bandemailflag");
        this.phone = JsonUtil.getString(object, "phone");
        this.email = JsonUtil.getString(object, "email");
    }

    public String getRawJson() {
        return rawJson;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Updates only the field. rawJson still holds the phone value it was built with.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
