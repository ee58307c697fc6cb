package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * What the app's start-up reply announces besides the version update (UpdateInfo).
 */
public class AppUpdate {

    /**
     * The floating button (buoy) on the home page: a picture and the link it opens. It is shown
     * only with status 1.
     */
    public static class BuoyItem {
        private int status;
        private String imageUrl;
        private String link;

        public BuoyItem(JSONObject object) {
            this.status = JsonUtil.getInt(object, "status");
            this.imageUrl = JsonUtil.getString(object, "imageurl");
            this.link = JsonUtil.getString(object, "link");
        }

        public int getStatus() {
            return status;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLink() {
            return link;
        }
    }
}
