/*
 * Entry points that send the push registration and account-binding requests. Each builds the
 * shared device parameters from HttpAssemble, adds its own fields, and posts them on a background
 * thread. The reply reaches the caller's Callback through InitListener or NormalListener.
 */
package cn.mibetia.pushsdk.logic;

import android.content.Context;

import cn.mibetia.pushsdk.listener.Callback;
import cn.mibetia.pushsdk.listener.InitListener;
import cn.mibetia.pushsdk.listener.NormalListener;
import cn.mibetia.pushsdk.net.AsyncHttpPostTask;
import cn.mibetia.pushsdk.net.HttpAssemble;
import cn.mibetia.pushsdk.net.IHttpListener;

import java.util.Map;

public class EwanPushService {
	private static final String TAG = EwanPushService.class.getSimpleName();


	public static void init(Context context, String accessid, String appkey,
			String initurl, String userid, Callback callback) {
		// Blanks the stored client id before the parameters are built, so the signed token is not
		// one left from an earlier registration.
		CacheData.getInstance().clear(context);
		Map<String, String> params = HttpAssemble.getPublicParams(context);
		params.put("accessid", accessid);
		params.put("accesskey", appkey);
		params.put("userid", userid);
		
		asyncPost(context, initurl, params, true, new InitListener(context, callback));

	}



	public static void bindAccount(Context context, String appkey, String userid, String bindtaccounturl, Callback callback) {
		Map<String, String> params = HttpAssemble.getPublicParams(context);
		// The key argument is sent under accessid, and the user id under username.
		params.put("accessid", appkey);
		params.put("username", userid);

		asyncPost(context, bindtaccounturl, params, true, new NormalListener(context, callback));
		
	}
	


	private static void asyncPost(Context context, String url,Map<String, String> params, boolean needWithout,IHttpListener httpListener) {
		AsyncHttpPostTask httpPostTask = new AsyncHttpPostTask();
		// Always a POST in UTF-8, with no extra body string and no file bytes.
		httpPostTask.request(context, url, params, null, null, httpListener,
				"UTF-8", needWithout);

	}

	

}
