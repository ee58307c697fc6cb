/*
 * Base for API calls: the constructor reads a GameBoxConfig spec, merges common parameters and
 * immediately posts the request. The HTTP task then calls onResponse or onError. onResponse
 * unwraps a GBResponseFrame and updates the session ID and token on status 200. It then hands
 * either the parsed object or the raw JSON data to onSuccess. Every other outcome reaches
 * onFailure, so subclasses only implement those two callbacks.
 */
package com.cw.gamebox.http;

import android.content.Context;

import cn.mibetia.common.httpcore.AsyncHttpTask;
import cn.mibetia.common.utility.ServerHost;

import com.cw.gamebox.GameBoxApplication;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.config.GameBoxConfig;
import com.cw.gamebox.model.GBResponseFrame;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: GBResponseHandler
 * @Description: 共同请求接口
 */
public abstract class GBResponseHandler<T> extends BaseResponseHandler {
	/**
	 * Taken from spec[2]. When it is null, onSuccess receives a null object and the frame's raw
	 * JSON data as its message.
	 */
	private Class<?> jsonClass;
	private AsyncHttpTask httpTask = new AsyncHttpTask();

	public GBResponseHandler(Context context, Object[] spec,
			Map<String, String> params) {
		this(context, spec, params, RequestMethods.POST);
	}

	public GBResponseHandler(Context context, Object[] spec,
			Map<String, String> params, RequestMethods method) {
		this(context, spec, params, method, "UTF-8");
	}

	public GBResponseHandler(Context context, Object[] spec,
			Map<String, String> params, RequestMethods method, String encoding) {
		String protocol;
		boolean toServer;
		// An empty spec returns without sending anything, so neither callback ever fires.
		if (spec.length > 0) {
			protocol = String.valueOf(spec[0]);
			toServer = false;

			if (spec.length > 1) {
				// spec[1] must be a Boolean; any other type throws ClassCastException here.
				toServer = ((Boolean) spec[1]).booleanValue();
			}
			if (spec.length > 2) {
				this.jsonClass = ((Class) spec[2]);
			}

			// A null or blank encoding becomes UTF-8.
			if ((encoding == null) || (encoding.trim().length() == 0)
					|| ("".equals(encoding.trim()))) {
				encoding = "UTF-8";
			}

			// When params is non-null, the caller's own map receives the common parameters.
			if (params == null) {
				params = new HashMap();
			}
			// 添加公用参数
			params.putAll(HttpParams.getCommonParams(context, protocol));

			LogUtil.d("GBResponseHandler=>params", params.toString());
			if (method == RequestMethods.GET) {
			} else if (method == RequestMethods.POST) {
				// For example, a spec with toServer true and protocol p posts to the resolved base
				// URL plus "?protocol=p". With toServer false, it posts to the bare base URL.
				this.httpTask.requestPost(
						context,
						ServerHost.resolve("https://interface.app.gamebox.example/gameapp")
								+ (toServer ? "?protocol=" + protocol : ""),
						params, null, this, encoding, toServer,
						GameBoxConfig.getUserId());
			}
		}
	}

	@Override
	public void onError(int errorCode, Exception e) {
		// Transport errors are reported with false, meaning the failure did not come from a server
		// status.
		onFailure(false, e.toString());
		LogUtil.i("GBResponseHandler", "errorCode:" + errorCode + "#"
				+ e.toString());
	}

	public abstract void onSuccess(T paramT, String code, String msg);

	/**
	 * The flag is true only when a frame arrived with a status other than 200, and the message is
	 * then the frame's error text. Parse failures and transport errors pass false.
	 */
	public abstract void onFailure(boolean paramBoolean, String msg);

	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(String result, Object object) {
		Gson gson;
		GBResponseFrame frame;
		Object parsed = null;
		String data;
		String code;
		// Date fields in the data are parsed with this pattern.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		LogUtil.i("GBResponseHandler", result);
		try {
			frame = gson.<GBResponseFrame> fromJson(result,
					new ResponseFrameTypeToken(this).getType());
			if (frame != null) {
				if (frame.getStatus() == 200) {
					GameBoxConfig.setSessionId(frame.getSessionID());
					GameBoxApplication.setToken(frame.getToken());

					// A missing or empty token in a successful frame clears the stored user info,
					// login session and game list.
					if ((frame.getToken() == null)
							|| (frame.getToken().isEmpty())) {
						GameBoxApplication.clearUserInfo();
						GameBoxApplication.clearLoginSession();
						GameBoxApplication.clearGameList();
					}

					data = null;
					code = "";

					try {
						if (frame.getRegionCode() != null)
							code = frame.getRegionCode();
						// Exactly one of parsed and data is filled, chosen by whether a result
						// class was given.
						if (this.jsonClass == null) {
							data = frame.getJsonData();
						} else {
							parsed = gson.fromJson(frame.getJsonData(),
									this.jsonClass);
						}
					} catch (JsonSyntaxException json) {
						onFailure(false, "");
						LogUtil.i("GBResponseHandler", ""
								+ frame.getJsonData());
						return;
					} catch (Exception e) {
						onFailure(false, "");
						LogUtil.i("GBResponseHandler", ""
								+ frame.getJsonData());
						return;
					}

					onSuccess((T) parsed, code, data);
				} else {
					onFailure(true, frame.getErrorMsg());
				}
			} else {
				onFailure(false, "返回数据为空");
				LogUtil.i("GBResponseHandler", "返回数据为空");
			}
		} catch (JsonSyntaxException json) {
			onFailure(false, "");
			LogUtil.i("GBResponseHandler", "" + result);
		}
	}

	public enum RequestMethods {

		GET("GET"), POST("POST");

		public final String value;

		private RequestMethods(String value) {
			this.value = value;
		}

		/**
		 * Unknown or null values fall back to GET.
		 */
		public static RequestMethods fromValue(String v) {
			for (RequestMethods c : RequestMethods.values()) {
				if (c.value.equals(v)) {
					return c;
				}
			}
			return GET;
		}
	}
}
