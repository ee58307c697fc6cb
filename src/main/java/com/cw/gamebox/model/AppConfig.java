/*
 * Turns the app's startup config JSON object into a read-only holder of scalar settings plus the
 * optional nested UpdateInfo and HomePage. Each scalar comes straight from JsonUtil by its
 * lower-case key, and the getters only return what the constructor stored.
 */
package com.cw.gamebox.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class AppConfig {
    private long sysUserId;
    private String content;
    private String modelSort;
    private String bbsLoginUrl;
    private String bbsLoginKey;
    private UpdateInfo update;
    private HomePage homePage;
    private String deviceKey;
    private String defaultKeywords;
    private String sdkContent;

    public AppConfig(JSONObject json) {
        // sysuserid is read with getInt and widened to long, so a value beyond the int range
        // cannot arrive through this line.
        this.sysUserId = JsonUtil.getInt(json, "sysuserid");
        this.content = JsonUtil.getString(json, "content");
        this.modelSort = JsonUtil.getString(json, "modelsort");
        this.bbsLoginUrl = JsonUtil.getString(json, "bbsloginurl");
        this.bbsLoginKey = JsonUtil.getString(json, "bbsloginkey");
        // Each nested object is built only when its key exists, and a JSONException (for example
        // when the value is not an object) is swallowed, so the field stays null and callers of
        // getUpdate and getHomePage must check for null.
        try {
            if (json.has("update")) {
                this.update = new UpdateInfo(json.getJSONObject("update"));
            }
        } catch (JSONException e) {
        }
        try {
            if (json.has("homepage")) {
                this.homePage = new HomePage(json.getJSONObject("homepage"));
            }
        } catch (JSONException e) {
        }
        this.deviceKey = JsonUtil.getString(json, "devicekey");
        this.defaultKeywords = JsonUtil.getString(json, "defaultkeywords");
        this.sdkContent = JsonUtil.getString(json, "sdkcontent");
    }

    public long getSysUserId() {
        return sysUserId;
    }

    public String getContent() {
        return content;
    }

    public String getModelSort() {
        return modelSort;
    }

    public String getBbsLoginUrl() {
        return bbsLoginUrl;
    }

    public String getBbsLoginKey() {
        return bbsLoginKey;
    }

    public UpdateInfo getUpdate() {
        return update;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public HomePage getHomePage() {
        return homePage;
    }

    public String getDefaultKeywords() {
        return defaultKeywords;
    }

    public String getSdkContent() {
        return sdkContent;
    }
}
