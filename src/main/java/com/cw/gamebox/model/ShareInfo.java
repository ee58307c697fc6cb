/*
 * Carries the content to share (title, summary, image URL and target URL) read from JSON, plus a
 * channel and extra data that are filled in later through setters. It is Serializable, so the
 * whole object, including those later values, can be passed between screens.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 分享内容。Handed to the share board as the "ShareInfokey" extra.
 */
public class ShareInfo implements Serializable {
    private String title;
    private String summary;
    private String imageUrl;
    private String targetUrl;
    // 分享渠道, 选择分享方式后填入
    private String channel;
    // 分享上报时带回服务器的附加数据
    private String extra;

    /**
     * The constructor leaves channel and extra null; only setChannel and setExtra set them.
     */
    public ShareInfo(JSONObject object) {
        this.title = JsonUtil.getString(object, "title");
        this.summary = JsonUtil.getString(object, "summary");
        this.imageUrl = JsonUtil.getString(object, "imageurl");
        this.targetUrl = JsonUtil.getString(object, "targeturl");
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
