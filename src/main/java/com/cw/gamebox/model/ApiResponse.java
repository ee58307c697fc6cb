/*
 * Wraps one JSON reply from the server. The constructor copies the envelope fields (status, error
 * code and message, session id, token and region code) through JsonUtil and keeps the nested
 * "data" object whole. There are no setters, so an instance does not change after construction.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class ApiResponse {
    private int status;
    private int errorCode;
    private String errorMsg;
    private String sessionId;
    private String token;
    private String regionCode;
    private JSONObject data;

    public ApiResponse(JSONObject object, String action) {
        this.status = JsonUtil.getInt(object, "status");
        this.errorCode = JsonUtil.getInt(object, "errorcode");
        this.errorMsg = JsonUtil.getString(object, "errormsg");
        this.sessionId = JsonUtil.getString(object, "sessionid");
        this.token = JsonUtil.getString(object, "token");
        this.regionCode = JsonUtil.getString(object, "regioncode");
        // org.json's getJSONObject throws JSONException when "data" is absent or is not an object.
        // The exception is swallowed, so data stays null and callers of getData() must check for
        // null.
        try {
            this.data = object.getJSONObject("data");
        } catch (JSONException e) {
            // ignore
        }
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public JSONObject getData() {
        return data;
    }

}
