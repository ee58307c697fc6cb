/*
 * Turns the reply to the init request into a Callback result and keeps the push connection
 * settings it returns. The body is URL-decoded and parsed as JSON. A ret_code of 1 stores client
 * id, address and content key in CacheData before onSuccess. Any other code wipes that cached
 * state and reports onFail. Calls arrive on the worker thread started by AsyncHttpPostTask.
 */
package cn.mibetia.pushsdk.listener;

import android.content.Context;

import cn.mibetia.pushsdk.logic.CacheData;
import cn.mibetia.pushsdk.model.ResponseInit;
import cn.mibetia.pushsdk.net.IHttpListener;
import com.example.ewansocialsdk.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InitListener implements IHttpListener {
	Context context;
	private Callback callback;
	public InitListener(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onComplete(String response, Object state) {
		if(!StringUtils.isEmpty(response)){
			try {
				// A decoding failure is only printed; parsing then goes on with the undecoded
				// text.
				response = URLDecoder.decode(response, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = jsonObj.getInt("ret_code");
			if(1 == code){
				JSONObject resultobj = jsonObj.getJSONObject("result");
				ResponseInit resp = new ResponseInit(resultobj);
				resp.setStatus(code);
				resp.setAdress(resp.getAdress());
				resp.setCliendId(resp.getCliendId());
				resp.setSecretKey(resp.getSecretKey());
				
				//------save uri,clientId,contentKey--------
				CacheData.getInstance().setClientId(context, resp.getCliendId());
				// the address already carries the "tcp://" scheme
				CacheData.getInstance().setUri(context, resp.getAdress());
				CacheData.getInstance().setContentKey(context, resp.getSecretKey());
				
				callback.onSuccess(resp);
			}else {
				ResponseInit resp = new ResponseInit();
				resp.setStatus(code);
				// getString throws when err_msg is absent, so such a reply ends in the 2002 branch
				// below instead.
				resp.setErrorMsg(jsonObj.getString("err_msg"));
				CacheData.getInstance().clear(context);
				callback.onFail(resp.getStatus(),resp.getErrorMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 2002 marks a reply that is not valid JSON or lacks ret_code, result or err_msg.
			callback.onFail(2002, e.getMessage());
		}
	}

	@Override
	public void onException(int statusCode, Exception ex) {
		// Passes on the transport codes chosen by AsyncHttpPostTask, such as -4 or -5.
		callback.onFail(statusCode,ex.getMessage());
	}
}
