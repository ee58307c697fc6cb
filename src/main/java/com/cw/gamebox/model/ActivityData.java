/*
 * Holds one activity entry read from a JSON object. The constructor copies seven keys into fields
 * once and the getters only read them back, so an instance never changes after it is built. The
 * dates stay as the strings the server sent, and nothing here parses or compares them.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * An activity (event) entry: a picture with a link, open between two dates.
 */
public class ActivityData implements Serializable {
    private int id;
    private String title;
    private String imageUrl;
    private String url;
    /**
     * 1 opens the url in the app's web page.
     */
    private int linkType;
    private String startDate;
    private String endDate;

    /**
     * Each field maps to a lower-case key, e.g. imageUrl comes from "imageurl". What a missing key
     * yields is left to JsonUtil.
     */
    public ActivityData(JSONObject object) {
        this.id = JsonUtil.getInt(object, "id");
        this.title = JsonUtil.getString(object, "title");
        this.imageUrl = JsonUtil.getString(object, "imageurl");
        this.url = JsonUtil.getString(object, "url");
        this.linkType = JsonUtil.getInt(object, "linktype");
        this.startDate = JsonUtil.getString(object, "startdate");
        this.endDate = JsonUtil.getString(object, "enddate");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
