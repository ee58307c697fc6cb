/*
 * Runs one request on its own thread. NetworkHelper.request does all the network work, and its
 * outcome becomes a call to onSuccess with the tag or to onError with a code from ErrorCodes.
 */
package app.net.http;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import com.example.ewansocialsdk.util.StringUtils;

/**
 * 异步后台执行的HTTP请求任务类
 */
class HttpTask extends Thread {

	final HttpSender sender;
	private final Context context;
	private final String url;
	private final String method;
	private final Map<String, String> params;
	private final String body;
	private final HttpCallback2 callback;
	private final Object tag;
	private final String charset;
	private final boolean encrypt;
	private final String key;

	HttpTask(HttpSender sender, Context context, String url, String method, final Map<String, String> params, final String body, String charset, boolean isencode, String encryptkey, HttpCallback2 callback, Object extra) {
		this.sender = sender;
		this.context = context;
		this.url = url;
		this.method = method;
		this.params = params;
		this.body = body;
		this.charset = charset;
		this.encrypt = isencode;
		this.key = encryptkey;
		this.callback = callback;
		this.tag = extra;
	}

	@Override
	public void run() {
		try {
			String responseBody = NetworkHelper.request(context, url, method, params, body, charset, encrypt, key);
			// A body that StringUtils treats as empty is reported as SERVER_BUSY with a synthetic
			// exception instead of reaching onSuccess.
			if (StringUtils.isEmpty(responseBody)) {
				callback.onError(ErrorCodes.SERVER_BUSY, new NullPointerException("服务器没有返回数据."));
			} else {
				callback.onSuccess(responseBody, tag);
			}
		} catch (FileNotFoundException e) {
			// This is raised when a failing HTTP status has no error stream. It maps to the same
			// code as other I/O failures, including encryption and decryption errors.
			callback.onError(ErrorCodes.NETWORK_REQUEST_FAILED, e);
		} catch (IOException e) {
			callback.onError(ErrorCodes.NETWORK_REQUEST_FAILED, e);
		} catch (NetworkErrorException e) {
			// NetworkHelper.request raises this when getNetworkType reports no usable network.
			callback.onError(ErrorCodes.NETWORK_UNAVAILABLE, e);
		}
	}

}
