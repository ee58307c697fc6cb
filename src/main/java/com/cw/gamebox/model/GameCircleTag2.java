/*
 * Holds one post category tag of a circle, parsed from "tagid", "name", "type" and "gamecircleid",
 * and implements Serializable.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 游戏圈里的一个帖子分类标签。Passed to the editor as the "circletagkey" extra.
 */
public class GameCircleTag2 implements Serializable {
    /**
     * id, name and type are public and writable after parsing, while circleId has only a getter;
     * type has no getter.
     */
    public int id;
    public String name;
    public int type;
    private int circleId;

    public GameCircleTag2(JSONObject object) {
        this.id = JsonUtil.getInt(object, "tagid");
        this.name = JsonUtil.getString(object, "name");
        this.type = JsonUtil.getInt(object, "type");
        this.circleId = JsonUtil.getInt(object, "gamecircleid");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCircleId() {
        return circleId;
    }
}
