/*
 * Holds one message parsed from JSON: an id, title, text, content URL and three ints read from
 * "id", "codetype" and "totype". All but codeType have read-only getters.
 */
package com.cw.gamebox.model;

import java.io.Serializable;

import org.json.JSONObject;

import cn.mibetia.common.utility.JsonUtil;

public class Message2 implements Serializable {

    private long msgId;                //消息id编号
    private String title;            //消息标题
    private String content;            //消息主要内容
    private String contentUrl;        //消息内容访问url
    private int id;                    //跳转id
    private int codeType;        //跳转对应id类型
    private int toType;                //消息跳转类别

    public Message2(JSONObject object) {
        // Uses org.json's optLong rather than JsonUtil, so the id is read as a long and falls back
        // to 0 when "msgid" is absent or not a number. A value such as 5000000000 therefore fits,
        // which the int-valued getInt used for the other numbers could not hold.
        this.msgId = object.optLong("msgid");
        this.title = JsonUtil.getString(object, "title");
        this.content = JsonUtil.getString(object, "content");
        this.contentUrl = JsonUtil.getString(object, "contenturl");
        this.id = JsonUtil.getInt(object, "id");
        this.codeType = JsonUtil.getInt(object, "codetype");
        this.toType = JsonUtil.getInt(object, "totype");
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getId() {
        return id;
    }

    public int getToType() {
        return toType;
    }
}
