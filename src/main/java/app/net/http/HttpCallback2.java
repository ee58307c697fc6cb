/*
 * Callback for one request: a response body with its tag, or an error code.
 */
package app.net.http;

/**
 * Http请求回调类
 */
public interface HttpCallback2 {

	void onSuccess(String result, Object tag);

	void onError(int errorCode, Exception exception);

}
