/*
 * Holds one banner parsed from JSON. The constructor reads each field by key through JsonUtil, and
 * the read-only getters return the values.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class Banner {
    private int id;
    private String imgUrl;
    private String title;
    private String contentUrl;
    private int toType;
    private int adImgId;
    private int adPlaceType;

    /**
     * Unlike the Archive constructor, this one has no null guard on object. Each key is read on
     * its own, so one odd value does not stop the others from being read.
     */
    public Banner(JSONObject object){
        this.id = JsonUtil.getInt(object, "id");
        this.imgUrl = JsonUtil.getString(object, "imgurl");
        this.title = JsonUtil.getString(object, "title");
        this.contentUrl = JsonUtil.getString(object, "contenturl");
        this.toType = JsonUtil.getInt(object, "totype");
        this.adImgId = JsonUtil.getInt(object, "adimgid");
        this.adPlaceType = JsonUtil.getInt(object, "adplacetype");
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getToType() {
        return toType;
    }

    public int getAdImgId() {
        return adImgId;
    }

    public int getAdPlaceType() {
        return adPlaceType;
    }
}
