/*
 * Keeps the init response as a ShareContent both in memory and in preferences under 'init_info'.
 * getInitInfo lazily rebuilds it from the stored string, and saveInitInfo updates both places.
 */
package com.example.ewansocialsdk.api;

import android.content.Context;

import com.example.ewansocialsdk.model.ShareContent;
import com.example.ewansocialsdk.util.PrefsHelper;

/**
 * 功能描述: 初始化成功信息本地存储类. <br />
 */
public class InitInfoStore {

	private static ShareContent cachedInitInfo;// 暂存初始化结果数据

	public static synchronized ShareContent getInitInfo(Context context) {
		if (cachedInitInfo == null) {
			String info = PrefsHelper.getInstance(context).get("init_info", new String[] { "" });
			cachedInitInfo = new ShareContent(info);
		}

		return cachedInitInfo;
	}

	public static synchronized void saveInitInfo(Context context,
			ShareContent initResponse) {
		if (initResponse != null) {
			PrefsHelper.getInstance(context).put("init_info",
					initResponse.toString());
		} else {
			PrefsHelper.getInstance(context).put("init_info", "");
		}

		// Saving null empties the cache, so the next getInitInfo rebuilds from preferences.
		cachedInitInfo = initResponse;
	}

	public static void clearInitInfo(Context context) {

		PrefsHelper.getInstance(context).put("init_info", "");
	}

}
