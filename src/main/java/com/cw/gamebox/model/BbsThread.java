/*
 * Holds one forum thread entry parsed from JSON: an id, title, link, publish time, and view and
 * reply counts. Only the title, link and view count have getters.
 */
package com.cw.gamebox.model;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

import com.cw.gamebox.common.TimeUtil;

public class BbsThread {
    private int aid;
    private String title;
    private String bbsUrl;
    private Date pubDate;
    private int views;
    private int replays;

    public BbsThread() {
    }

    public BbsThread(JSONObject object) {
        this.aid = JsonUtil.getInt(object, "aid");
        this.title = JsonUtil.getString(object, "title");
        this.bbsUrl = JsonUtil.getString(object, "bbsurl");

        // A non-blank string is parsed with yyyy-MM-dd HH:mm:ss. A blank or unparseable one leaves
        // pubDate null because the ParseException is caught.
        try {
            String pubDateString = JsonUtil.getString(object, "pubdate");
            if (pubDateString != null && pubDateString.trim().length() > 0) {
                this.pubDate = TimeUtil.parse(pubDateString, "yyyy-MM-dd HH:mm:ss").getTime();
            }
        } catch (ParseException e) {
            // ignore
        }

        this.views = JsonUtil.getInt(object, "views");
        this.replays = JsonUtil.getInt(object, "replays");
    }

    public String getTitle() {
        return title;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public int getViews() {
        return views;
    }

}
