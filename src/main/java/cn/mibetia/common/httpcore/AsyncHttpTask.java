/*
 * Runs an HTTP GET or POST on a freshly started thread and reports the outcome to an
 * IHttpListener. requestGet and requestPost only fix the method and pass a null state to request,
 * which calls HttpRequest.openUrl and sorts what happens: a nonempty body goes to onComplete,
 * while an empty body or a caught exception goes to onException with an ErrorCode value. Both
 * calls return at once, and the listener runs on the worker thread rather than the caller's, so a
 * listener that touches views has to post back to the main thread.
 */
package cn.mibetia.common.httpcore;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.example.ewansocialsdk.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class AsyncHttpTask {
	private static String TAG = "AsyncHttpPostTask";

	private void request(final Context context, final String url,
			final Map<String, String> params, final String parameters,
			final String httpMethod, final IHttpListener listener,
			final Object state, final String enc, final boolean encryption,
			final String encryptKey) {
		// Each call starts its own thread, with no pooling or way to cancel it.
		new Thread() {
			@Override
			public void run() {
				try {
					String resultStr = HttpRequest.openUrl(context, url,
							httpMethod, params, parameters, enc, encryption,
							encryptKey);

					// An empty body is reported as ERROR_SERVER_BUSY instead of being passed to
					// onComplete.
					if (StringUtils.isEmpty(resultStr)) {
						listener.onException(ErrorCode.ERROR_SERVER_BUSY,
								new NullPointerException("服务器没有返回数据."));
					} else {
						listener.onComplete(resultStr, state);
					}

				} catch (FileNotFoundException e) {
					listener.onException(ErrorCode.ERROR_SERVER, e);
				} catch (IOException e) {
					listener.onException(ErrorCode.ERROR_SERVER, e);
				} catch (NetworkErrorException e) {
					listener.onException(ErrorCode.ERROR_NETWORD_DISCONNECT, e);
				}
			}
		}.start();
	}

	public void requestGet(Context context, final String url,
			final Map<String, String> params, final String parameters,
			final IHttpListener listener, final String enc,
			final boolean encryption, final String encryptKey) {
		request(context, url, params, parameters, HttpRequest.METHOD_GET,
				listener, null, enc, encryption, encryptKey);
	}

	public void requestPost(Context context, final String url,
			final Map<String, String> params, final String parameters,
			final IHttpListener listener, final String enc,
			final boolean encryption, final String encryptKey) {
		request(context, url, params, parameters, HttpRequest.METHOD_POST,
				listener, null, enc, encryption, encryptKey);
	}

}
