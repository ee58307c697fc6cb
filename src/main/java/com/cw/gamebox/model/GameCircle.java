/*
 * Holds one game circle that the constructor reads from fixed keys of a JSON object. It implements
 * Serializable. articleCount is the only field with a setter, so it is the only value that can
 * change after parsing; every other field stays as read.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 游戏圈。Passed between screens as a Serializable extra.
 */
public class GameCircle implements Serializable {
    private int id;
    private String circleKey;
    private String name;
    private String iconUrl;
    private String coverImage;
    private int gameId;
    // 游戏圈对应的订阅号 id, 0 时按游戏 id 关注
    private int topicId;
    private int followCount;
    private int articleCount;
    // 1 已锁定(不能发帖)
    private int lockState;
    // 1 可以申请版主(招募中)
    private int applyModeratorState;

    public GameCircle(JSONObject object) {
        // The id is read from "gamecircleid", and iconUrl and coverImage are read from "icon" and
        // "cover".
        this.id = JsonUtil.getInt(object, "gamecircleid");
        this.circleKey = JsonUtil.getString(object, "circlekey");
        this.name = JsonUtil.getString(object, "name");
        this.iconUrl = JsonUtil.getString(object, "icon");
        this.coverImage = JsonUtil.getString(object, "cover");
        // gameId is read from "appid", not from a key named after games.
        this.gameId = JsonUtil.getInt(object, "appid");
        this.topicId = JsonUtil.getInt(object, "topicid");
        this.followCount = JsonUtil.getInt(object, "followcount");
        this.articleCount = JsonUtil.getInt(object, "articlecount");
        // lockState and applyModeratorState are kept as raw ints; the field notes give a meaning
        // only to the value 1, so a test must compare against 1 rather than treat any nonzero
        // value alike.
        this.lockState = JsonUtil.getInt(object, "lockstate");
        this.applyModeratorState = JsonUtil.getInt(object, "applystate");
    }

    public int getId() {
        return id;
    }

    public String getCircleKey() {
        return circleKey;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getGameId() {
        return gameId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getArticleCount() {
        return articleCount;
    }

    /**
     * The only mutator; it changes the in-memory count and touches no other field.
     */
    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getLockState() {
        return lockState;
    }

    public int getApplyModeratorState() {
        return applyModeratorState;
    }
}
