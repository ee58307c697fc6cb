package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * Outcome of claiming a ticket: a result code and the server's message for it.
 */
public class ClaimResult {
    private int code;
    private String message;

    public ClaimResult(JSONObject object) {
        this.code = JsonUtil.getInt(object, "code");
        this.message = JsonUtil.getString(object, "message");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
