/*
 * Holds one requirement for applying as moderator, read from a JSON object: its title, link text,
 * whether it is met and an action type. The constructor sets every field once.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 申请版主的一项资格条件及是否已达成。
 */
public class Qualification {
    private String title;
    private String linkText;
    // 1 已达成
    private int status;
    private int actionType;

    public Qualification(JSONObject object) {
        this.title = JsonUtil.getString(object, "title");
        this.linkText = JsonUtil.getString(object, "linktext");
        this.status = JsonUtil.getInt(object, "status");
        // actionType is stored as the raw integer from "actiontype"; nothing in this class maps it
        // to an action.
        this.actionType = JsonUtil.getInt(object, "actiontype");
    }

    public String getTitle() {
        return title;
    }

    public String getLinkText() {
        return linkText;
    }

    public int getStatus() {
        return status;
    }

    public int getActionType() {
        return actionType;
    }
}
