/*
 * Builds the common request parameters and turns a parameter map into a query string,
 * AES-encrypted with the key saved at initialization. buildQueryString chains the steps:
 * addCommonParams, then toQueryString in UTF-8, then encrypt with getCipherKey, then URL-encoding
 * of the result.
 */
package com.cw.gamebox.request;

import android.content.Context;
import android.text.TextUtils;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.net.api.UserSession;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * 请求公共参数，以及参数串的拼接和加密（新接口 HttpClient 和意见反馈网页用）。
 * 加密用全应用唯一的 AES 规则（CryptoUtil），密钥是初始化下发的接口密钥。
 */
public class RequestParams {

    /** 补上每个请求都带的公共参数：token、deviceid、packetid、versioncode（调用方已给的不覆盖） */
    public static void addCommonParams(Context context, Map<String, String> params) {
        // Each value is added only if the caller has not already set that key, so a token or
        // version supplied by the caller is kept.
        putIfAbsent(params, "token", UserSession.getToken(context));
        putIfAbsent(params, "deviceid", DeviceUtils.getDeviceId(context));
        putIfAbsent(params, "packetid", PacketConfig.getPacketId());
        putIfAbsent(params, "versioncode", String.valueOf(DeviceUtils.getVersionCode(context)));
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            // Null values become empty strings, so every common key is present in the map.
            params.put(key, value == null ? "" : value);
        }
    }

    /** 参数拼成 k=URLEncoder(v)&k=v...，值为 null 时写成 k= */
    public static String toQueryString(Map<String, String> params, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is not fixed, so the order of parameters in the string may vary.
        // For {"a":"x y"} the output is a=x+y, since URLEncoder writes a space as +.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), charset));
            }
        }
        return sb.toString();
    }

    /**
     * 接口密钥：初始化返回的 content（GameBoxApplication.setChannel 存下、getChannel 读出）。
     * 还没有初始化过时为 ""，这时请求不加密。
     */
    public static String getCipherKey() {
        String key = GameBoxApplication.getChannel();
        return key == null ? "" : key;
    }

    /** 有密钥时把参数串 AES 加密（Base64 文本），没有密钥时原样返回 */
    public static String encrypt(String query, String key) throws Exception {
        return TextUtils.isEmpty(key) ? query : CryptoUtil.encrypt(CipherType.AES, query, key);
    }

    /**
     * 公共参数串（加密后再 URL 编码），网页用作 content 参数的值。
     */
    public static String buildQueryString(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        addCommonParams(context, params);
        try {
            // The ciphertext is Base64 text, and its +, / and = characters must be escaped to
            // travel as a URL parameter value, so it is encoded again. On any failure the result
            // is "".
            return URLEncoder.encode(encrypt(toQueryString(params, "UTF-8"), getCipherKey()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
