/*
 * Holds a circle id and a name read from "gamecircleid" and "name" of one JSON object; neither
 * value changes after construction.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 用户担任版主(或已申请)的一个游戏圈, 显示为标签。
 */
public class GameCircleTag {
    private int circleId;
    private String name;

    public GameCircleTag(JSONObject object) {
        this.circleId = JsonUtil.getInt(object, "gamecircleid");
        this.name = JsonUtil.getString(object, "name");
    }

    public int getCircleId() {
        return circleId;
    }

    public String getName() {
        return name;
    }
}
