/*
 * Handles the init reply. After URL-decoding and JSON parsing, a status of 200 fills a
 * ShareContent with share texts, flags and one PlatformParams per entry of 'socailplat'. It then
 * stores that content through InitInfoStore, registers the server URL for the follow-up protocols
 * in StringCache, and reports the content to the listener. Any other status, or a JSON error, goes
 * to onError instead, and nothing is stored.
 */
package com.example.ewansocialsdk.response;

import app.net.http.HttpCallback2;
import app.net.http.StatusListener;
import app.net.http.ErrorCodes;

import cn.mibetia.common.utility.JsonUtil;
import com.example.ewansocialsdk.util.StringUtils;

import android.content.Context;

import com.example.ewansocialsdk.api.InitInfoStore;
import com.example.ewansocialsdk.model.PlatformParams;
import com.example.ewansocialsdk.model.ShareContent;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.StringCache;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 初始化的结果处理 */
public class InitResponseHandler implements HttpCallback2 {
	private StatusListener callback;
	private Context context;

	public InitResponseHandler(Context context, StatusListener callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String response, Object attachment) {
		if (!StringUtils.isEmpty(response)) {
			try {
				response = URLDecoder.decode(response, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JSONObject json;
		try {
			json = new JSONObject(response);
			int status = json.getInt("status");
			ShareContent content = new ShareContent();
			content.setStatus(status);
			if (200 == status) {
				content.setContent(JsonUtil.getString(json, "content"));
				content.setShareUrl(JsonUtil.getString(json, "shareurl"));
				content.setShareContent(JsonUtil.getString(json,
						"sharecontent"));
				content.setShareImgUrl(JsonUtil.getString(json,
						"shareimgurl"));
				// Any nonzero shakeflag counts as true.
				content.setShakeFlag(JsonUtil.getInt(json, "shakeflag") != 0);
				content.setRewardContent(JsonUtil.getString(json,
						"rewardcontent"));

				List<PlatformParams> platforms = new ArrayList<PlatformParams>();
				// getJSONArray throws when 'socailplat' is absent, so a success reply without it
				// is reported as DATA_ERROR.
				JSONArray array = json.getJSONArray("socailplat");
				for (int i = 0; i < array.length(); i++) {
					PlatformParams params = new PlatformParams();
					JSONObject jsonObject = array.getJSONObject(i);
					
					params.setId(Integer.parseInt(JsonUtil.getString(jsonObject, "platformid")));
					params.setPlatformName(JsonUtil.getString(jsonObject, "platname"));
					params.setAppId(JsonUtil.getString(jsonObject, "merid"));
					params.setAppKey(JsonUtil.getString(jsonObject, "signkey"));
					params.setUrl(JsonUtil.getString(jsonObject, "authurl"));
					platforms.add(params);

				}
				content.setPlatforms(platforms);

				// Saved before onResult so that the listener, and any later request, reads the new
				// info from InitInfoStore.
				InitInfoStore.saveInitInfo(context, content);// 保存到本地
				reportInitStatistics(content);
				callback.onResult(content);
			} else {
				// The 'error' value is kept as the content's code, while the listener receives the
				// response status as its code.
				content.setCode(json.getInt("error"));
				callback.onError(content.getStatus(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(ErrorCodes.DATA_ERROR, e.getMessage());
		}
	}

	/**
	 * Maps protocols 100002 and 100003 to AppConfig.serverUrl, which are the lookups
	 * RequestSender.sendRequest makes.
	 */
	public static void reportInitStatistics(ShareContent content) {
		StringCache
				.putString(100003, AppConfig.serverUrl);
		StringCache.putString(100002,
				AppConfig.serverUrl);
	}

	@Override
	public void onError(int code, Exception exception) {
		callback.onError(code, exception.getMessage());
	}

}
