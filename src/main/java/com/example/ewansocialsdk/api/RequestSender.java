/*
 * Builds the parameter maps for the SDK's three server calls and posts each through HttpSender in
 * UTF-8, with a handler from the response package. requestInit posts straight to
 * AppConfig.serverUrl without signing. The other two go through sendRequest, which looks up the
 * URL in StringCache by protocol number; InitResponseHandler.reportInitStatistics fills both of
 * those entries on a successful init. Every post also passes the content of the init info held by
 * InitInfoStore.
 */
package com.example.ewansocialsdk.api;

import app.net.http.HttpCallback2;
import app.net.http.HttpSender;
import app.net.http.StatusListener;

import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;

import android.content.Context;

import com.example.ewansocialsdk.response.CallbackResponseHandler;
import com.example.ewansocialsdk.response.InitResponseHandler;
import com.example.ewansocialsdk.util.AppConfig;
import com.example.ewansocialsdk.util.StringCache;

import java.util.HashMap;
import java.util.Map;

public class RequestSender {

	protected static final String tag = RequestSender.class.getSimpleName();

    /** 初始化 */
    public static void requestInit(Context context, String sign, StatusListener callback) {
        // Drops both the cached and the stored init info first, so the post below rebuilds it from
        // the emptied preference instead of sending a previous session's content.
        InitInfoStore.saveInitInfo(context, null);
        InitInfoStore.clearInitInfo(context);

        Map<String, String> params = new HashMap<String, String>();
        /** 协议号 */
        params.put("protocol", String.valueOf(100001));
        params.put("plat", DeviceUtils.getPlatform());/** 平台 */
        params.put("devicecode", DeviceUtils.getDeviceId(context));/** 设备唯一标识 */
        params.put("appversion", DeviceUtils.getVersionName(context));/** 当前应用的版本 */
        params.put("model", DeviceUtils.getModel());/** 手机机型 */
        params.put("sdkversionid", String.valueOf(1));/** SDK的版本号 */
        params.put("sdkversion", "1.0.0");/** 当前SDK的版本 */
        params.put("sysversion", DeviceUtils.getSystemVersion());/** 手机系统的版本 */
        params.put("appid", AppConfig.appId);/** 应用ID */
        params.put("imei", DeviceUtils.getImei(context));
        params.put("imsi", DeviceUtils.getImsi(context));
        params.put("mac", DeviceUtils.getMacAddress(context));
        /** 是否是苹果包 1 是 0 不是 */
        params.put("iosflag", "0");
        /** 签名 */
        params.put("sign", sign);
        params.put("packetname", context.getPackageName());/** 包名 */

        // needSign is false, so the init call goes unsigned, with the caller-supplied sign sent
        // among the parameters instead.
        sendRequestWithUrl(context, AppConfig.serverUrl, params, false, new InitResponseHandler(
                context, callback));
    }
   
    
    /**
     * 各个平台的授权登录
     * @param context
     * @param openId 用户授权凭证
     * @param serverId 用户所在服务器的标识
     * @param platformid 平台的ID
     * @param customInfo 自定义信息
     * @param callback 回调接口
     */
    public static void requestPlatformAuth(Context context,
    		String openId, String serverId, String platformid,String customInfo,StatusListener callback){
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("protocol", String.valueOf(100002));
    	params.put("platformid", platformid);
    	params.put("appid", AppConfig.appId);
    	params.put("openid", openId);
    	params.put("serverid", serverId);
    	params.put("devicecode",DeviceUtils.getDeviceId(context));
    	params.put("custominfo",customInfo);
    	sendRequest(context, params, new CallbackResponseHandler(callback));
    }
    
    /**
     * 请求平台信息
     * @param context
     * @param type 类型
     * @param platformid 平台的ID
     * @param callback 回调接口
     */
    public static void requestPlatformInfo(Context context,
    		int type,String platformid,StatusListener callback){
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("protocol", String.valueOf(100003));
    	params.put("platformid", platformid);
    	params.put("appid", AppConfig.appId);
    	params.put("devicecode",DeviceUtils.getDeviceId(context));
    	params.put("type",String.valueOf(type));
    	sendRequest(context, params, new CallbackResponseHandler(callback));
    }
    

	private static void sendRequest(Context context, Map<String, String> params,
			HttpCallback2 hcCallback) {
		int method;
		boolean needSign;
		try {
			// Both the URL and the signing choice come from the protocol entry. A non-numeric
			// value returns without sending, and the handler is never called.
			method = Integer.parseInt(params.get("protocol"));
			LogUtil.d(tag, "请求协议=" + method);
			LogUtil.d(tag, "protocol=" + StringCache.getString(method));
			// Only the init protocol skips signing, so auth and info requests are signed.
			needSign = (100001 != method);
		} catch (NumberFormatException e) {
			return;
		}

		HttpSender sender = new HttpSender();
		// StringCache.getString(method) is the URL for this protocol; for example, 100002 maps to
		// AppConfig.serverUrl once init has stored it.
		sender.postRequest(context, StringCache.getString(method),
				params, null, hcCallback, "UTF-8", needSign,
				InitInfoStore.getInitInfo(context).getContent());
	}

	private static void sendRequestWithUrl(Context context, String url, Map<String, String> params, boolean needSign,
			HttpCallback2 hcCallback) {
		HttpSender sender = new HttpSender();
		sender.postRequest(context, url, params, null, hcCallback, "UTF-8",
				needSign, InitInfoStore.getInitInfo(context).getContent());
	}

}
