/*
 * Reads one pushed message from a JSON object in the constructor and exposes its fields through
 * getters. Several server keys differ from the field names: msgid gives id, image gives imageUrl
 * and authoricon gives authorIconUrl. The only nested part is the optional link object, which
 * becomes a DynamicLinkInfo.AttachmentInfo describing what opens when the message is tapped.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

/**
 * 订阅号推送的一条资讯(图文消息)。Shown in a post card and in the message archives lists.
 */
public class ArticleMessage implements Serializable {
    private int id;
    private int topicId;
    private int typeId;
    private int actionType;
    private String title;
    private String labels;
    private String imageUrl;
    private String author;
    private String authorIconUrl;
    private int commentCount;
    private int readCount;
    /**
     * Null when the message has no usable link object, so callers must check it before reading its
     * type and value.
     */
    private DynamicLinkInfo.AttachmentInfo linkInfo;

    public ArticleMessage(JSONObject object) {
        this.id = JsonUtil.getInt(object, "msgid");
        this.topicId = JsonUtil.getInt(object, "topicid");
        this.typeId = JsonUtil.getInt(object, "typeid");
        this.actionType = JsonUtil.getInt(object, "actiontype");
        this.title = JsonUtil.getString(object, "title");
        this.labels = JsonUtil.getString(object, "labels");
        this.imageUrl = JsonUtil.getString(object, "image");
        this.author = JsonUtil.getString(object, "author");
        this.authorIconUrl = JsonUtil.getString(object, "authoricon");
        this.commentCount = JsonUtil.getInt(object, "commentcount");
        this.readCount = JsonUtil.getInt(object, "readcount");
        // optJSONObject yields null both when link is missing and when it is not a JSON object, so
        // either case leaves linkInfo null instead of throwing.
        JSONObject linkObj = object.optJSONObject("link");
        if (linkObj != null) {
            this.linkInfo = new DynamicLinkInfo.AttachmentInfo(linkObj);
        }
    }

    public int getId() {
        return id;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getLabels() {
        return labels;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorIconUrl() {
        return authorIconUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public DynamicLinkInfo.AttachmentInfo getLinkInfo() {
        return linkInfo;
    }
}
