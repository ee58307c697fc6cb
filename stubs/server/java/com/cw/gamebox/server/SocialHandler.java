package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * Stand-in for the share SDK's social server (com.example.ewansocialsdk over app.net.http:
 * RequestSender, NetworkHelper, InitResponseHandler, CallbackResponseHandler).
 * {@code POST /social}, body = the form {@code k=v&...} with the protocol in {@code protocol}:
 * <ul>
 * <li>100001 init, sent in plain text: the app (data file "socialapps", by {@code appid}) gets
 * {@code {status:200, content, shareurl, sharecontent, shareimgurl, shakeflag, rewardcontent,
 * socailplat:[{platformid, platname, merid, signkey, authurl}]}} ("socialplatforms"). The sign
 * is kept with the request but not checked.</li>
 * <li>100002 share report (platformid, appid, openid, serverid, devicecode, custominfo) and
 * 100003 share statistics (platformid, appid, devicecode, type: 1 board shown with platformid 0,
 * 2 platform picked): the form comes AES-encrypted (CryptoUtil) with the app's init
 * {@code content}, and the answer goes back encrypted with it. 100002 keeps the report in
 * "sharereports", 100003 counts in "sharestats" ({type, platformid, count}); both answer
 * {@code {status:200, count}} (the count after this one).</li>
 * </ul>
 * Each answer is the URL-encoded JSON (the SDK URL-decodes before parsing); a refused request
 * gets {@code {status, error}}. Every request is kept in "socialrequests" (protocol, encrypted,
 * body) for tests.
 */
public class SocialHandler implements HttpHandler {

	public static final String PATH = "/social";

	private final ServerData data;

	public SocialHandler(ServerData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(GameAppHandler.readAll(exchange.getRequestBody()), "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		GameAppHandler.parseForm(body, params);
		JSONObject app = null;
		if (!params.containsKey("protocol")) {
			// not a plain form: the ciphertext of one app's init content key
			for (JSONObject a : data.list("socialapps")) {
				try {
					Map<String, String> p = new HashMap<String, String>();
					GameAppHandler.parseForm(CryptoUtil.decrypt(CipherType.AES, body.trim(), a.optString("content")), p);
					if (p.containsKey("protocol")) {
						params = p;
						app = a;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		String protocol = params.get("protocol");
		try {
			synchronized (data) {
				data.add("socialrequests", new JSONObject().put("protocol", protocol == null ? "" : protocol)
						.put("encrypted", app != null).put("body", body));
			}
			JSONObject answer;
			if ("100001".equals(protocol)) {
				answer = init(params);
			} else if (app == null || !app.optString("appid").equals(params.get("appid"))) {
				answer = refuse(401, 1004);
			} else if ("100002".equals(protocol)) {
				answer = report(params);
			} else if ("100003".equals(protocol)) {
				answer = statistics(params);
			} else {
				answer = refuse(404, 1003);
			}
			String text = URLEncoder.encode(answer.toString(), "UTF-8");
			GameAppHandler.send(exchange, 200, app == null ? text
					: CryptoUtil.encrypt(CipherType.AES, text, app.optString("content")));
		} catch (Exception e) {
			GameAppHandler.send(exchange, 500, "");
		}
	}

	// ---- 100001 init ----

	private JSONObject init(Map<String, String> p) throws JSONException {
		JSONObject app = data.find("socialapps", "appid", p.get("appid"));
		if (app == null) {
			return refuse(400, 1001);
		}
		JSONObject out = new JSONObject();
		out.put("status", 200);
		String[] keys = { "content", "shareurl", "sharecontent", "shareimgurl", "shakeflag", "rewardcontent" };
		for (String k : keys) {
			out.put(k, app.get(k));
		}
		JSONArray platforms = new JSONArray();
		for (JSONObject platform : data.list("socialplatforms")) {
			platforms.put(new JSONObject(platform.toString()));
		}
		out.put("socailplat", platforms);
		return out;
	}

	// ---- 100002 share report ----

	private JSONObject report(Map<String, String> p) throws JSONException {
		if (data.find("socialplatforms", "platformid", p.get("platformid")) == null) {
			return refuse(400, 1002);
		}
		synchronized (data) {
			JSONObject rec = new JSONObject();
			String[] keys = { "platformid", "appid", "openid", "serverid", "devicecode", "custominfo" };
			for (String k : keys) {
				rec.put(k, p.get(k) == null ? "" : p.get(k));
			}
			data.add("sharereports", rec);
			int count = 0;
			for (JSONObject r : data.list("sharereports")) {
				count += r.optString("platformid").equals(p.get("platformid")) ? 1 : 0;
			}
			return new JSONObject().put("status", 200).put("count", count);
		}
	}

	// ---- 100003 share statistics ----

	private JSONObject statistics(Map<String, String> p) throws JSONException {
		String type = p.get("type");
		String platformId = p.get("platformid");
		boolean board = "1".equals(type) && "0".equals(platformId);
		boolean picked = "2".equals(type) && data.find("socialplatforms", "platformid", platformId) != null;
		if (!board && !picked) {
			return refuse(400, 1002);
		}
		synchronized (data) {
			JSONObject counter = null;
			for (JSONObject c : data.list("sharestats")) {
				if (c.optString("type").equals(type) && c.optString("platformid").equals(platformId)) {
					counter = c;
				}
			}
			if (counter == null) {
				counter = new JSONObject().put("type", type).put("platformid", platformId).put("count", 0);
				data.add("sharestats", counter);
			}
			counter.put("count", counter.optInt("count") + 1);
			return new JSONObject().put("status", 200).put("count", counter.optInt("count"));
		}
	}

	private static JSONObject refuse(int status, int error) throws JSONException {
		return new JSONObject().put("status", status).put("error", error);
	}
}
