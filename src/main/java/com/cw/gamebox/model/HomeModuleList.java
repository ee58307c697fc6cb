/*
 * Reads the home page's column tabs from the "tabs" array of a JSON object into HomeModuleTab
 * entries, kept in response order. The outer constructor walks the array and hands each object to
 * the nested tab constructor, which copies the column id, title, type and url. getTabs returns the
 * list built here, not a copy, so a caller that changes it changes this instance's tabs.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 首页的栏目tab列表.
 */
public class HomeModuleList {
    private List<HomeModuleTab> tabs = new ArrayList<HomeModuleTab>();

    /**
     * tabs is never null after this; entries that are not JSON objects are skipped.
     */
    public HomeModuleList(JSONObject object) {
        // optJSONArray gives null both when "tabs" is absent and when it holds something other
        // than an array, so either case leaves the list empty instead of throwing.
        JSONArray arr = object.optJSONArray("tabs");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    tabs.add(new HomeModuleTab(item));
                }
            }
        }
    }

    public List<HomeModuleTab> getTabs() {
        return tabs;
    }

    /**
     * 一个首页栏目. Type 0 is the native home page, type 6 a web page at url.
     */
    public static class HomeModuleTab {
        private int columnId;
        private String title;
        private int type;
        private String url;

        public HomeModuleTab(JSONObject object) {
            this.columnId = JsonUtil.getInt(object, "columnid");
            this.title = JsonUtil.getString(object, "title");
            this.type = JsonUtil.getInt(object, "type");
            this.url = JsonUtil.getString(object, "url");
        }

        public int getColumnId() {
            return columnId;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
