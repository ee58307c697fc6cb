/*
 * Reads only the share object of a detail response and ignores every other key. getShareInfo
 * returns null when share is missing or is not a JSON object.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

/**
 * 从详情接口(动态详情、券详情)的返回里取出分享内容("share" 对象)。
 */
public class DynamicDetailParser {
    private ShareInfo shareInfo;

    public DynamicDetailParser(JSONObject object) {
        JSONObject shareObj = object.optJSONObject("share");
        if (shareObj != null) {
            this.shareInfo = new ShareInfo(shareObj);
        }
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }
}
