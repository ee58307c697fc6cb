/*
 * Holds one game comment, either parsed from a JSON object or built empty and filled through
 * setters. The constructor reads the flat fields, and reads viplevel only when it is present so
 * that vipLevel can stay null. It also turns the optional reply object into a CommentAuthor kept
 * as latestReply. Every field except gameName has a setter, so the like, reply and content state
 * can be updated in place. CommentSubmitResult is a separate holder for the status of a submit
 * request.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 游戏评论。The reply list screen gets it as an extra, or builds an empty one and fills it from
 * the first reply of the list.
 */
public class Comment implements Serializable {
    private int id;
    private int appId;
    private String gameName;
    private int userId;
    private String nickname;
    private String avatarUrl;
    /**
     * Boxed, so null means viplevel was absent from the JSON, unlike the int fields.
     */
    private Integer vipLevel;
    private String content;
    private String time;
    // 10 分制
    private double score;
    private int likeCount;
    /**
     * Counted separately from latestReply, which holds one reply at most.
     */
    private int replyCount;
    private boolean liked;
    // 评论下显示的最新一条回复
    private CommentAuthor latestReply;

    /**
     * Leaves every field at its default (0, false or null) for callers that fill the comment
     * through setters.
     */
    public Comment() {
    }

    public Comment(JSONObject object) {
        this.id = JsonUtil.getInt(object, "commentid");
        this.appId = JsonUtil.getInt(object, "appid");
        this.gameName = JsonUtil.getString(object, "appname");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        this.avatarUrl = JsonUtil.getString(object, "avatar");
        // Checked with has() so that a missing key does not turn into a level value.
        if (object.has("viplevel")) {
            this.vipLevel = JsonUtil.getInt(object, "viplevel");
        }
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
        this.score = JsonUtil.getDouble(object, "score");
        this.likeCount = JsonUtil.getInt(object, "likecount");
        this.replyCount = JsonUtil.getInt(object, "replycount");
        this.liked = JsonUtil.getBoolean(object, "liked");
        // latestReply stays null when reply is missing or is not a JSON object, so readers must
        // null-check it.
        JSONObject replyObj = object.optJSONObject("reply");
        if (replyObj != null) {
            this.latestReply = new CommentAuthor(replyObj);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getGameName() {
        return gameName;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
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

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public CommentAuthor getLatestReply() {
        return latestReply;
    }

    public void setLatestReply(CommentAuthor latestReply) {
        this.latestReply = latestReply;
    }

    /**
     * 提交评论的结果: status 1 成功, 2 不提示, 其他为异常。
     */
    public static class CommentSubmitResult {
        private int status;

        /**
         * Reads only the status key; any other content of the response is ignored.
         */
        public CommentSubmitResult(JSONObject object) {
            this.status = JsonUtil.getInt(object, "status");
        }

        public int getStatus() {
            return status;
        }
    }
}
