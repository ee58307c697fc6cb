/*
 * Holds the update notice from the config's update object: a status code, title, content text,
 * download URL and version id, each read independently by its lower-case key. AppConfig builds it
 * only when that key exists.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class UpdateInfo {
    private int status;
    private String title;
    private String content;
    private String downloadUrl;
    private int versionId;

    public UpdateInfo(JSONObject json) {
        this.status = JsonUtil.getInt(json, "status");
        this.title = JsonUtil.getString(json, "title");
        this.content = JsonUtil.getString(json, "content");
        this.downloadUrl = JsonUtil.getString(json, "downloadurl");
        this.versionId = JsonUtil.getInt(json, "versionid");
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionId() {
        return versionId;
    }
}
