/*
 * Mutable bean for one download record. Every field has a plain getter and setter with no
 * validation, so any value, null strings included, is stored and returned exactly as given.
 */
package com.cw.download.manager;

/**
 * 下载记录(数据库 download_info 表的一行)
 * 
 * 
 */
public class DownloadInfo {
	private int appId;
	private String name;
	private String icon;
	private String url;
	private String packageName;
	/**
	 * A long keeps sizes beyond the int range.
	 */
	private long size;
	private int score;
	private String type;
	private String version;
	private int finishState;	// 1 已完成, 2 未完成

	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getFinishState() {
		return finishState;
	}
	public void setFinishState(int finishState) {
		// Any int is accepted. Only 1 and 2 carry the meanings noted on the field, and unset
		// records read 0.
		this.finishState = finishState;
	}
}
