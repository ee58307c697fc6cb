/*
 * Maps numeric error codes to user-facing message strings, held in a SparseArray that the static
 * initializer fills once. getErrorMessage looks a code up and falls back to a fixed unknown-error
 * text for any code without an entry.
 */
package app.net.http;

import android.util.SparseArray;

/**
 * 错误代码
 */
public class ErrorCodes {

	/** 新接口(HttpClient)服务器的一般错误码：errormsg 直接提示给用户 */
	public static int SERVER_MESSAGE = 1;

	/**
	 * Codes in the 1000 range all get entries in messages below. SERVER_MESSAGE has none, so
	 * looking it up yields the fallback text.
	 */
	public static int SERVER_BUSY = 1000;
	public static int ACCOUNT_EXISTS = 1001;
	public static int WRONG_ACCOUNT_OR_PASSWORD = 1002;
	public static int WRONG_ORIGINAL_PASSWORD = 1003;
	public static int WRONG_CAPTCHA = 1004;
	public static int ACCOUNT_UNBOUND_PHONE = 1005;
	public static int SMS_SEND_FAILED = 1006;
	public static int ALIPAY_REQUEST_FAILED = 1007;
	public static int CHANNEL_UNAVAILABLE = 1008;
	public static int NOT_LOGGED_IN = 1009;
	public static int PHONE_MISMATCH = 1010;
	public static int UNBIND_PHONE_MISMATCH = 1011;
	public static int AUTHORIZATION_FAILED = 1012;
	public static int UNBIND_WITHIN_24_HOURS = 1013;
	public static int AVATAR_UPLOAD_FAILED = 1014;

	/**
	 * HttpTask uses the 2000 range for local failures: NETWORK_UNAVAILABLE when no network is
	 * found, and NETWORK_REQUEST_FAILED for I/O errors.
	 */
	public static int NETWORK_UNAVAILABLE = 2000;
	public static int GIFT_ALREADY_CLAIMED = 2001;
	public static int DATA_ERROR = 2002;
	public static int NETWORK_REQUEST_FAILED = 2003;


	private static SparseArray messages = new SparseArray();

	static {
		messages.put(SERVER_BUSY, "服务器繁忙.");
		messages.put(ACCOUNT_EXISTS, "账号已存在.");
		messages.put(WRONG_ACCOUNT_OR_PASSWORD, "账号或密码错误.");
		messages.put(WRONG_ORIGINAL_PASSWORD, "原始密码错误.");
		messages.put(WRONG_CAPTCHA, "动态验证码错误.");
		messages.put(ACCOUNT_UNBOUND_PHONE, "账号未绑定手机.");
		messages.put(SMS_SEND_FAILED, "验证码发送至手机失败.");
		messages.put(ALIPAY_REQUEST_FAILED, "支付宝请求失败.");
		messages.put(CHANNEL_UNAVAILABLE, "该支付通道当前不可用.");
		messages.put(NOT_LOGGED_IN, "账号未登录.");
		messages.put(PHONE_MISMATCH, "与绑定的手机号码不符.");
		messages.put(UNBIND_PHONE_MISMATCH, "解绑手机时与绑定的手机号码不符.");
		messages.put(AUTHORIZATION_FAILED, "授权失败.");
		messages.put(UNBIND_WITHIN_24_HOURS, "该号码解绑未超过24小时.");
		messages.put(AVATAR_UPLOAD_FAILED, "上传头像失败.");
		messages.put(GIFT_ALREADY_CLAIMED, "礼包已经领取过");

		messages.put(NETWORK_UNAVAILABLE, "网络不可用,请检查网络.");
		messages.put(NETWORK_REQUEST_FAILED, "网络请求失败.");
		messages.put(DATA_ERROR, "数据有误.");
	}

	public static String getErrorMessage(int code) {
		// Any code not put in the static block, for example 1 or 9999, returns the default
		// argument rather than null.
		String msg = (String) messages.get(code, "未知错误.");
		return msg;
	}

}
