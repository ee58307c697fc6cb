/*
 * Builds a new mutable map of the parameters every request carries, which the caller then extends
 * with its own keys.
 */
package com.cw.gamebox.http;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.PacketConfig;

import java.util.HashMap;
import java.util.Map;

/** gameapp 接口每个请求都带的公共参数 */
public class HttpParams {

	/**
	 * protocol 协议号, packetid 渠道包号（assets 里的 cw_packetid.txt）, versioncode 客户端版本号,
	 * token 登录令牌（未登录为空）
	 */
	public static Map<String, String> getCommonParams(Context context, String protocol) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("protocol", protocol);
		params.put("packetid", PacketConfig.loadPacketId(context));
		// The version code falls back to 0 when the package lookup fails, so the key is always
		// sent.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		params.put("versioncode", Integer.toString(versionCode));
		params.put("token", GameBoxApplication.getToken());
		return params;
	}
}
