/*
 * Models one comment on a post. It can be built from a JSON object, or built empty and then filled
 * through setters. Every field except vipLevel has a setter, so a comment made with the
 * no-argument constructor keeps vipLevel null and getVipLevel returns null for it. latestReply
 * holds a single reply object, and only when the JSON carries one.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 帖子的一条评论。The reply screen gets it as a Serializable extra, or builds an empty one and
 * fills it from the first reply of the list.
 */
public class ArticleComment implements Serializable {
    private int id;
    private int userId;
    private String nickname;
    private String avatar;
    private Integer vipLevel;
    private String content;
    private String time;
    private int likeCount;
    private int replyCount;
    private boolean liked;
    private ArticleReply latestReply;

    /**
     * Leaves the ints at 0, liked false and every reference field null until a setter runs.
     */
    public ArticleComment() {
    }

    public ArticleComment(JSONObject object) {
        // The id comes from "commentid", not "id".
        this.id = JsonUtil.getInt(object, "commentid");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.avatar = JsonUtil.getString(object, "avatar");
        // vipLevel is set only when the key exists, so null marks a missing level while 0 stays a
        // real value.
        if (object.has("viplevel")) {
            this.vipLevel = JsonUtil.getInt(object, "viplevel");
        }
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
        this.likeCount = JsonUtil.getInt(object, "likecount");
        this.replyCount = JsonUtil.getInt(object, "replycount");
        this.liked = JsonUtil.getBoolean(object, "liked");
        // The nested "reply" object becomes latestReply. When it is missing or not an object,
        // latestReply stays null.
        JSONObject replyObj = object.optJSONObject("reply");
        if (replyObj != null) {
            this.latestReply = new ArticleReply(replyObj);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getVipLevel() {
        return vipLevel;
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

    public void setTime(String time) {
        this.time = time;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * replyCount is independent of latestReply: setting one does not change the other.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public ArticleReply getLatestReply() {
        return latestReply;
    }

    /**
     * Replaces the held reply reference outright, and passing null clears it.
     */
    public void setLatestReply(ArticleReply latestReply) {
        this.latestReply = latestReply;
    }
}
