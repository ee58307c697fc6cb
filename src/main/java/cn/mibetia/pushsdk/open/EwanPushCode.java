/*
 * Integer result codes for the push SDK: negative values mark parameter, token, signature,
 * server-busy and disconnect errors, and 100 to 102 mark failed subscribe, unsubscribe and send
 * operations.
 */
package cn.mibetia.pushsdk.open;

public class EwanPushCode {
	public static final int ERROR_PARAM = -1;//参数异常
	public static final int ERROR_TOKEN_TIMETICKET = -2;//token过期或未生成
	public static final int ERROR_OAUTH_SIGN  = -3;      //签名过期或未生成
	public static final int ERROR_SERVER_BUSY = -4;     //服务器繁忙
	public static final int ERROR_NETWORD_DISCONNECT = -5;//断网链接
	public static final int ERROR_SUBSCRIBE_FAIL  = 100;   //订阅失败
	public static final int ERROR_UNSUBSCRIBE_FAIL = 101;  //取消订阅失败
	public static final int ERROR_SEND_MESSAGE_FAIL = 102;  //发送失败
}
