package com.cw.gamebox.request;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.http.HttpHelper;
import com.cw.gamebox.http.HttpParams;
import com.cw.gamebox.model.ApiResponse;
import com.example.ewansocialsdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.http.ErrorCodes;
import cn.mibetia.common.utility.LogUtil;
import cn.mibetia.common.utility.ServerHost;

/**
 * gameapp 接口的请求基类：构造即在后台线程发出请求，结果回到主线程的回调里。
 * <p>
 * 协议（线上格式）：
 * <ul>
 * <li>URL：{@code POST https://interface.app.gamebox.example/gameapp?protocol=<协议号>}，主机经
 * {@link ServerHost#resolve(String)}（系统属性 {@code gamebox.server}）替换；协议号是
 * {@code PacketConfig.CODE_xxxxxx[0]}。</li>
 * <li>表单：调用方参数（几乎都带 {@code regioncode}，即上次响应给的 regioncode，初始化前为 "0"）
 * 加上 {@link HttpParams#getCommonParams} 的公共参数（protocol, packetid, versioncode, token），
 * 拼成 {@code k=URLEncoder(v)&...}（UTF-8），Content-Type application/x-www-form-urlencoded。</li>
 * <li>加密：spec[1] 为 true 且已有密钥时，整个表单串换成它的 AES 密文（
 * {@code cn.mibetia.common.utility.CryptoUtil}：AES/ECB/PKCS5Padding，Base64）原样作为请求体。
 * 密钥是初始化接口 110001 响应里的 {@code content}（经 GameBoxApplication.setChannel 存起来，
 * {@link GameBoxApplication#getChannel()} 读出）；初始化之前没有密钥，请求是明文。</li>
 * <li>响应外层：{@code {"flag":0|1,"data":"..."}}，flag 非 0 时 data 是用同一密钥加密的密文
 * （服务端对明文请求回 flag 0），由 {@link HttpHelper} 解开。</li>
 * <li>响应内层（data 解开后，见 {@link ApiResponse}）：{@code {"status":200,"errorcode":0,
 * "errormsg":"","sessionid":"","token":"","regioncode":"","data":{...}}}。status 200 为成功：
 * 保存 token（空 token 即未登录，清掉用户信息），回调 {@link #onJsonResult}(data, regioncode)；
 * 否则回调 {@link #onCodeMessage}(status, errorcode, errormsg)，默认转为
 * {@link #onStatus}(true, errormsg)。</li>
 * <li>网络不可用、连接失败、无返回、数据解析失败走 {@link #handleError}（错误码见
 * {@link ErrorCodes}），默认转为 {@link #onStatus}(false, 错误描述)。</li>
 * </ul>
 */
public abstract class ResponseHandler {

	private static final String URL = "https://interface.app.gamebox.example/gameapp";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ResponseHandler(final Context context, Object[] spec, Map<String, ?> params) {
		final String protocol = String.valueOf(spec[0]);
		final boolean encrypt = spec.length > 1 && ((Boolean) spec[1]).booleanValue();
		final Map<String, String> data = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				data.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
		}
		data.putAll(HttpParams.getCommonParams(context, protocol));
		final String key = GameBoxApplication.getChannel();
		final String url = ServerHost.resolve(URL) + "?protocol=" + protocol;
		LogUtil.d("ResponseHandler", url + " " + data);
		new Thread() {
			@Override
			public void run() {
				try {
					String result = HttpHelper.request(context, url, "POST", data, null, "UTF-8", encrypt, key);
					if (StringUtils.isEmpty(result)) {
						postError(ErrorCodes.SERVER_BUSY, new NullPointerException("服务器没有返回数据."));
					} else {
						postResponse(new ApiResponse(new JSONObject(result), protocol));
					}
				} catch (JSONException e) {
					postError(ErrorCodes.DATA_ERROR, e);
				} catch (IOException e) {
					postError(ErrorCodes.NETWORK_REQUEST_FAILED, e);
				} catch (NetworkErrorException e) {
					postError(ErrorCodes.NETWORK_UNAVAILABLE, e);
				}
			}
		}.start();
	}

	private void postError(final int code, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handleError(code, e);
			}
		});
	}

	private void postResponse(final ApiResponse response) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response.getStatus() == 200) {
					GameBoxApplication.setToken(response.getToken());
					if (StringUtils.isEmpty(response.getToken())) {
						GameBoxApplication.clearUserInfo();
					}
					onJsonResult(response.getData(), response.getRegionCode());
				} else {
					onCodeMessage(response.getStatus(), response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/** 成功：data 为响应的 data 对象（可能为 null），regionCode 为下次请求要带的 regioncode */
	public abstract void onJsonResult(JSONObject data, String regionCode);

	/** 失败：showToast 为 true 时 message 是服务端给的提示，为 false 时是本地的网络/数据错误 */
	public abstract void onStatus(boolean showToast, String message);

	/** 网络或数据错误 */
	public void handleError(int code, Exception e) {
		LogUtil.e("ResponseHandler", code + "#" + e);
		onStatus(false, ErrorCodes.getErrorMessage(code));
	}

	/** 服务端返回非 200 状态：state 为 status，code 为 errorcode（101 需要图形验证码） */
	public void onCodeMessage(int state, int code, String message) {
		onStatus(true, message);
	}
}
