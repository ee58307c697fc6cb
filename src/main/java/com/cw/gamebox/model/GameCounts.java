/*
 * Holds four counts for a game, kept as strings and read from the "gift", "gl", "bbs" and "act"
 * keys of a nested JSON object. The getters return "" in place of null.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class GameCounts implements Serializable {

    private String giftNums;    //游戏礼包数
    private String glNums;        //游戏攻略数
    private String bbsNums;        //游戏论坛帖子数
    private String actNums;        //游戏活动数

    /**
     * The counts stay strings as sent, so a caller that needs a number must parse them itself. An
     * empty result from a getter means the value was null.
     */
    public GameCounts(JSONObject object) {
        this.giftNums = JsonUtil.getString(object, "gift");
        this.glNums = JsonUtil.getString(object, "gl");
        this.bbsNums = JsonUtil.getString(object, "bbs");
        this.actNums = JsonUtil.getString(object, "act");
    }

    public String getGift() {
        return giftNums == null ? "" : giftNums;
    }

    public String getGl() {
        return glNums == null ? "" : glNums;
    }

    public String getBbs() {
        return bbsNums == null ? "" : bbsNums;
    }
}
