/*
 * Holds one user who liked a post. The constructor reads it once from a JSON object, and the
 * getters only expose it afterwards.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 给帖子点赞的一个用户。
 */
public class ArticleGoods implements Serializable {
    private int id;
    private int userId;
    private String nickname;
    private String iconUrl;
    private String intro;
    /**
     * Boxed so that null can mean the server sent no viplevel, unlike the int fields, which always
     * hold a number.
     */
    private Integer vipLevel;

    public ArticleGoods(JSONObject object) {
        this.id = JsonUtil.getInt(object, "id");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.iconUrl = JsonUtil.getString(object, "avatar");
        this.intro = JsonUtil.getString(object, "intro");
        // The has() check guards the read, so a missing key leaves vipLevel null instead of
        // turning into some level value.
        if (object.has("viplevel")) {
            this.vipLevel = JsonUtil.getInt(object, "viplevel");
        }
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntro() {
        return intro;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }
}
