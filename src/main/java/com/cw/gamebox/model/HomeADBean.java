/*
 * Describes one ad banner as Gson reads it: image, title, target id and target URL. The toType
 * field picks where a tap leads, using the TO_TYPE_* codes 0 to 6. The AD_PLACE_TYPE_* constants
 * are string codes for where ads are placed, from the home page ("101") to the three game lists
 * ("201" to "203").
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

public class HomeADBean {
	
	public static final int TO_TYPE_NOTHING = 0;	//无跳转
	public static final int TO_TYPE_NEWS = 1;	//跳转至资讯
	public static final int TO_TYPE_ACTIVITY = 2;	//跳转至活动
	public static final int TO_TYPE_RAIDERS = 3;	//跳转至攻略
	public static final int TO_TYPE_GAME = 4;	//跳转至游戏
	public static final int TO_TYPE_GIFTPACK = 5;	//跳转至礼包
	public static final int TO_TYPE_WEB = 6;	//跳转至网页
	
	/**
	 * Stored as strings, while GameBean's list-type codes with the same digits are Integers, so
	 * the two cannot be compared directly.
	 */
	public static final String AD_PLACE_TYPE_HOME = "101";	//首页广告
	public static final String AD_PLACE_TYPE_GAME_HOT = "201";	//热门游戏列表
	public static final String AD_PLACE_TYPE_GAME_NEW = "202";	//最新游戏列表
	public static final String AD_PLACE_TYPE_GAME_ALL = "203";	//所有游戏列表

	@SerializedName("adimgid")
	private int adImgID;	//广告ID
	@SerializedName("contenturl")
	private String contentURL;	//跳转URL
	/**
	 * The JSON key is id; it names the target content, not the ad, which has its own adImgID.
	 */
	@SerializedName("id")
	private int id;	//跳转内容ID
	@SerializedName("imgurl")
	private String imgUrl;	//图片地址
	@SerializedName("title")
	private String title;	//标题
	/**
	 * An absent key leaves 0, the value of TO_TYPE_NOTHING.
	 */
	@SerializedName("totype")
	private int toType;	//跳转类型
	
	
	public int getAdImgID() {
		return adImgID;
	}
	public String getContentURL() {
		return contentURL;
	}
	public int getId() {
		return id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getTitle() {
		return title;
	}
	public int getToType() {
		return toType;
	}
	public void setAdImgID(int adImgID) {
		this.adImgID = adImgID;
	}
	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setToType(int toType) {
		this.toType = toType;
	}
	
}
