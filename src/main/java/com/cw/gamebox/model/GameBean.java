/*
 * Holds one game's data as Gson reads it, mapping lowercase JSON keys such as appid, downloadurl
 * and imglist onto fields through @SerializedName. The gift-pack flag is stored as an int and read
 * as a boolean through hasGiftPack(), and the boolean setter keeps it in step. The
 * isRecommendation flag is the only field without an annotation. Static Integer codes name
 * operation steps, download sources and list types for callers. The nested GameInstalled pairs a
 * package name with a version string. The class is Serializable, with its serialVersionUID fixed
 * at 1.
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Operation codes run from 1 to 5 in the order click, download begin, download finish,
	 * install, activation; they are boxed Integers, not ints.
	 */
	public static final Integer GAME_OPERATING_CLICK		                = 1;
	public static final Integer GAME_OPERATING_DOWNLOAD_BEGIN		        = 2;
	public static final Integer GAME_OPERATING_DOWNLOAD_FINISH		        = 3;
	public static final Integer GAME_OPERATING_INSTALL		                = 4;
	public static final Integer GAME_OPERATING_ACTIVATION		                = 5;
	/**
	 * Download-source codes: 0 for none, 1 from a list, 2 from a detail view.
	 */
	public static final Integer GAME_DOWNLOAD_TYPE_NULL                     = 0;
	public static final Integer GAME_DOWNLOAD_TYPE_FROM_LIST                = 1;
	public static final Integer GAME_DOWNLOAD_TYPE_FROM_INFO                = 2;
	/**
	 * List-type codes 201 to 203 carry the same digits as the string place codes "201" to "203" in
	 * HomeADBean.
	 */
	public static final Integer GAME_LIST_TYPE_HOT							= 201;
	public static final Integer GAME_LIST_TYPE_NEW							= 202;
	public static final Integer GAME_LIST_TYPE_ALL							= 203;
	public static final Integer GAME_LIST_TYPE_PREPARATORY					= 4;
	
	@SerializedName("appid")
	private int appID;	//应用ID
	@SerializedName("appname")
	private String appName;	//应用名称
	@SerializedName("downloadurl")
	private String downloadUrl;	//下载地址
	@SerializedName("gamedes")
	private String gameDescription;	//游戏详细介绍
	@SerializedName("gamescore")
	private int gameScore;	//游戏分数
	@SerializedName("gametypename")
	private String gameTypeName;	//游戏类型
	@SerializedName("gamever")
	private String gameVersion;	//游戏版本号
	/**
	 * Kept as an int because the JSON sends a number; read it through hasGiftPack() rather than
	 * comparing the raw value.
	 */
	@SerializedName("isgiftpack")
	private int hasGiftPack;	//是否有礼包
	@SerializedName("icon")
	private String iconUrl;	//游戏图标
	@SerializedName("imglist")
	private List<String> imageList;	//游戏图片集
	@SerializedName("oldgamever")
	private String oldGameVersion;	//旧游戏默认版本号
	@SerializedName("packagename")
	private String packageName;	//游戏包名
	@SerializedName("packagesize")
	private String packageSize;	//游戏包大小
	@SerializedName("sharetext")
	private String shareText;	//推荐内容
	@SerializedName("sharetitle")
	private String shareTitle;	//推荐标题
	@SerializedName("shareurl")
	private String shareUrl;	//推荐URL
	private boolean isRecommendation;	//是否是推荐列表
	
	public int getAppID() {
		return appID;
	}
	public String getAppName() {
		return appName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getGameDescription() {
		return gameDescription;
	}
	public int getGameScore() {
		return gameScore;
	}
	public String getGameTypeName() {
		return gameTypeName;
	}
	public String getGameVersion() {
		return gameVersion;
	}
	public int getHasGiftPack() {
		return hasGiftPack;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public List<String> getImageList() {
		return imageList;
	}
	public String getOldGameVersion() {
		return oldGameVersion;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPackageSize() {
		return packageSize;
	}
	public String getShareText() {
		return shareText;
	}
	public String getShareTitle() {
		return shareTitle;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	
	/**
	 * Only the value 1 counts as having a gift pack; 0, 2, -1 or an absent key (left at 0) all
	 * give false.
	 */
	public boolean hasGiftPack(){
		return this.hasGiftPack == 1;
	}
	public boolean isRecommendation() {
		return isRecommendation;
	}
	public void setAppID(int appID) {
		this.appID = appID;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setGameDescription(String gameDescription) {
		this.gameDescription = gameDescription;
	}
	public void setGameScore(int gameScore) {
		this.gameScore = gameScore;
	}
	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	public void setHasGiftPack(int hasGiftPack) {
		this.hasGiftPack = hasGiftPack;
	}
	/**
	 * Converts the boolean to 1 or 0, so hasGiftPack() returns exactly what was passed in here.
	 */
	public void setHasGiftPack(boolean hasGiftPack) {
		this.hasGiftPack = (hasGiftPack ? 1 : 0);
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
	public void setOldGameVersion(String oldGameVersion) {
		this.oldGameVersion = oldGameVersion;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}
	public void setRecommendation(boolean isRecommendation) {
		this.isRecommendation = isRecommendation;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Unlike the outer class, its fields are public, have no annotations, and are set only through
	 * the constructor.
	 */
	public static class GameInstalled {
		public String packagename; //游戏包名
		public String gamever; //游戏版本号
		
		public GameInstalled(String packagename ,String gamever){
			this.packagename = packagename;
			this.gamever = gamever;
		}
	}
		
}
