/*
 * Describes one share target by id, name and platform, using public fields that the getters and
 * setters read and write directly.
 */
package com.example.ewansocialsdk.model;

/**
 * 分享目标
 * 
 */
public class ShareTarget {

	public int id;
	/**
	 * 目标名
	 */
	public String name;

	/**
	 * 目标平台
	 */
	public SharePlatform platform;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public SharePlatform getPlatform() {
		return this.platform;
	}

	public void setPlatform(SharePlatform platform) {
		this.platform = platform;
	}

}
