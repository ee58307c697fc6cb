/*
 * Turns a reply that carries only a status into a Callback result. The body is URL-decoded and
 * parsed. A ret_code of 1 yields onSuccess with a bare Response, any other code yields onFail with
 * err_msg, and malformed JSON yields onFail with code 2002.
 */
package cn.mibetia.pushsdk.listener;

import android.content.Context;

import cn.mibetia.pushsdk.model.Response;
import cn.mibetia.pushsdk.net.IHttpListener;
import com.example.ewansocialsdk.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalListener implements IHttpListener {
	Context context;
	private Callback callback;

	public NormalListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object state) {
		if(!StringUtils.isEmpty(response)){
			try {
				response = URLDecoder.decode(response, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = jsonObj.getInt("ret_code");
			Response resp = new Response();
			resp.setStatus(code);
			if(1 == code){
				callback.onSuccess(resp);
			}else {
				// optString gives an empty message when err_msg is missing, so a missing message
				// does not turn into a 2002 failure.
				resp.setErrorMsg(jsonObj.optString("err_msg"));
				callback.onFail(resp.getStatus(),resp.getErrorMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail(2002, e.getMessage());
		}
	}

	@Override
	public void onException(int statusCode, Exception ex) {
		callback.onFail(statusCode,ex.getMessage());
	}
}
