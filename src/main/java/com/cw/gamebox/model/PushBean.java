/*
 * Holds one push message as Gson reads it: title, content and message id, plus where a tap should
 * go. The destination is given by toType, which uses the same TO_TYPE_* codes 0 to 6 as
 * HomeADBean, together with a target id or URL. The class is Serializable, with its
 * serialVersionUID fixed at 1.
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TO_TYPE_NOTHING = 0;	//无跳转
	public static final int TO_TYPE_NEWS = 1;	//跳转至资讯
	public static final int TO_TYPE_ACTIVITY = 2;	//跳转至活动
	public static final int TO_TYPE_RAIDERS = 3;	//跳转至攻略
	public static final int TO_TYPE_GAME = 4;	//跳转至游戏
	public static final int TO_TYPE_GIFTPACK = 5;	//跳转至礼包
	public static final int TO_TYPE_WEB = 6;	//跳转至网页
	
	/**
	 * An absent key leaves 0.
	 */
	@SerializedName("codetype")
	private int codeType;
	@SerializedName("content")
	private String content;	//消息内容
	@SerializedName("contenturl")
	private String contentURL;	//跳转URL
	/**
	 * A long, so message ids beyond the int range still fit.
	 */
	@SerializedName("msgid")
	private long messageID;	//推送消息的ID
	/**
	 * The JSON key is id, but the Java name is objectID; renaming the field leaves parsing
	 * unchanged, while changing the annotation does not.
	 */
	@SerializedName("id")
	private int objectID;	//跳转内容ID
	@SerializedName("title")
	private String title;	//标题
	/**
	 * An absent key leaves 0, which equals TO_TYPE_NOTHING.
	 */
	@SerializedName("totype")
	private int toType;
	
	public int getCodeType() {
		return codeType;
	}
	public String getContent() {
		return content;
	}
	public String getContentURL() {
		return contentURL;
	}
	public long getMessageID() {
		return messageID;
	}
	public int getObjectID() {
		return objectID;
	}
	public String getTitle() {
		return title;
	}
	public int getToType() {
		return toType;
	}
	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	public void setMessageID(long messageID) {
		this.messageID = messageID;
	}
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setToType(int toType) {
		this.toType = toType;
	}

	
}
