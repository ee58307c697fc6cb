/*
 * Starts each request on its own HttpTask thread and returns at once. The result reaches the
 * caller only through the HttpCallback2, on that worker thread.
 */
package app.net.http;

import android.content.Context;

import java.util.Map;

/**
 * HTTP请求发送器，负责发送HTTP请求
 */
public class HttpSender {

	private static String TASK_NAME = "AsyncHttpPostTask";

	public void postRequest(Context context, String url, Map<String, String> params, String body, HttpCallback2 callback, String charset, boolean isEncode, String encryptkey) {
		// Passes a null extra, so onSuccess receives a null tag.
		sendRequest(context, url, params, body, "POST", callback, null, charset, isEncode, encryptkey);
	}

	public void sendRequest(Context context, String url, Map<String, String> params, String body, String method, HttpCallback2 callback, Object extra, String charset, boolean isencode, String encryptkey) {
		new HttpTask(this, context, url, method, params, body, charset, isencode, encryptkey, callback, extra).start();
	}

}
