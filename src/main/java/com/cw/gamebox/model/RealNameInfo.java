/*
 * Holds a user's real-name verification details (name, ID number and address). The constructor
 * copies each one as a string from a JSON object, and its getter returns it unchanged.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 用户的实名认证信息。
 */
public class RealNameInfo {
    private String realName;
    private String idNumber;
    private String address;

    public RealNameInfo(JSONObject object) {
        this.realName = JsonUtil.getString(object, "realname");
        this.idNumber = JsonUtil.getString(object, "idnumber");
        this.address = JsonUtil.getString(object, "address");
    }

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAddress() {
        return address;
    }
}
