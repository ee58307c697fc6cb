/*
 * Immutable push init parameters: all four values are fixed by the constructor and only read back
 * through getters.
 */
package cn.mibetia.pushsdk.open;

/**
 * 推送初始化参数（EwanPushClient.EwanPushInit）
 */
public class InitInfo {

	private String appId;		//应用ID（accessid）
	private String signKey;		//应用密钥（accesskey，也是协议加密密钥）
	private String userId;		//用户ID
	private int debugMode;		//请求方式：0 测试，1 正式

	/**
	 * No argument is checked, so a null string is returned as null later.
	 */
	public InitInfo(String appId, String signKey, String userId, int debugMode) {
		super();
		this.appId = appId;
		this.signKey = signKey;
		this.userId = userId;
		this.debugMode = debugMode;
	}

	public String getAppId() {
		return appId;
	}

	public String getSignKey() {
		return signKey;
	}

	public String getUserId() {
		return userId;
	}

	public int getDebugMode() {
		return debugMode;
	}
}
