/*
 * Holds a download target parsed from JSON: a type number, the download URL and an md5 string.
 * Each is read by key through JsonUtil and exposed by a read-only getter.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class DownloadInfo {
    private int toType;
    private String downloadUrl;
    private String md5;

    public DownloadInfo(JSONObject object) {
        this.toType = JsonUtil.getInt(object, "totype");
        this.downloadUrl = JsonUtil.getString(object, "downloadurl");
        this.md5 = JsonUtil.getString(object, "md5");
    }

    public int getToType() {
        return toType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }
}
