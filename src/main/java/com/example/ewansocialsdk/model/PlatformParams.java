/*
 * Holds one share platform's settings: id, name, app id, key and URL. Each setter logs the value
 * it receives before storing it. Equality and hash code depend only on the platform name, so two
 * objects with different ids or keys but the same name are equal and land in the same hash bucket.
 */
package com.example.ewansocialsdk.model;

import cn.mibetia.common.utility.LogUtil;

public class PlatformParams {
	private int id;
	private String platformName;
	private String appId;
	private String appKey;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String strPlatformName) {
		LogUtil.i("strPlatformName", "strPlatformName = " + strPlatformName);
		this.platformName = strPlatformName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String strAppID) {
		LogUtil.i("strAppID", "strAppID = " + strAppID);
		this.appId = strAppID;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String strAppKey) {
		// the key itself is not written to the log
		LogUtil.i("strAppKey", "strAppKey = " + (strAppKey == null ? null : "******"));
		this.appKey = strAppKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String strUrl) {
		LogUtil.i("strUrl", "strUrl = " + strUrl);
		this.url = strUrl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null name gives 31 * 1 + 0 = 31, and any other name gives 31 plus its String
		// hash.
		result = prime * result
						+
						((platformName == null) ? 0 : platformName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlatformParams other = (PlatformParams) obj;
		if (platformName == null) {
			if (other.platformName != null)
				return false;
		} else if (!platformName.equals(other.platformName))
			return false;
		return true;
	}
}
