/*
 * Holds one entry of the post message list, copied field by field from a JSON object by the only
 * constructor. The getters return the stored values, and nothing in the class changes them after
 * construction.
 */
package com.cw.gamebox.model;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 帖子消息列表的一项(别人评论、回复或点赞了我的帖子)。
 */
public class MessageItem {
    private int messageId;
    private int type;
    private int userId;
    private String nickname;
    private long essayId;
    private int relatedId;
    private String content;
    private String time;

    public MessageItem(JSONObject object) {
        this.messageId = JsonUtil.getInt(object, "msgid");
        this.type = JsonUtil.getInt(object, "type");
        this.userId = JsonUtil.getInt(object, "userid");
        this.nickname = JsonUtil.getString(object, "nickname");
        // Only the article id is held as a long; the message, user and related ids are ints.
        this.essayId = JsonUtil.getLong(object, "articleid");
        this.relatedId = JsonUtil.getInt(object, "relatedid");
        this.content = JsonUtil.getString(object, "content");
        this.time = JsonUtil.getString(object, "time");
    }

    public int getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public long getEssayId() {
        return essayId;
    }

    public int getRelatedId() {
        return relatedId;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
