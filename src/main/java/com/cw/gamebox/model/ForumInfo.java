/*
 * Parses a forum module made of a title and an optional "data" object. ForumData then turns its
 * "threads" array into BbsThread models in array order. Both levels leave their field null when
 * the key is missing, so callers must check getData() and getThreads() for null before use.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 论坛热帖模块: 标题和帖子列表(BbsThread)。
 */
public class ForumInfo {
    private String title;
    private ForumData data;

    /**
     * A missing "data" object leaves getData() null.
     */
    public ForumInfo(JSONObject json) {
        this.title = JsonUtil.getString(json, "title");
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            this.data = new ForumData(dataObj);
        }
    }

    public String getTitle() {
        return title;
    }

    public ForumData getData() {
        return data;
    }

    public static class ForumData {
        private List<BbsThread> threads;

        /**
         * threads stays null without a "threads" array; entries that are not objects are skipped.
         */
        ForumData(JSONObject json) {
            JSONArray arr = json.optJSONArray("threads");
            if (arr != null) {
                // The list is created only when the array exists, so an empty array gives an empty
                // list while a missing one gives null.
                threads = new ArrayList<BbsThread>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item != null) {
                        threads.add(new BbsThread(item));
                    }
                }
            }
        }

        public List<BbsThread> getThreads() {
            return threads;
        }
    }
}
