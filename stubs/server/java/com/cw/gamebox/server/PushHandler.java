package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * Stand-in for the push SDK's ticket server (cn.mibetia.pushsdk: EwanPushClient, EwanPushService,
 * net.HttpAssemble / HttpRequest, listener.InitListener / NormalListener).
 * <ul>
 * <li>{@code POST /v1/ticketer/address/<appId>} (accessid, accesskey, userid + the public params):
 * registers the device (devicecode) of the app and answers
 * {@code {ret_code:1, result:{adress, token, secretKey}}}: adress = the app's MQTT broker
 * "host:port" (data file "pushapps"; no broker runs here), token = the device's client id.</li>
 * <li>{@code POST /v1/ticketer/bind/<appId>} (accessid, username + the public params, token =
 * that client id): binds the account name to the device, {@code {ret_code:1}}.</li>
 * </ul>
 * The form comes AES-encrypted (CryptoUtil) with the app's sign key (its first 16 characters) and
 * the answer, URL-encoded JSON, goes back encrypted with it. The public {@code sign} must be the hex
 * MD5 of {@code packetname=..&versioncode=..&devicecode=..&timestamp=..&token=..&<signkey>}.
 * Refusals: ret_code -1 bad app or form, -2 unknown token, -3 bad sign or key (EwanPushCode), with
 * err_msg. Devices are kept in "pushdevices".
 */
public class PushHandler implements HttpHandler {

	public static final String PATH = "/v1/ticketer/";

	private final ServerData data;

	public PushHandler(ServerData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(GameAppHandler.readAll(exchange.getRequestBody()), "UTF-8");
		String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
		JSONObject app = path.length == 2 ? data.find("pushapps", "appid", path[1]) : null;
		try {
			if (app == null) {
				GameAppHandler.send(exchange, 200, URLEncoder.encode(refuse(-1, "应用不存在").toString(), "UTF-8"));
				return;
			}
			String key = app.optString("signkey");
			String form = null;
			try {
				form = CryptoUtil.decrypt(CipherType.AES, body.trim(), key.substring(0, 16));
			} catch (Exception e) {
			}
			Map<String, String> p = new HashMap<String, String>();
			JSONObject answer;
			if (form == null) {
				answer = refuse(-1, "参数错误");
			} else {
				GameAppHandler.parseForm(form, p);
				answer = answer(path[0], app, p);
			}
			GameAppHandler.send(exchange, 200, CryptoUtil.encrypt(CipherType.AES,
					URLEncoder.encode(answer.toString(), "UTF-8"), key.substring(0, 16)));
		} catch (Exception e) {
			GameAppHandler.send(exchange, 500, "");
		}
	}

	private JSONObject answer(String action, JSONObject app, Map<String, String> p) throws JSONException {
		String key = app.optString("signkey");
		String sign = md5Hex("packetname=" + get(p, "packetname") + "&versioncode=" + get(p, "versioncode")
				+ "&devicecode=" + get(p, "devicecode") + "&timestamp=" + get(p, "timestamp") + "&token="
				+ get(p, "token") + "&" + key);
		if (!sign.equalsIgnoreCase(get(p, "sign"))) {
			return refuse(-3, "签名错误");
		}
		if (!app.optString("appid").equals(get(p, "accessid"))) {
			return refuse(-1, "参数错误");
		}
		synchronized (data) {
			if ("address".equals(action)) {
				if (!key.equals(get(p, "accesskey"))) {
					return refuse(-3, "密钥错误");
				}
				JSONObject device = null;
				for (JSONObject d : data.list("pushdevices")) {
					if (d.optString("appid").equals(get(p, "accessid")) && d.optString("devicecode").equals(get(p, "devicecode"))) {
						device = d;
					}
				}
				if (device == null) {
					// an MQTT 3.1 client id has at most 23 characters
					String token = "c" + ServerData.sha256(get(p, "accessid") + "|" + get(p, "devicecode") + "|"
							+ data.nextSequence()).substring(0, 22);
					device = new JSONObject().put("appid", get(p, "accessid")).put("devicecode", get(p, "devicecode"))
							.put("token", token).put("secretkey", ServerData.sha256("key|" + token).substring(0, 16));
					data.add("pushdevices", device);
				}
				device.put("userid", get(p, "userid"));
				JSONObject result = new JSONObject().put("adress", app.optString("broker"))
						.put("token", device.optString("token")).put("secretKey", device.optString("secretkey"));
				return new JSONObject().put("ret_code", 1).put("result", result).put("err_msg", "");
			} else if ("bind".equals(action)) {
				JSONObject device = data.find("pushdevices", "token", get(p, "token"));
				if (device == null || !device.optString("appid").equals(get(p, "accessid"))) {
					return refuse(-2, "token过期或未生成");
				}
				device.put("username", get(p, "username"));
				return new JSONObject().put("ret_code", 1).put("err_msg", "");
			}
		}
		return refuse(-1, "参数错误");
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static JSONObject refuse(int code, String message) throws JSONException {
		return new JSONObject().put("ret_code", code).put("err_msg", message);
	}

	static String md5Hex(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
