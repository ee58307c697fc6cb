/*
 * Holds one reply in a game comment's reply list. It is read from a JSON object with the same keys
 * as Comment, apart from appname, replycount and reply. Only nickname, content, like count and
 * liked state can be changed after construction. The rest stay as parsed, or at their defaults
 * when the no-argument constructor is used.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 游戏评论的一条回复(回复人和回复内容)。The first item of a reply list is the comment itself.
 */
public class CommentAuthor implements Serializable {
    /**
     * Read from commentid, the same key that Comment uses for its own id.
     */
    private int commentId;
    private int appId;
    private int userId;
    private String nickname;
    private String avatarUrl;
    /**
     * Null when viplevel is absent, because the constructor reads it only after has() finds the
     * key.
     */
    private Integer vipLevel;
    private String content;
    private String time;
    private double score;
    private int likeCount;
    private boolean liked;

    /**
     * Creates an instance with every field at its default. Only the fields that have setters can
     * be filled afterwards.
     */
    public CommentAuthor() {
    }

    public CommentAuthor(JSONObject object) {
        this.commentId = JsonUtil.getInt(object, "commentid");
        this.appId = JsonUtil.getInt(object, "appid");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.avatarUrl = JsonUtil.getString(object, "avatar");
        if (object.has("viplevel")) {
            this.vipLevel = JsonUtil.getInt(object, "viplevel");
        }
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
        this.score = JsonUtil.getDouble(object, "score");
        this.likeCount = JsonUtil.getInt(object, "likecount");
        this.liked = JsonUtil.getBoolean(object, "liked");
    }

    public int getCommentId() {
        return commentId;
    }

    public int getAppId() {
        return appId;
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

    public String getAvatarUrl() {
        return avatarUrl;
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

    public double getScore() {
        return score;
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
