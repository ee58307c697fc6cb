/*
 * Holds one entry pairing a game (appid, appname, versioncode) with a service (serviceid,
 * servicename) and an opening time, mapped from lowercase JSON keys by Gson.
 */
package com.cw.gamebox.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NewGameBean {
	
	@SerializedName("appid")
	private int appID;
	@SerializedName("appname")
	private String appName;
	/**
	 * Parsed with the date format of the Gson instance in use; a value in another format fails to
	 * parse, and an absent key leaves null.
	 */
	@SerializedName("opentime")
	private Date openTime;
	@SerializedName("serviceid")
	private int serviceID;
	@SerializedName("servicename")
	private String serviceName;
	/**
	 * Kept as the string sent under versioncode; GameBean reads its version from a different key,
	 * gamever.
	 */
	@SerializedName("versioncode")
	private String versionCode;
	
	public int getAppID() {
		return appID;
	}
	public String getAppName() {
		return appName;
	}
	public Date getOpenTime() {
		return openTime;
	}
	public int getServiceID() {
		return serviceID;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setAppID(int appID) {
		this.appID = appID;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setOpenTime(Date openTime) {
		this.openTime = openTime;
	}
	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
	

}
