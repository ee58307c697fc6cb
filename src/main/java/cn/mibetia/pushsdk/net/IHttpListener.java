/*
 * Receives an HTTP call's response text and extra data, or a result code and exception.
 */
package cn.mibetia.pushsdk.net;

public interface IHttpListener {
	void onComplete(String response,Object data);
	void onException(int resultCode,Exception e);
}
