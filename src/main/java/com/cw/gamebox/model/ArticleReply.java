/*
 * Models one reply under a post comment, either filled from a JSON object or left empty by the
 * no-argument constructor. Nickname, content, like count and liked state have setters, so they can
 * be changed after construction. Id, user id, avatar and time have no setters: they stay as read
 * from JSON, or at their defaults (0 or null) for an empty instance.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 对帖子评论的一条回复。
 */
public class ArticleReply implements Serializable {
    private int id;
    private int userId;
    private String nickname;
    private String avatar;
    private String content;
    private String time;
    private int likeCount;
    private boolean liked;

    /**
     * Leaves every field at its Java default, so getId returns 0, isLiked returns false and the
     * strings stay null until the setters fill them.
     */
    public ArticleReply() {
    }

    public ArticleReply(JSONObject object) {
        this.id = JsonUtil.getInt(object, "replyid");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.avatar = JsonUtil.getString(object, "avatar");
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
        this.likeCount = JsonUtil.getInt(object, "likecount");
        this.liked = JsonUtil.getBoolean(object, "liked");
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
