/*
 * Defines numeric error codes and maps each one to a Chinese user-facing message in a SparseArray
 * that a static block fills once. Codes near 1000 cover account, phone, payment, login and
 * avatar-upload failures, and codes near 2000 cover network, gift, data and request failures.
 * getTip is the only lookup. STATUS_SUCCESS_CODE and STATUS_FAIL_CODE are separate status values
 * and have no message.
 */
package cn.mibetia.common.httpcore;

import android.util.SparseArray;

public class ErrorCode {

	public static int ERROR_SERVER_BUSY = 1000;
	public static int ERROR_EXIXT_USERNAME = 1001;
	public static int ERROR_INPUT = 1002;
	public static int ERROR_ORIGINAL_PWD = 1003;
	public static int ERROR_PHONE_CODE = 1004;
	public static int ERROR_UNBIND_PHONE = 1005;
	public static int ERROR_SEND_PHONE = 1006;
	public static int ERROR_REQUEST_ALIPAY = 1007;
	public static int ERROR_PAY_CHANNEL = 1008;
	public static int ERROR_USER_LOGIN = 1009;
	public static int ERROR_PHONE_CORRECT_FGT = 1010;
	public static int ERROR_PHONE_CORRECT_UNBIND = 1011;
	public static int ERROR_APPID_OAUTH = 1012;
	public static int ERROR_UNBIND_OVERTIME = 1013;
	public static int ERROR_UPLOAD_AVATAR = 1014;

	public static int ERROR_NETWORD_DISCONNECT = 2000;
	public static int ERROR_GIFT_GETED = 2001;
	public static int ERROR_JSON_PARSE = 2002;
	public static int ERROR_SERVER = 2003;

	public static final int STATUS_SUCCESS_CODE = 200;
	public static final int STATUS_FAIL_CODE = -100;

	/**
	 * The keys are the numbers the public fields hold when the class initializes. If a field is
	 * reassigned later, the message stays under the old number, and getTip on the new number
	 * returns the default text.
	 */
	private static SparseArray<String> errorTip = new SparseArray<String>();

	static {
		//1000
		errorTip.put(ERROR_SERVER_BUSY, "服务器繁忙.");
		errorTip.put(ERROR_EXIXT_USERNAME, "账号已存在.");
		errorTip.put(ERROR_INPUT, "账号或密码错误.");
		errorTip.put(ERROR_ORIGINAL_PWD, "原始密码错误.");
		errorTip.put(ERROR_PHONE_CODE, "动态验证码错误.");
		errorTip.put(ERROR_UNBIND_PHONE, "账号未绑定手机.");
		errorTip.put(ERROR_SEND_PHONE,"验证码发送至手机失败.");
		errorTip.put(ERROR_REQUEST_ALIPAY,"支付宝请求失败.");
		errorTip.put(ERROR_PAY_CHANNEL,"该支付通道当前不可用.");
		errorTip.put(ERROR_USER_LOGIN,"账号未登录.");
		errorTip.put(ERROR_PHONE_CORRECT_FGT,"与绑定的手机号码不符.");
		errorTip.put(ERROR_PHONE_CORRECT_UNBIND,"解绑手机时与绑定的手机号码不符.");
		errorTip.put(ERROR_APPID_OAUTH,"授权失败.");
		errorTip.put(ERROR_UNBIND_OVERTIME,"该号码解绑未超过24小时.");
		errorTip.put(ERROR_UPLOAD_AVATAR,"上传头像失败.");

		//2000
		errorTip.put(ERROR_GIFT_GETED, "礼包已经领取过");
		errorTip.put(ERROR_NETWORD_DISCONNECT, "网络不可用,请检查网络.");
		errorTip.put(ERROR_SERVER, "网络请求失败.");
		errorTip.put(ERROR_JSON_PARSE,"数据有误.");
	}

	public static String getTip(int code) {
		// Any code without an entry gets the default unknown-error text. For example, getTip(200),
		// which is STATUS_SUCCESS_CODE, returns that text.
		return errorTip.get(code, "未知错误.");
	}

}
