/*
 * Holds one bar of a rating distribution read from JSON; the rate stays text, so callers parse it
 * before using it as a fraction.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 评分分布的一项: 星级分数(2,4,6,8,10)和给这个分数的比例(0~1 的小数文本)。
 */
public class ScoreItem {
    private int star;
    private String rate;

    public ScoreItem(JSONObject object) {
        this.star = JsonUtil.getInt(object, "star");
        this.rate = JsonUtil.getString(object, "rate");
    }

    public int getStar() {
        return star;
    }

    public String getRate() {
        return rate;
    }
}
