/*
 * Keeps a card detail response as JSON text and parses its ads array into AdInfo items in the
 * constructor. Two nested holders sit beside it. AttachmentInfo is a type and value pair read from
 * JSON. ScoreSummary is an overall score string with a list of ScoreItem rows. Lists start empty
 * and skip entries that are not JSON objects.
 */
package com.cw.gamebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 卡片详情数据。
 */
public class DynamicLinkInfo {
    /**
     * The whole response, turned back into text by toString when the object is built.
     */
    private String data;
    /**
     * Set only through setRawData; the constructor leaves it null.
     */
    private String rawData;
    private List<AdInfo> ads = new ArrayList<AdInfo>();

    public DynamicLinkInfo(JSONObject object) {
        this.data = object.toString();
        // The ads of an ad card; empty for other cards.
        JSONArray arr = object.optJSONArray("ads");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    ads.add(new AdInfo(item));
                }
            }
        }
    }

    public List<AdInfo> getAds() {
        return ads;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * 跳转信息: 点击资讯、链接卡片或动态时打开的目标。
     */
    public static class AttachmentInfo implements Serializable {
        private int type;
        private String value;

        public AttachmentInfo(JSONObject object) {
            this.type = JsonUtil.getInt(object, "type");
            this.value = JsonUtil.getString(object, "value");
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 游戏评分汇总: 总分和各星级所占比例。
     */
    public static class ScoreSummary {
        private String score;
        private List<ScoreItem> scoreItems = new ArrayList<ScoreItem>();

        public ScoreSummary(JSONObject object) {
            // Read as text through getString, with no numeric parsing here.
            this.score = JsonUtil.getString(object, "score");
            // scorelist entries become ScoreItem rows in array order; a missing array leaves the
            // list empty.
            JSONArray array = object.optJSONArray("scorelist");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        scoreItems.add(new ScoreItem(item));
                    }
                }
            }
        }

        public String getScore() {
            return score;
        }

        public List<ScoreItem> getScoreItems() {
            return scoreItems;
        }
    }
}
