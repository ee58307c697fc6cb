package com.cw.gamebox.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * “我的”页数据. Each request fills its own part: the mine info the user id, the activity request
 * the extend flag, activities, their header and the banner, the assets request the summaries of
 * my games, gift packs and tickets.
 */
public class MineData {
    private long userId;
    private int extendFlag;
    private List<ActivityData> activities = new ArrayList<ActivityData>();
    private AdInfo activityHeader;
    private AdInfo banner;
    private AssetSummary myGameSummary;
    private AssetSummary giftPackSummary;
    private AssetSummary ticketSummary;

    /**
     * activities is never null after this; the other objects stay null when the response has
     * none.
     */
    public MineData(JSONObject object) {
        this.userId = JsonUtil.getLong(object, "userid");
        this.extendFlag = JsonUtil.getInt(object, "extendflag");
        JSONArray arr = object.optJSONArray("activities");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    activities.add(new ActivityData(item));
                }
            }
        }
        JSONObject obj = object.optJSONObject("activityheader");
        if (obj != null) {
            this.activityHeader = new AdInfo(obj);
        }
        obj = object.optJSONObject("banner");
        if (obj != null) {
            this.banner = new AdInfo(obj);
        }
        obj = object.optJSONObject("mygame");
        if (obj != null) {
            this.myGameSummary = new AssetSummary(obj);
        }
        obj = object.optJSONObject("giftpack");
        if (obj != null) {
            this.giftPackSummary = new AssetSummary(obj);
        }
        obj = object.optJSONObject("ticket");
        if (obj != null) {
            this.ticketSummary = new AssetSummary(obj);
        }
    }

    public long getUserId() {
        return userId;
    }

    /**
     * 常用功能层样式: 0 hides the extended part of the common-functions layer.
     */
    public int getExtendFlag() {
        return extendFlag;
    }

    public List<ActivityData> getActivities() {
        return activities;
    }

    public AdInfo getActivityHeader() {
        return activityHeader;
    }

    public AdInfo getBanner() {
        return banner;
    }

    public AssetSummary getMyGameSummary() {
        return myGameSummary;
    }

    public AssetSummary getGiftPackSummary() {
        return giftPackSummary;
    }

    public AssetSummary getTicketSummary() {
        return ticketSummary;
    }
}
