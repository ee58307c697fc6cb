package cn.mibetia.pushsdk.util;

/**
 * 推送 SDK 的全局设置
 */
public class Common {
	/**
	 * 请求方式：0 测试服务器，1 正式服务器（EwanPushClient.EwanPushInit 按它选 HTTP_EWANPUSH_URL）
	 */
	public static int debugModel = 1;

	/**
	 * 推送服务器接口地址，后面接 "address/&lt;appId&gt;"（初始化）或 "bind/&lt;appId&gt;"（绑定账号）
	 */
	public static String HTTP_EWANPUSH_URL = "http://interface.push.example/v1/ticketer/";

	/**
	 * 当前发出的是否是初始化协议（初始化前设为 true，绑定账号前设为 false）
	 */
	private static boolean initProtocol = false;

	public static void setInitProtocol(boolean initProtocol) {
		Common.initProtocol = initProtocol;
	}
}
