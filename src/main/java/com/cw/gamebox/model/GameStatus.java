package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * One media entry of a game in a list (a picture, or a video with its cover picture and title).
 */
public class GameStatus implements Serializable {
    private String title;
    private String imageUrl;
    private String videoUrl;
    private String videoTitle;

    public GameStatus(JSONObject object) {
        this.title = JsonUtil.getString(object, "title");
        this.imageUrl = JsonUtil.getString(object, "imageurl");
        this.videoUrl = JsonUtil.getString(object, "videourl");
        this.videoTitle = JsonUtil.getString(object, "videotitle");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
}
