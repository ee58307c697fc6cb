/*
 * Runs HttpRequest.openUrl on a new thread for each call and reports through IHttpListener. An
 * empty body, an I/O failure and a missing resource become code -4, and a network error becomes
 * -5. Any other body goes to onComplete together with the caller's state object.
 */
package cn.mibetia.pushsdk.net;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.example.ewansocialsdk.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 类描述： 异步HttpPost执行类
 */
public class AsyncHttpPostTask {
	public AsyncHttpPostTask() {

	}

	public void request(final Context context,
			final String url, final Map<String, String> params, final String parameters,
			final byte[] imagefilebyte, final IHttpListener httpListener,final String encode, final boolean needWithout) {
		// The short form fixes the method to POST and passes no state object.
		request(context, url, params, parameters, imagefilebyte,
				"POST", httpListener, null,encode, needWithout);
	}

	public void request(final Context context,
			final String url,final Map<String, String> params, final String parameters,
			final byte[] imagefilebyte, final String keyHttpMethod,
			final IHttpListener httpListener, final Object state, final String encode, final boolean needWithout) {
		// Listener methods therefore run on this worker thread, not the caller's.
		new Thread() {
			@Override
			public void run() {
				String resp;
				try {
					resp = HttpRequest.openUrl(context, url, keyHttpMethod,
							params, parameters, imagefilebyte, encode, needWithout);
					if (StringUtils.isEmpty(resp)) {
						httpListener.onException(-4,
								new NullPointerException("服务器没有返回数据."));
					} else {
						httpListener.onComplete(resp, state);
					}
				} catch (FileNotFoundException e) {
					// FileNotFoundException, a subclass of IOException, has to be caught ahead of
					// it; both report -4.
					httpListener.onException(-4, e);
				} catch (IOException e) {
					httpListener.onException(-4, e);
				} catch (NetworkErrorException e) {
					httpListener.onException(-5, e);

				}

			}

		}.start();
	}
}
