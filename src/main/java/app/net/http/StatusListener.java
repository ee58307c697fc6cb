/*
 * Reports a StatusHolder result, or an error code with its message.
 */
package app.net.http;

/**
 * 客户请求状态监听器
 */
public interface StatusListener {

	void onResult(StatusHolder status);

	void onError(int errorCode, String message);

}
