/*
 * Parses one group of the subscriptions screen from JSON. It reads the topic id, the title and the
 * followed accounts in the "list" array, building a FollowedUser for each entry.
 */
package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 我的订阅里的一组订阅号。
 */
public class TopicSection {
    private int topicId;
    private String title;
    private List<FollowedUser> items = new ArrayList<FollowedUser>();

    public TopicSection(JSONObject object) {
        this.topicId = JsonUtil.getInt(object, "topicid");
        this.title = JsonUtil.getString(object, "title");
        JSONArray array = object.optJSONArray("list");
        // A missing or non-array "list" leaves items empty rather than null. Entries that are not
        // JSON objects are skipped, so items can be shorter than the array.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(new FollowedUser(item));
                }
            }
        }
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public List<FollowedUser> getItems() {
        return items;
    }
}
