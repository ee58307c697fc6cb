/*
 * Serves the app's API areas from the in-memory ServerData in this stub. handle reads the body and
 * parses it as multipart, as a query string or as a form, and decrypts the AES content field when
 * the Encrypt header is 1. Then, under a lock on the ServerData object, it resolves the token's
 * user, logs the call to apirequests and sends the path through answer to one handler method.
 * Handlers build JSON from the shared lists of ServerData and write into them directly; a
 * GameAppHandler.Fault they throw becomes the envelope's status, errorcode and errormsg, and a
 * request that cannot be read gets a bare 400. Paths under /files/ are served from the base64
 * bytes that upload kept in the uploads list.
 */
package com.cw.gamebox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * Stand-in for the app's back end: the newer generation's API (com.cw.gamebox.net.api.HttpClient,
 * ApiUrls). Paths {@code /<area>/<name>} under the areas of {@link #AREAS}.
 * <ul>
 * <li>Request: form POST (GET for /share/types, multipart with a {@code file} part for uploads).
 * With the header {@code Encrypt: 1} the only field is {@code content} = AES (CryptoUtil, key =
 * server.encryptkey, the init answer's content) of the form {@code k=v&...}, and the answer body is
 * the AES ciphertext of the envelope; without it fields and answer are plain.</li>
 * <li>Answer: {@code {status, errorcode, errormsg, regioncode, data}}; status 200 = success, any
 * other = failure with errorcode 1 (show errormsg) or 1025 (ticket gone).</li>
 * <li>The user is the owner of the {@code token} field (ServerData.tokenOf, the token login
 * answers).</li>
 * <li>Lists are one page {@code {title, list:{actiontype, maxcount, data:[...]}}}: actiontype -1
 * from the top, 1 after the item whose id is the request's anchor field; maxcount = the page size
 * (a page shorter than it is the last one).</li>
 * </ul>
 * Every answer is computed from {@link ServerData} and the request; changes live in memory only.
 * SMS codes are not sent: they go to the list "smsoutbox" ({@link #lastSmsCode}) and are printed. Orders stay
 * unpaid; only a test can mark one paid ({@link #setOrderPaid}).
 */
public class ApiHandler implements HttpHandler {

	public static final String[] AREAS = { "/user", "/home", "/game", "/comment", "/article", "/circle",
			"/message", "/giftpack", "/ticket", "/vip", "/wallet", "/report", "/share", "/files" };

	/** errorcode of an ordinary refusal: the app shows errormsg. */
	static final int SERVER_MESSAGE = 1;
	/** errorcode of a ticket that is gone (claimed out, expired, unknown). */
	static final int TICKET_GONE = 1025;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** One request: the parsed fields, the token's user, and the uploaded file if any. */
	static class ApiRequest extends GameAppHandler.Request {
		byte[] file;
		String fileName;

		long getLong(String key) {
			try {
				return Long.parseLong(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String key) {
			return get(key).trim().length() > 0 && !"0".equals(get(key).trim());
		}
	}

	private final ServerData data;

	public ApiHandler(ServerData data) {
		this.data = data;
	}

	/** Registers one handler for every area of the API. */
	public static void registerAll(GameBoxServer server, ServerData data) {
		ApiHandler handler = new ApiHandler(data);
		for (String area : AREAS) {
			server.register(area, handler);
		}
	}

	// ---- for tests ----

	/** The last SMS code sent to a phone, or null. */
	public static String lastSmsCode(ServerData data, String phone) {
		String code = null;
		for (JSONObject sms : data.list("smsoutbox")) {
			if (sms.optString("phone").equals(phone)) {
				code = sms.optString("code");
			}
		}
		return code;
	}

	/**
	 * Test only: marks an order paid, as a payment provider's notice would; the user's wallet and
	 * growth grow by it. False when there is no such unpaid order.
	 */
	public static boolean setOrderPaid(ServerData data, String orderNum) {
		synchronized (data) {
			JSONObject order = data.find("orders", "ordernum", orderNum);
			if (order == null || order.optInt("status") != 0) {
				return false;
			}
			try {
				order.put("status", 1);
				JSONObject user = data.find("users", "userid", order.optString("userid"));
				if (user != null) {
					user.put("balance", user.optInt("balance") + order.optInt("ecoin"));
					user.put("growthvalue", user.optInt("growthvalue")
							+ order.optInt("bill") * data.settings().optInt("growthperyuan", 10));
					user.put("viplevel", vipLevelOf(data, user.optInt("growthvalue")));
				}
			} catch (JSONException e) {
				return false;
			}
			return true;
		}
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			sendFile(exchange, path.substring("/files/".length()));
			return;
		}
		byte[] body = GameAppHandler.readAll(exchange.getRequestBody());
		String key = data.settings().optString("encryptkey");
		boolean encrypted = "1".equals(exchange.getRequestHeaders().getFirst("Encrypt"));
		ApiRequest request = new ApiRequest();
		request.protocol = path;
		JSONObject envelope = new JSONObject();
		String answer;
		try {
			Map<String, String> fields = new HashMap<String, String>();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, fields, request);
			} else if ("GET".equals(exchange.getRequestMethod())) {
				String query = exchange.getRequestURI().getRawQuery();
				GameAppHandler.parseForm(query == null ? "" : query, fields);
			} else {
				GameAppHandler.parseForm(new String(body, "UTF-8"), fields);
			}
			if (encrypted) {
				String content = fields.get("content");
				GameAppHandler.parseForm(CryptoUtil.decrypt(CipherType.AES, content == null ? "" : content.trim(), key),
						request.params);
			} else {
				request.params.putAll(fields);
			}
			synchronized (data) {
				request.user = data.userByToken(request.get("token"));
				log(request, encrypted, request.file == null ? new String(body, "UTF-8") : "(multipart)");
				envelope.put("regioncode", path.substring(1).replace('/', '.') + "." + data.nextSequence());
				try {
					Object result = answer(request);
					envelope.put("status", 200);
					envelope.put("errorcode", 0);
					envelope.put("errormsg", "");
					envelope.put("data", result == null ? new JSONObject() : result);
				} catch (GameAppHandler.Fault f) {
					envelope.put("status", f.status);
					envelope.put("errorcode", f.code);
					envelope.put("errormsg", f.getMessage());
				}
			}
			answer = envelope.toString();
			if (encrypted) {
				answer = CryptoUtil.encrypt(CipherType.AES, answer, key);
			}
		} catch (Exception e) {
			// the request itself could not be read (bad ciphertext, bad form)
			GameAppHandler.send(exchange, 400, "");
			return;
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				encrypted ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		exchange.close();
	}

	private void log(ApiRequest r, boolean encrypted, String body) throws JSONException {
		data.add("apirequests", new JSONObject().put("path", r.protocol).put("encrypted", encrypted)
				.put("userid", r.user == null ? 0 : r.user.optLong("userid")).put("body", body)
				.put("params", new JSONObject(r.params)));
	}

	/** Splits multipart/form-data: text parts into fields, the part named "file" into the request. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, ApiRequest r)
			throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int contentStart = headerEnd + 4;
			int contentEnd = next - 2; // CRLF before the delimiter
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
			System.arraycopy(body, contentStart, content, 0, content.length);
			if ("file".equals(name)) {
				r.file = content;
				r.fileName = fileName;
			} else if (name != null) {
				fields.put(name, new String(content, "UTF-8"));
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int end = headers.indexOf('"', i + marker.length());
		return headers.substring(i + marker.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		JSONObject file;
		synchronized (data) {
			file = data.find("uploads", "name", name);
		}
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = Base64.getDecoder().decode(file.optString("bytes"));
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	// ---- dispatch ----

	Object answer(ApiRequest r) throws Exception {
		String p = r.protocol;
		if (p.startsWith("/report/")) {
			return report(r, p.substring("/report/".length()));
		}
		switch (p) {
		// account
		case "/user/login":
			return login(r);
		case "/user/smslogin":
			return smsLogin(r);
		case "/user/register":
			return register(r);
		case "/user/phoneregister":
			return phoneRegister(r);
		case "/user/setregisterpwd":
			return setRegisterPassword(r);
		case "/user/resetpwd":
			return resetPassword(r);
		case "/user/sendsmscode":
		case "/user/sendverifycode":
		case "/user/getverifycode":
		case "/wallet/sendpaycode":
			return sendCode(r);
		case "/user/checkverifycode":
		case "/user/verifycode":
		case "/wallet/verifypaycode":
			return verifyCode(r);
		case "/user/bindphone":
		case "/user/editphone":
			return bindPhone(r);
		case "/user/bindwechat":
		case "/user/bindwechatbyopenid":
			return bindWechat(r);
		case "/user/unbindwechat":
			return unbindWechat(r);
		case "/user/getrealname":
			return realName(r);
		case "/user/setrealname":
			return setRealName(r);
		// profile and follows
		case "/user/mineinfo":
			return new JSONObject().put("userid", r.user == null ? 0 : r.user.optLong("userid"));
		case "/user/profile":
		case "/user/homepage":
			return profile(r);
		case "/user/articlelist":
			return userArticles(r);
		case "/user/fanslist":
		case "/user/followlist":
			return followList(r, p.endsWith("fanslist"));
		case "/user/follow":
		case "/user/followuser":
			return followUser(r);
		case "/user/followgame":
			return followCircle(r);
		case "/user/followstate":
			return followState(r);
		case "/user/updategender":
		case "/user/updateintro":
		case "/user/updatenickname":
		case "/user/updateportrait":
			return updateProfile(r, p.substring("/user/update".length()));
		case "/user/uploadportrait":
		case "/article/upload":
			return upload(r);
		// home
		case "/home/modulelist":
			return new JSONObject().put("tabs", copy(data.array("hometabs")));
		case "/home/hotwords":
			return hotWords(r);
		case "/home/suggestion":
			return suggestion(r);
		case "/home/activitylist":
		case "/vip/activitylist":
			return activities(r, p.startsWith("/vip"));
		case "/home/mineactivity":
			return mineActivity(r);
		case "/home/operaterecommend":
			return operateRecommend(r);
		// games
		case "/game/list":
		case "/game/tabgamelist":
		case "/game/ranklist":
			return gameList(r, p.equals("/game/ranklist"));
		case "/game/recommend":
		case "/ticket/cardgamelist":
		case "/ticket/gamelist":
			return recommendGames(r);
		case "/game/installedlist":
			return installedGames(r);
		case "/game/tabmodules":
			return cards(r, "game");
		case "/ticket/cardlist":
		case "/ticket/gamecardlist":
			return cards(r, "home");
		case "/vip/modulelist":
			return cards(r, "vip");
		case "/ticket/carddetail":
			return cardDetail(r);
		case "/game/tag":
		case "/game/taglist":
			return gameTags(r);
		case "/game/ranktaglist":
			return rankTags(r);
		case "/game/downloadinfo":
			return game(findGame(r.get("appid")), r.user);
		case "/game/reserve":
			return reserve(r);
		case "/game/checkreserve":
			return checkReserve(r);
		case "/game/reservelist":
			return reserveList(r);
		// game comments
		case "/comment/gamescore":
		case "/comment/scoresummary":
			return scoreSummary(r);
		case "/comment/gamelist":
		case "/comment/alllist":
			return gameComments(r, "all");
		case "/comment/gamehotlist":
		case "/comment/hotlist":
			return gameComments(r, "hot");
		case "/comment/gamemylist":
		case "/comment/mylist":
			return gameComments(r, "mine");
		case "/comment/usergamelist":
			return gameComments(r, "owner");
		case "/comment/publish":
		case "/comment/submit":
			return publishGameComment(r);
		case "/comment/like":
		case "/comment/praise":
		case "/comment/likecomment":
			return likeComment(r);
		case "/message/dynamiccommentlike":
			return toggleLike(needUser(r), findIn("dyncomments", "commentid", r.get("commid")));
		case "/comment/delete":
		case "/comment/deletecomment":
			return deleteComment(r);
		case "/comment/replylist":
		case "/comment/replydetail":
		case "/comment/replies":
			return replies(r, p);
		case "/comment/likereply":
			return like(needUser(r), findIn("replies", "replyid", r.get("replyid")), !"1".equals(r.get("cancel")));
		case "/comment/list":
			return postComments(r);
		case "/article/publishreply":
			return publishReply(r, "game");
		case "/article/reply":
			return publishReply(r, "post");
		// posts
		case "/article/list":
			return articleList(r);
		case "/article/listbytags":
			return articlesByTags(r);
		case "/article/recommend":
			return articleRecommend(r);
		case "/article/info":
			return articleInfo(r);
		case "/article/taglist":
			return new JSONObject().put("channels", copy(data.array("channels")));
		case "/article/comment":
			return commentPost(r);
		case "/article/like":
			return likePost(r);
		case "/article/delete":
			return deletePost(r);
		case "/article/essence":
		case "/article/top":
			return markPost(r, p.endsWith("essence") ? "essence" : "top");
		case "/article/publishessay":
		case "/article/publishpost":
			return publishPost(r, p.endsWith("essay") ? 2 : 1);
		case "/article/goodslist":
			return postLikers(r);
		case "/article/report":
			return report(r, "content");
		case "/article/tabshow":
		case "/home/tabshow":
		case "/message/read":
		case "/message/click":
		case "/message/topicclick":
		case "/message/topicread":
			return report(r, p.substring(1));
		// circles and topics
		case "/circle/info":
		case "/circle/tags":
		case "/circle/taglist":
		case "/circle/defaulttag":
			return circleDetail(r, p.endsWith("defaulttag"));
		case "/circle/hot":
		case "/circle/search":
			return circles(r);
		case "/circle/topicinfo":
			return topic(findIn("topics", "topicid", r.get("topicid")));
		case "/circle/topicmenus":
			return topicMenus(r);
		case "/circle/mytopics":
			return myTopics(r);
		case "/circle/topicfollow":
			return topicFollow(r);
		case "/circle/applymoderator":
			return applyModerator(r);
		case "/circle/moderatorcircles":
			return moderatorCircles(r);
		case "/circle/moderatorqualifications":
			return qualifications(r);
		// messages and dynamics
		case "/message/dynamiclist":
			return dynamics(r);
		case "/message/dynamicdetail":
			return dynamicDetail(r);
		case "/message/dynamiccomment":
			return commentDynamic(r);
		case "/message/list":
			return notices(r);
		case "/message/archives":
			return archives(r);
		// gift packs
		case "/giftpack/list":
		case "/giftpack/module":
			return giftPacks(r);
		case "/giftpack/receive":
		case "/giftpack/receivegiftpack":
			return receiveGiftPack(r);
		// tickets
		case "/ticket/list":
			return tickets(r, -1);
		case "/ticket/viplist":
			return tickets(r, 1);
		case "/ticket/weekmonthtickets":
			return tickets(r, 0);
		case "/ticket/info":
			return ticketInfo(r);
		case "/ticket/receive":
		case "/ticket/receiveticket":
		case "/ticket/claim":
		case "/ticket/exchangereceive":
			return claimTicket(r);
		case "/ticket/check":
		case "/ticket/checkclaim":
			return checkTicket(r);
		case "/ticket/weekmonthcards":
			return new JSONObject(data.object("monthcards").toString());
		case "/ticket/exchangepwd":
			return exchangePassword(r);
		case "/ticket/exchangerecords":
			return exchangeRecords(r);
		// VIP
		case "/vip/privilegeinfo":
			return vipPrivileges(r);
		case "/vip/privilege":
			return privilege(r);
		// wallet
		case "/wallet/info":
			return wallet(r);
		case "/wallet/amountlist":
			return amounts();
		case "/wallet/ordercreate":
			return createOrder(r);
		case "/wallet/paysubmit":
			return paySubmit(r);
		case "/wallet/transactions":
			return transactions(r);
		case "/wallet/transactiondetail":
			return transaction(r);
		case "/wallet/paypwdstatus":
			return payPasswordStatus(r);
		case "/wallet/paypwdswitch":
			return payPasswordSwitch(r);
		case "/wallet/paypwdmodify":
			return payPasswordModify(r);
		case "/wallet/paypwdreset":
			return payPasswordReset(r);
		// share
		case "/share/types":
			return plainPage(r, copyList("sharetypes"), "分享");
		default:
			throw new GameAppHandler.Fault(404, SERVER_MESSAGE, "接口不存在: " + p);
		}
	}

	// ---- helpers ----

	static GameAppHandler.Fault fail(String message) {
		return new GameAppHandler.Fault(400, SERVER_MESSAGE, message);
	}

	private static JSONObject needUser(ApiRequest r) throws GameAppHandler.Fault {
		if (r.user == null) {
			throw fail("请先登录");
		}
		return r.user;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private long nextId(String list, String key) {
		long max = 0;
		for (JSONObject o : data.list(list)) {
			max = Math.max(max, o.optLong(key));
		}
		return max + 1;
	}

	private JSONObject findIn(String list, String key, String value) throws GameAppHandler.Fault {
		JSONObject o = data.find(list, key, value == null ? null : value.trim());
		if (o == null) {
			throw fail("内容不存在或已删除");
		}
		return o;
	}

	private JSONObject findGame(String appid) throws GameAppHandler.Fault {
		JSONObject g = data.find("games", "appid", appid);
		if (g == null) {
			throw fail("游戏不存在");
		}
		return g;
	}

	private JSONObject userOf(long userid) {
		return data.find("users", "userid", Long.toString(userid));
	}

	static boolean contains(JSONArray a, long v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i) == v) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray ids(JSONObject o, String key) throws JSONException {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			o.put(key, a);
		}
		return a;
	}

	/** Adds (on) or removes (off) an id; true when the set changed. */
	private static boolean setId(JSONObject o, String key, long id, boolean on) throws JSONException {
		JSONArray a = ids(o, key);
		if (on == contains(a, id)) {
			return false;
		}
		if (on) {
			a.put(id);
		} else {
			for (int i = a.length() - 1; i >= 0; i--) {
				if (a.optLong(i) == id) {
					a.remove(i);
				}
			}
		}
		return true;
	}

	private static boolean isLiked(JSONObject item, JSONObject user) {
		return user != null && contains(item.optJSONArray("likers"), user.optLong("userid"));
	}

	/** Likes (on) or takes back a like of a comment, reply or post; the count follows. */
	private JSONObject like(JSONObject user, JSONObject item, boolean on) throws JSONException {
		if (setId(item, "likers", user.optLong("userid"), on)) {
			item.put("likes", Math.max(0, item.optInt("likes") + (on ? 1 : -1)));
		}
		return new JSONObject().put("likecount", item.optInt("likes")).put("liked", isLiked(item, user));
	}

	/** A like without a cancel field: the second one takes it back. */
	private JSONObject toggleLike(JSONObject user, JSONObject item) throws JSONException {
		return like(user, item, !isLiked(item, user));
	}

	private JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}

	private List<JSONObject> copyList(String name) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : data.list(name)) {
			out.add(new JSONObject(o.toString()));
		}
		return out;
	}

	private static void sortDesc(List<JSONObject> items, final String key) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key);
				if (x instanceof String) {
					return b.optString(key).compareTo(a.optString(key));
				}
				return Double.compare(b.optDouble(key, 0), a.optDouble(key, 0));
			}
		});
	}

	/**
	 * One page: actiontype 1 continues after the item whose idKey equals the request's anchor field
	 * (an anchor no longer in the list ends paging), anything else starts at the top; maxcount is
	 * the page size asked (0 = server.pagesize).
	 */
	private JSONObject page(ApiRequest r, String anchor, String idKey, List<JSONObject> items, String title)
			throws JSONException {
		int action = r.getInt("actiontype", -1) == 1 && r.has(anchor) ? 1 : -1;
		int size = r.getInt("maxcount", 0);
		if (size <= 0) {
			size = data.settings().optInt("pagesize", 10);
		}
		int from = 0;
		if (action == 1) {
			from = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (r.get(anchor).trim().equals(items.get(i).optString(idKey))) {
					from = i + 1;
				}
			}
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < items.size() && i < from + size; i++) {
			page.put(items.get(i));
		}
		return new JSONObject().put("title", title)
				.put("list", new JSONObject().put("actiontype", r.getInt("actiontype", -1) == 1 ? 1 : -1)
						.put("maxcount", size).put("data", page));
	}

	/** The whole list as one page. */
	private JSONObject plainPage(ApiRequest r, List<JSONObject> items, String title) throws JSONException {
		return new JSONObject().put("title", title).put("list", new JSONObject().put("actiontype", -1)
				.put("maxcount", items.size()).put("data", new JSONArray(items)));
	}

	// ---- users ----

	static int vipLevelOf(ServerData data, int growth) {
		int level = 0;
		for (JSONObject v : data.list("viplevels")) {
			if (growth >= v.optInt("minpoints")) {
				level = Math.max(level, v.optInt("level"));
			}
		}
		return level;
	}

	private int nextGrowth(int level) {
		int next = 0;
		for (JSONObject v : data.list("viplevels")) {
			if (v.optInt("level") == level + 1) {
				next = v.optInt("minpoints");
			}
		}
		return next;
	}

	private int fansOf(long userid) {
		int n = 0;
		for (JSONObject u : data.list("users")) {
			n += contains(u.optJSONArray("followusers"), userid) ? 1 : 0;
		}
		return n;
	}

	/** relation: 1 viewer follows, 2 follows the viewer, 3 both, 0 none. */
	private static int relation(JSONObject viewer, JSONObject user) {
		if (viewer == null) {
			return 0;
		}
		return (contains(viewer.optJSONArray("followusers"), user.optLong("userid")) ? 1 : 0)
				| (contains(user.optJSONArray("followusers"), viewer.optLong("userid")) ? 2 : 0);
	}

	/** A user as UserAccount reads it; the token, phone and private data only for the user. */
	private JSONObject account(JSONObject u, JSONObject viewer) throws JSONException {
		boolean self = viewer != null && viewer.optLong("userid") == u.optLong("userid");
		long uid = u.optLong("userid");
		JSONObject o = new JSONObject();
		o.put("userid", uid);
		o.put("username", u.optString("username"));
		o.put("nickname", u.optString("nickname"));
		o.put("bbsid", u.optLong("bbsid"));
		o.put("iconurl", u.optString("iconurl"));
		o.put("icontype", 0);
		o.put("introduction", u.optString("introduction"));
		o.put("gender", u.optInt("gender"));
		int growth = u.optInt("growthvalue");
		int level = vipLevelOf(data, growth);
		o.put("viplevel", level);
		o.put("levelimageurl", data.getBaseUrl() + ImageFileHandler.PATH + "viplevel" + level + ".png");
		int likes = 0;
		int articles = 0;
		for (JSONObject post : data.list("posts")) {
			if (post.optLong("userid") == uid) {
				articles++;
				likes += post.optInt("likes");
			}
		}
		o.put("followcount", ids(u, "followusers").length());
		o.put("fanscount", fansOf(uid));
		o.put("likescount", likes);
		o.put("articlecount", articles);
		JSONArray tags = new JSONArray();
		for (JSONObject c : data.list("circles")) {
			if (contains(c.optJSONArray("moderators"), uid)) {
				tags.put(new JSONObject().put("tagid", c.optLong("gamecircleid")).put("name", c.optString("name")));
			}
		}
		o.put("moderatortags", tags);
		o.put("relation", relation(viewer, u));
		if (self) {
			o.put("token", data.tokenOf(u));
			o.put("longtoken", ServerData.sha256("long|" + data.tokenOf(u)).substring(0, 32));
			o.put("phone", u.optString("phone"));
			o.put("accounttype", u.optString("password").length() == 0 ? "2" : "1");
			o.put("growthvalue", growth);
			o.put("nextgrowthvalue", nextGrowth(level));
			boolean verified = u.optJSONObject("realname") != null && u.optJSONObject("realname").length() > 0;
			// portrait review (0 passed): the stand-in passes every portrait at once
			o.put("verifystate", 0);
			o.put("certificationstate", verified ? 1 : 0);
			o.put("certificationmode", 0);
			o.put("bindphonemode", u.optString("phone").length() > 0 ? 1 : 0);
			if (u.optJSONObject("wechat") != null) {
				o.put("bindwechat", new JSONObject(u.optJSONObject("wechat").toString()).put("isbind", true)
						.put("bindstate", 0));
			}
			// a level-up not yet told to the user is told once
			o.put("pendinglevel", u.optInt("pendinglevel"));
			o.put("pendingcount", u.optInt("pendinglevel") > 0 ? 1 : 0);
			u.remove("pendinglevel");
		}
		return o;
	}

	private JSONObject newUser(String username, String password, String phone) throws JSONException {
		long uid = nextId("users", "userid");
		JSONObject u = new JSONObject();
		String salt = Long.toHexString(RANDOM.nextLong()).substring(0, 4);
		u.put("userid", uid);
		u.put("username", username);
		u.put("salt", salt);
		u.put("password", password == null || password.length() == 0 ? "" : ServerData.hashPassword(salt, password));
		u.put("nickname", "玩家" + uid);
		u.put("phone", phone == null ? "" : phone);
		u.put("email", "");
		u.put("bandphoneflag", phone == null || phone.length() == 0 ? 0 : 1);
		u.put("bandemailflag", 0);
		u.put("bbsid", Long.toString(6000 + uid));
		u.put("viplevel", 0);
		u.put("balance", 0);
		u.put("paypassword", "");
		u.put("gender", 0);
		u.put("introduction", "");
		u.put("iconurl", "");
		u.put("growthvalue", 0);
		u.put("followusers", new JSONArray());
		u.put("followcircles", new JSONArray());
		u.put("reserves", new JSONArray());
		data.add("users", u);
		return u;
	}

	/** Account names as the register screens allow them: 6-20 of letters, digits and -._@, not only digits. */
	static void checkUserName(String name) throws GameAppHandler.Fault {
		if (!name.matches("[-a-zA-Z0-9._@]{6,20}") || name.matches("[0-9]+")) {
			throw fail("用户名为6-20位字母、数字或-._@，不能为纯数字");
		}
	}

	static void checkPassword(String password) throws GameAppHandler.Fault {
		if (password.length() < 6 || password.length() > 20) {
			throw fail("密码长度为6-20位");
		}
	}

	static void setPassword(JSONObject u, String password) throws JSONException {
		u.put("password", ServerData.hashPassword(u.optString("salt"), password));
	}

	private Object login(ApiRequest r) throws Exception {
		JSONObject u = data.checkLogin(r.get("username"), r.get("password"));
		if (u == null) {
			JSONObject byPhone = r.get("username").length() > 0 ? data.find("users", "phone", r.get("username")) : null;
			if (byPhone != null && byPhone.optString("password").length() > 0
					&& ServerData.hashPassword(byPhone.optString("salt"), r.get("password")).equals(byPhone.optString("password"))) {
				u = byPhone;
			}
		}
		if (u == null) {
			throw fail("账号或密码错误");
		}
		return account(u, u);
	}

	private Object smsLogin(ApiRequest r) throws Exception {
		String phone = r.get("phone").trim();
		consumeCode(r.get("validcode"), phone);
		JSONObject u = data.find("users", "phone", phone);
		if (u == null) {
			u = newUser("m" + phone, null, phone);
		}
		return account(u, u);
	}

	Object register(ApiRequest r) throws Exception {
		String name = r.get("username").trim();
		checkImageCode(r, data.find("registerfails", "deviceid", r.get("deviceid")) != null);
		try {
			checkUserName(name);
			if (data.find("users", "username", name) != null) {
				throw fail("用户名已存在");
			}
			checkPassword(r.get("password"));
		} catch (GameAppHandler.Fault f) {
			data.add("registerfails", new JSONObject().put("deviceid", r.get("deviceid")));
			throw f;
		}
		JSONObject u = newUser(name, r.get("password"), "");
		return account(u, u);
	}

	/** errorcode asking for the image code (110024): the register screens open its popup and send it again. */
	static final int IMAGE_CODE = 101;

	/** Wanted: always for a phone registration, for one by name after a refused one from the device. */
	private void checkImageCode(ApiRequest r, boolean wanted) throws Exception {
		if (wanted && !GameAppHandler.useImageCode(data, r.get("validcode").trim())) {
			throw new GameAppHandler.Fault(400, IMAGE_CODE, "请输入图形验证码");
		}
	}

	private Object phoneRegister(ApiRequest r) throws Exception {
		String phone = r.get("phone").trim();
		if (data.find("users", "phone", phone) != null) {
			throw fail("该手机号已注册");
		}
		liveCode(r.get("phonevalidcode"), phone);
		checkImageCode(r, true);
		consumeCode(r.get("phonevalidcode"), phone);
		JSONObject u = newUser(phone, null, phone);
		return account(u, u);
	}

	/** Name and password of an account made by phone: only while it has no password yet. */
	private Object setRegisterPassword(ApiRequest r) throws Exception {
		JSONObject u = r.user != null ? r.user : data.find("users", "userid", r.get("userid"));
		if (u == null || !u.optString("userid").equals(r.get("userid").trim())) {
			throw fail("账号不存在");
		}
		if (u.optString("password").length() > 0) {
			throw fail("该账号已设置过密码");
		}
		String name = r.get("newusername").trim();
		if (name.length() > 0 && !name.equals(u.optString("username"))) {
			checkUserName(name);
			if (data.find("users", "username", name) != null) {
				throw fail("用户名已存在");
			}
			u.put("username", name);
		}
		checkPassword(r.get("password"));
		setPassword(u, r.get("password"));
		return account(u, u);
	}

	Object resetPassword(ApiRequest r) throws Exception {
		JSONObject u = data.find("users", "phone", r.get("phone").trim());
		if (u == null || r.get("phone").trim().length() == 0) {
			throw fail("该手机号未注册");
		}
		checkPassword(r.get("newpassword"));
		consumeCode(r.get("validatecode"), r.get("phone").trim());
		setPassword(u, r.get("newpassword"));
		return new JSONObject();
	}

	// ---- SMS codes ----

	/** Sends a 6-digit code to the phone (the outbox): valid server.smsvalidseconds, usable once. */
	Object sendCode(ApiRequest r) throws Exception {
		String phone = r.get("phone").trim();
		if (phone.length() == 0 && r.user != null) {
			phone = r.user.optString("phone");
		}
		if (!phone.matches("1[0-9]{10}")) {
			throw fail("请输入正确的手机号");
		}
		if (r.protocol.equals("/user/getverifycode") && data.find("users", "phone", phone) == null) {
			throw fail("该手机号未注册");
		}
		for (JSONObject old : data.list("smscodes")) {
			if (old.optString("phone").equals(phone)) {
				old.put("used", true);
			}
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		long expires = System.currentTimeMillis() + data.settings().optInt("smsvalidseconds", 300) * 1000L;
		data.add("smscodes", new JSONObject().put("phone", phone).put("type", r.get("type")).put("code", code)
				.put("expires", expires).put("used", false));
		System.out.println("== sms to " + phone + ": " + code);
		data.add("smsoutbox", new JSONObject().put("phone", phone).put("type", r.get("type")).put("code", code)
				.put("text", "【游戏盒】您的验证码是" + code + "，" + data.settings().optInt("smsvalidseconds", 300) / 60
						+ "分钟内有效。"));
		return new JSONObject();
	}

	/** The live code sent to one of the phones that equals code, or a refusal. */
	private JSONObject liveCode(String code, String... phones) throws GameAppHandler.Fault {
		if (code.trim().length() == 0) {
			throw fail("请输入验证码");
		}
		for (JSONObject c : data.list("smscodes")) {
			for (String phone : phones) {
				if (phone.length() > 0 && c.optString("phone").equals(phone) && c.optString("code").equals(code.trim())
						&& !c.optBoolean("used")) {
					if (c.optLong("expires") < System.currentTimeMillis()) {
						throw fail("验证码已过期，请重新获取");
					}
					return c;
				}
			}
		}
		throw fail("验证码错误");
	}

	private void consumeCode(String code, String... phones) throws Exception {
		liveCode(code, phones).put("used", true);
	}

	/** A check step before the real action: the code stays usable for it. */
	Object verifyCode(ApiRequest r) throws Exception {
		String phone = r.get("phone").trim();
		if (phone.length() == 0 && r.user != null) {
			phone = r.user.optString("phone");
		}
		liveCode(r.get("validatecode"), phone);
		return new JSONObject();
	}

	/**
	 * type 1 binds phone; type 2 changes the bound phone to editphone (an empty editphone unbinds).
	 * The code is the one sent to the new number (or to the old one).
	 */
	Object bindPhone(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		String phone = r.get("phone").trim();
		String edit = r.get("editphone").trim();
		boolean change = "2".equals(r.get("type")) || r.protocol.endsWith("editphone");
		String target = change ? edit : phone;
		if (change && !phone.equals(u.optString("phone"))) {
			throw fail("原手机号不正确");
		}
		if (target.length() > 0) {
			if (!target.matches("1[0-9]{10}")) {
				throw fail("请输入正确的手机号");
			}
			JSONObject other = data.find("users", "phone", target);
			if (other != null && other != u) {
				throw fail("该手机号已绑定其他账号");
			}
		}
		consumeCode(r.get("validatecode"), target, phone);
		u.put("phone", target);
		u.put("bandphoneflag", target.length() > 0 ? 1 : 0);
		return new JSONObject().put("phone", target);
	}

	private Object bindWechat(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		// bindstate 0: bound; 1: failed (message, retry); 2: the WeChat is bound to another account
		// (message; its openid lets the app unbind it there and bind it here through bindwechatbyopenid)
		boolean byOpenId = r.has("openid");
		// No WeChat service is asked in this stub. The openid is "o" plus the first 27 characters
		// of ServerData.sha256 of "wx|" and the code, so the same code always yields the same
		// openid. WeChat's own OAuth instead exchanges the code at its server for the user's real
		// openid.
		String openid = byOpenId ? r.get("openid").trim()
				: r.has("code") && r.get("code").trim().length() > 0
						? "o" + ServerData.sha256("wx|" + r.get("code")).substring(0, 27) : "";
		JSONObject out = new JSONObject().put("openid", openid).put("issubscribe", false);
		if (openid.length() == 0) {
			return out.put("bindstate", 1).put("isbind", false).put("message", "微信授权失败，请重试");
		}
		for (JSONObject other : data.list("users")) {
			JSONObject wx = other.optJSONObject("wechat");
			if (other != u && wx != null && openid.equals(wx.optString("openid"))) {
				if (!byOpenId) {
					return out.put("bindstate", 2).put("isbind", false).put("message", "该微信已绑定其他账号");
				}
				other.remove("wechat");
			}
		}
		// The nickname is made up here from characters 1 to 4 of the derived openid, not read from
		// a WeChat profile.
		JSONObject wx = new JSONObject().put("openid", openid).put("nickname", "微信用户" + openid.substring(1, 5));
		u.put("wechat", wx);
		return out.put("bindstate", 0).put("isbind", true).put("nickname", wx.optString("nickname"))
				.put("message", "绑定成功");
	}

	private Object unbindWechat(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (u.optJSONObject("wechat") == null) {
			throw fail("未绑定微信");
		}
		u.remove("wechat");
		return new JSONObject();
	}

	private Object realName(ApiRequest r) throws Exception {
		JSONObject info = needUser(r).optJSONObject("realname");
		JSONObject out = new JSONObject();
		if (info != null && info.length() > 0) {
			String id = info.optString("idnumber");
			out.put("realname", info.optString("realname"));
			out.put("idnumber", id.substring(0, 3) + "***********" + id.substring(id.length() - 4));
			out.put("address", info.optString("address"));
		}
		return out;
	}

	private Object setRealName(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		String name = r.get("realname").trim();
		String id = r.get("idnum").trim().toUpperCase();
		if (name.length() < 2) {
			throw fail("请输入真实姓名");
		}
		if (!id.matches("[0-9]{17}[0-9X]")) {
			throw fail("身份证号码格式不正确");
		}
		u.put("realname", new JSONObject().put("realname", name).put("idnumber", id).put("address", r.get("address")));
		return new JSONObject();
	}

	// ---- profile and follows ----

	private Object profile(ApiRequest r) throws Exception {
		JSONObject target = r.has("userid") ? data.find("users", "userid", r.get("userid").trim()) : r.user;
		if (target == null) {
			throw r.has("userid") ? fail("用户不存在") : fail("请先登录");
		}
		return account(target, r.user);
	}

	private Object followUser(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject target = data.find("users", "userid", r.get("followid").trim());
		if (target == null) {
			throw fail("用户不存在");
		}
		if (target == u) {
			throw fail("不能关注自己");
		}
		setId(u, "followusers", target.optLong("userid"), !"-1".equals(r.get("flag").trim()));
		return new JSONObject().put("relation", relation(u, target)).put("fanscount", fansOf(target.optLong("userid")));
	}

	private Object followCircle(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject c = findIn("circles", "gamecircleid", r.get("followid"));
		setId(u, "followcircles", c.optLong("gamecircleid"), !"-1".equals(r.get("flag").trim()));
		return circle(c, u);
	}

	/** The viewer's follows (flag 1) or fans (flag 2), paged after the user listid. */
	private Object followList(ApiRequest r, boolean fans) throws Exception {
		JSONObject u = needUser(r);
		long uid = u.optLong("userid");
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject other : data.list("users")) {
			boolean in = fans ? contains(other.optJSONArray("followusers"), uid)
					: contains(u.optJSONArray("followusers"), other.optLong("userid"));
			if (in) {
				users.add(account(other, u));
			}
		}
		JSONObject page = page(r, "listid", "userid", users, fans ? "我的粉丝" : "我的关注");
		page.put("header", account(u, u));
		return page;
	}

	private Object updateProfile(ApiRequest r, String what) throws Exception {
		JSONObject u = needUser(r);
		if (what.equals("nickname")) {
			String name = r.get("nickname").trim();
			if (name.length() == 0 || name.length() > 16) {
				throw fail("昵称为1-16个字");
			}
			for (JSONObject other : data.list("users")) {
				if (other != u && name.equals(other.optString("nickname"))) {
					throw fail("昵称已被使用");
				}
			}
			u.put("nickname", name);
		} else if (what.equals("intro")) {
			if (r.get("introduction").length() > 100) {
				throw fail("简介不能超过100字");
			}
			u.put("introduction", r.get("introduction"));
		} else if (what.equals("gender")) {
			int gender = r.getInt("gender", -1);
			if (gender < 0 || gender > 2) {
				throw fail("性别不正确");
			}
			u.put("gender", gender);
		} else {
			String url = r.get("iconurl").trim();
			if (data.find("uploads", "url", url) == null) {
				throw fail("头像地址无效");
			}
			u.put("iconurl", url);
		}
		return account(u, u);
	}

	/** Keeps the uploaded file and answers its URL on this server. */
	private Object upload(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (r.file == null || r.file.length == 0) {
			throw fail("没有收到文件");
		}
		String original = r.get("filename").length() > 0 ? r.get("filename") : r.fileName;
		String name = "f" + nextId("uploads", "id") + "_"
				+ (original == null ? "file" : original.replaceAll("[^A-Za-z0-9._-]", "_"));
		String url = data.getBaseUrl() + "/files/" + name;
		data.add("uploads", new JSONObject().put("id", nextId("uploads", "id")).put("name", name).put("url", url)
				.put("userid", u.optLong("userid")).put("size", r.file.length)
				.put("bytes", Base64.getEncoder().encodeToString(r.file)));
		return new JSONObject().put("status", 1).put("url", url).put("check", 0);
	}

	// ---- home ----

	private Object hotWords(ApiRequest r) throws Exception {
		List<JSONObject> words = new ArrayList<JSONObject>();
		JSONArray a = data.array("hotwords");
		for (int i = 0; i < a.length(); i++) {
			words.add(new JSONObject().put("word", a.getString(i)));
		}
		return plainPage(r, words, "热门搜索");
	}

	/** Game and circle names containing the words. */
	private Object suggestion(ApiRequest r) throws Exception {
		String words = r.get("words").trim().toLowerCase();
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (words.length() > 0) {
			for (JSONObject g : data.list("games")) {
				if (g.optString("appname").toLowerCase().contains(words)) {
					out.add(new JSONObject().put("word", g.optString("appname")).put("appid", g.optLong("appid")));
				}
			}
			for (JSONObject c : data.list("circles")) {
				String name = c.optString("name");
				boolean dup = false;
				for (JSONObject o : out) {
					dup |= o.optString("word").equals(name);
				}
				if (!dup && name.toLowerCase().contains(words)) {
					out.add(new JSONObject().put("word", name));
				}
			}
		}
		return plainPage(r, out, words);
	}

	private List<JSONObject> activityList(boolean vip) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String today = now();
		for (JSONObject a : copyList("activities")) {
			if ((a.optInt("vip") == 1) == vip && a.optString("enddate").compareTo(today) >= 0) {
				a.remove("vip");
				out.add(a);
			}
		}
		return out;
	}

	private Object activities(ApiRequest r, boolean vip) throws Exception {
		return page(r, "actid", "id", activityList(vip), vip ? "会员活动" : "活动");
	}

	private Object mineActivity(ApiRequest r) throws Exception {
		List<JSONObject> acts = activityList(false);
		JSONObject out = new JSONObject();
		out.put("extendflag", 0);
		out.put("activities", new JSONArray(acts));
		if (!acts.isEmpty()) {
			JSONObject first = acts.get(0);
			out.put("activityheader", new JSONObject().put("adid", first.optLong("id")).put("title", "精彩活动")
					.put("moretext", "更多").put("jumptype", 1).put("jumpvalue", first.optString("url")));
		}
		JSONObject user = r.user;
		if (user != null) {
			int claimedPacks = 0;
			for (JSONObject p : data.list("giftpacks")) {
				JSONObject claims = p.optJSONObject("claims");
				claimedPacks += claims != null && claims.has(user.optString("userid")) ? 1 : 0;
			}
			int claimedTickets = 0;
			for (JSONObject t : data.list("tickets")) {
				JSONObject claims = t.optJSONObject("claims");
				claimedTickets += claims != null && claims.has(user.optString("userid")) ? 1 : 0;
			}
			out.put("mygame", new JSONObject().put("total", ids(user, "reserves").length()).put("icons", new JSONArray()));
			out.put("giftpack", new JSONObject().put("total", claimedPacks).put("icons", new JSONArray()));
			out.put("ticket", new JSONObject().put("total", claimedTickets).put("icons", new JSONArray()));
		}
		return out;
	}

	// ---- games ----

	/** A game as GameInfo2 reads it, plus its download address on this server. */
	private JSONObject game(JSONObject g, JSONObject user) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("appid", g.optLong("appid"));
		o.put("appname", g.optString("appname"));
		o.put("icon", g.optString("icon"));
		o.put("packagename", g.optString("packagename"));
		o.put("versioncode", g.optInt("versioncode"));
		o.put("versionname", g.optString("gamever"));
		o.put("gametype", g.optInt("released", 1) == 1 ? 0 : 1);
		o.put("remark", g.optString("remark"));
		o.put("score", g.optInt("gamescore") == 0 ? "" : String.valueOf(g.optInt("gamescore")));
		boolean released = g.optInt("released", 1) == 1;
		int reserves = 0;
		for (JSONObject u : data.list("users")) {
			reserves += contains(u.optJSONArray("reserves"), g.optLong("appid")) ? 1 : 0;
		}
		o.put("type", released ? 1 : 2);
		o.put("actiontype", released ? 1 : 2);
		o.put("reservestatus", user != null && contains(user.optJSONArray("reserves"), g.optLong("appid")) ? 9 : 1);
		o.put("statusdes", released ? "下载" : "预约");
		o.put("statuscount", released ? g.optString("downloadnums") : String.valueOf(reserves));
		o.put("imglist", g.optJSONArray("imglist") == null ? new JSONArray() : copy(g.optJSONArray("imglist")));
		ImageFileHandler.resolve(data, o);
		JSONArray tags = new JSONArray();
		JSONObject type = data.find("gametypes", "typeid", g.optString("typeid"));
		if (type != null) {
			tags.put(new JSONObject().put("id", type.optInt("typeid")).put("name", type.optString("title")));
		}
		o.put("tags", tags);
		o.put("downloadurl", released && g.optString("apkfile").length() > 0 ? ApkFileHandler.urlOf(data, g) : "");
		o.put("packagesize", g.optString("packagesize"));
		o.put("gamedes", g.optString("gamedes"));
		return o;
	}

	/** Filters: flagid/tagid (rank tag or game type), typeid, words; rank lists sort by downloads. */
	private Object gameList(ApiRequest r, boolean rank) throws Exception {
		String words = r.get("words").trim().toLowerCase();
		int flag = r.getInt("flagid", 0);
		int tag = r.getInt("tagid", 0);
		int type = r.getInt("typeid", 0);
		List<JSONObject> games = new ArrayList<JSONObject>();
		List<JSONObject> source = data.list("games");
		if (rank) {
			source = new ArrayList<JSONObject>(source);
			Collections.sort(source, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("downloadnums"), a.optLong("downloadnums"));
				}
			});
		}
		for (JSONObject g : source) {
			if (flag != 0 && !contains(g.optJSONArray("flags"), flag)) {
				continue;
			}
			if (tag != 0 && !(rank ? contains(g.optJSONArray("flags"), tag) : g.optInt("typeid") == tag)) {
				continue;
			}
			if (type != 0 && g.optInt("typeid") != type) {
				continue;
			}
			if (words.length() > 0 && !g.optString("appname").toLowerCase().contains(words)
					&& !g.optString("gametypename").toLowerCase().contains(words)) {
				continue;
			}
			games.add(game(g, r.user));
		}
		return page(r, "appid", "appid", games, words.length() > 0 ? "搜索结果" : rank ? "排行榜" : "游戏");
	}

	/** Released games by score, except the one asked about; of its type first when appid is given. */
	private Object recommendGames(ApiRequest r) throws Exception {
		List<JSONObject> games = new ArrayList<JSONObject>();
		for (JSONObject g : data.list("games")) {
			if (g.optInt("released", 1) == 1 && !g.optString("appid").equals(r.get("appid").trim())) {
				games.add(g);
			}
		}
		sortDesc(games, "gamescore");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : games) {
			out.add(game(g, r.user));
		}
		return plainPage(r, out, "推荐游戏");
	}

	/** The games whose package the device's last game report (110019) lists as installed. */
	private Object installedGames(ApiRequest r) throws Exception {
		List<JSONObject> reports = data.list("gamereports");
		JSONArray reported = reports.isEmpty() ? new JSONArray() : reports.get(reports.size() - 1).optJSONArray("games");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : data.list("games")) {
			for (int i = 0; reported != null && i < reported.length(); i++) {
				if (g.optString("packagename").equals(reported.optJSONObject(i).optString("packagename"))) {
					out.add(game(g, r.user));
					break;
				}
			}
		}
		return plainPage(r, out, "已安装游戏");
	}

	private Object operateRecommend(ApiRequest r) throws Exception {
		JSONObject g = findGame(r.get("appid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject other : data.list("games")) {
			if (other != g && other.optInt("typeid") == g.optInt("typeid")) {
				out.add(game(other, r.user));
			}
		}
		return plainPage(r, out, "同类游戏");
	}

	/**
	 * The data of a card: its games (by flag or type) as one ad. A member centre card (place vip)
	 * has an entry (ad) per game instead, which opens that game (jump type 4, value its appid).
	 */
	private JSONObject cardData(JSONObject card, JSONObject user) throws JSONException {
		JSONArray games = new JSONArray();
		JSONArray entries = new JSONArray();
		for (JSONObject g : data.list("games")) {
			if ((card.has("flagid") && contains(g.optJSONArray("flags"), card.optInt("flagid")))
					|| (card.has("typeid") && g.optInt("typeid") == card.optInt("typeid"))) {
				JSONObject game = game(g, user);
				games.put(game);
				entries.put(new JSONObject().put("adid", g.optLong("appid")).put("cardid", card.optLong("cardid"))
						.put("title", g.optString("appname")).put("subtitle", g.optString("remark"))
						.put("imageurl", game.optString("icon")).put("jumptype", 4).put("jumpvalue", g.optString("appid"))
						.put("moretext", "").put("games", new JSONArray().put(game)));
			}
		}
		JSONObject ad = new JSONObject().put("adid", card.optLong("cardid")).put("cardid", card.optLong("cardid"))
				.put("title", card.optString("title")).put("subtitle", games.length() + "款游戏").put("imageurl", "")
				.put("jumptype", 0).put("jumpvalue", "").put("moretext", "更多").put("games", games);
		return new JSONObject().put("type", card.optInt("modeltypeid")).put("value", card.optString("cardid"))
				.put("ads", "vip".equals(card.optString("place")) ? entries : new JSONArray().put(ad));
	}

	private Object cards(ApiRequest r, String place) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : data.list("cards")) {
			if (c.optString("place").equals(place)) {
				out.add(new JSONObject().put("modeltypeid", c.optInt("modeltypeid")).put("cardid", c.optLong("cardid"))
						.put("title", c.optString("title")).put("icon", "").put("extend", "").put("plan", 0)
						.put("data", cardData(c, r.user)));
			}
		}
		return page(r, "cardid", "cardid", out, "");
	}

	private Object cardDetail(ApiRequest r) throws Exception {
		return cardData(findIn("cards", "cardid", r.get("cardid")), r.user);
	}

	private Object gameTags(ApiRequest r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : data.list("gametypes")) {
			if (r.has("tagid") && !t.optString("typeid").equals(r.get("tagid").trim())) {
				continue;
			}
			int count = 0;
			for (JSONObject g : data.list("games")) {
				count += g.optInt("typeid") == t.optInt("typeid") ? 1 : 0;
			}
			out.add(new JSONObject().put("id", t.optInt("typeid")).put("name", t.optString("title"))
					.put("backgroundurl", t.optString("pic")).put("gamecount", count).put("subtags", new JSONArray()));
		}
		return plainPage(r, out, "分类");
	}

	private Object rankTags(ApiRequest r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : copyList("ranktags")) {
			int count = 0;
			for (JSONObject g : data.list("games")) {
				count += contains(g.optJSONArray("flags"), t.optInt("id")) ? 1 : 0;
			}
			out.add(t.put("gamecount", count).put("subtags", new JSONArray()));
		}
		return plainPage(r, out, "排行榜");
	}

	/** Reserves a game not yet out (the app sends type 2 to reserve; nothing in it cancels). */
	private Object reserve(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject g = findGame(r.get("appid"));
		if (g.optInt("released", 1) == 1) {
			throw fail("游戏已上线，可直接下载");
		}
		setId(u, "reserves", g.optLong("appid"), true);
		JSONObject out = new JSONObject().put("operate", new JSONObject().put("id", g.optLong("appid")));
		return out.put("title", "预约成功").put("content", g.optString("appname") + "上线时会通知你");
	}

	private Object checkReserve(ApiRequest r) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : r.get("appids").split(",")) {
			JSONObject g = data.find("games", "appid", id.trim());
			if (g != null) {
				out.put(new JSONObject().put("appid", g.optLong("appid")).put("reservestatus",
						r.user != null && contains(r.user.optJSONArray("reserves"), g.optLong("appid")) ? 1 : 0));
			}
		}
		return out;
	}

	private Object reserveList(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : data.list("games")) {
			if (contains(u.optJSONArray("reserves"), g.optLong("appid"))) {
				out.add(game(g, u));
			}
		}
		return plainPage(r, out, "我的预约");
	}

	// ---- game comments ----

	private JSONObject nameAndAvatar(JSONObject o, long userid) throws JSONException {
		JSONObject u = userOf(userid);
		o.put("userid", userid);
		o.put("nickname", u == null ? "" : u.optString("nickname"));
		o.put("avatar", u == null ? "" : u.optString("iconurl"));
		o.put("viplevel", u == null ? 0 : vipLevelOf(data, u.optInt("growthvalue")));
		return o;
	}

	private int replyCount(String kind, long commentid) {
		int n = 0;
		for (JSONObject rep : data.list("replies")) {
			n += rep.optString("kind").equals(kind) && rep.optLong("commentid") == commentid ? 1 : 0;
		}
		return n;
	}

	private JSONObject latestReply(String kind, long commentid, JSONObject viewer) throws JSONException {
		JSONObject last = null;
		for (JSONObject rep : data.list("replies")) {
			if (rep.optString("kind").equals(kind) && rep.optLong("commentid") == commentid) {
				last = rep;
			}
		}
		return last == null ? null : reply(last, viewer);
	}

	private JSONObject gameComment(JSONObject c, JSONObject viewer) throws JSONException {
		JSONObject o = nameAndAvatar(new JSONObject(), c.optLong("userid"));
		JSONObject g = data.find("games", "appid", c.optString("appid"));
		o.put("commentid", c.optLong("commentid"));
		o.put("appid", c.optLong("appid"));
		o.put("appname", g == null ? "" : g.optString("appname"));
		o.put("content", c.optString("content"));
		o.put("time", c.optString("pubdate"));
		o.put("score", c.optDouble("score", 0));
		o.put("likecount", c.optInt("likes"));
		o.put("replycount", replyCount("game", c.optLong("commentid")));
		o.put("liked", isLiked(c, viewer));
		o.put("status", 1);
		JSONObject last = latestReply("game", c.optLong("commentid"), viewer);
		if (last != null) {
			o.put("reply", last);
		}
		return o;
	}

	/** all (newest first, sort 1 = most liked), hot (liked, most liked first), mine, owner's. */
	private Object gameComments(ApiRequest r, String which) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		long me = which.equals("mine") ? needUser(r).optLong("userid") : 0;
		for (JSONObject c : data.list("comments")) {
			if (c.optLong("appid") == 0) {
				continue;
			}
			if (which.equals("owner") ? c.optLong("userid") != r.getLong("ownerid")
					: c.optLong("appid") != r.getLong("appid")) {
				continue;
			}
			if ((which.equals("mine") && c.optLong("userid") != me) || (which.equals("hot") && c.optInt("likes") == 0)) {
				continue;
			}
			found.add(c);
		}
		sortDesc(found, "pubdate");
		if (which.equals("hot") || r.getInt("sort", 0) == 1) {
			sortDesc(found, "likes");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : found) {
			out.add(gameComment(c, r.user));
		}
		return page(r, "comid", "commentid", out,
				which.equals("mine") ? "我的评论" : which.equals("hot") ? "热门评论" : "全部评论");
	}

	private Object scoreSummary(ApiRequest r) throws Exception {
		findGame(r.get("appid"));
		int[] stars = new int[6];
		int n = 0;
		double sum = 0;
		for (JSONObject c : data.list("comments")) {
			if (c.optLong("appid") == r.getLong("appid") && c.optDouble("score", 0) > 0) {
				n++;
				sum += c.optDouble("score");
				stars[(int) Math.min(5, Math.max(1, Math.ceil(c.optDouble("score") / 2)))]++;
			}
		}
		JSONArray list = new JSONArray();
		for (int s = 5; s >= 1; s--) {
			// the app's scale: star 2..10 (two per star), rate a fraction ("0.35")
			list.put(new JSONObject().put("star", s * 2).put("rate", n == 0 ? "0" : String.valueOf(Math.round(stars[s] * 100.0 / n) / 100.0)));
		}
		return new JSONObject().put("score", n == 0 ? "" : String.format("%.1f", sum / n)).put("scorelist", list);
	}

	/** One comment per user and game: a second one replaces the first. status 1 = published. */
	private Object publishGameComment(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject g = findGame(r.get("appid"));
		String content = r.get("content").trim();
		int score = r.getInt("score", 0);
		if (content.length() == 0) {
			throw fail("请输入评论内容");
		}
		if (content.length() > 500) {
			throw fail("评论不能超过500字");
		}
		if (score < 1 || score > 10) {
			throw fail("请给游戏打分");
		}
		JSONObject c = null;
		for (JSONObject old : data.list("comments")) {
			if (old.optLong("appid") == g.optLong("appid") && old.optLong("userid") == u.optLong("userid")) {
				c = old;
			}
		}
		if (c == null) {
			c = new JSONObject().put("commentid", nextId("comments", "commentid")).put("appid", g.optLong("appid"))
					.put("aid", 0).put("userid", u.optLong("userid")).put("likes", 0);
			data.add("comments", c);
		}
		c.put("nickname", u.optString("nickname")).put("content", content).put("score", score).put("pubdate", now());
		return new JSONObject().put("status", 1).put("commentid", c.optLong("commentid"));
	}

	/** A like of a game comment, a post comment (articleid) or a dynamic comment (dynid). */
	private Object likeComment(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		String id = r.has("comid") ? r.get("comid") : r.get("commid");
		JSONObject c = r.has("dynid") ? findIn("dyncomments", "commentid", id)
				: r.has("articleid") ? findIn("postcomments", "commentid", id) : findIn("comments", "commentid", id);
		return like(u, c, !"1".equals(r.get("cancel").trim()));
	}

	/** Deletes one's own comment (type 1, commid/id) or reply (type 2). */
	private Object deleteComment(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		String id = r.has("commid") ? r.get("commid") : r.get("id");
		boolean reply = "2".equals(r.get("type").trim());
		String[] lists = reply ? new String[] { "replies" } : new String[] { "comments", "postcomments", "dyncomments" };
		for (String list : lists) {
			JSONArray a = data.array(list);
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				if (c.optString(reply ? "replyid" : "commentid").equals(id.trim())) {
					if (c.optLong("userid") != u.optLong("userid")) {
						throw fail("只能删除自己的评论");
					}
					a.remove(i);
					return new JSONObject();
				}
			}
		}
		throw fail("评论不存在或已删除");
	}

	private JSONObject reply(JSONObject rep, JSONObject viewer) throws JSONException {
		JSONObject o = nameAndAvatar(new JSONObject(), rep.optLong("userid"));
		o.put("replyid", rep.optLong("replyid"));
		o.put("commentid", rep.optLong("replyid"));
		o.put("content", rep.optString("content"));
		o.put("time", rep.optString("time"));
		o.put("likecount", rep.optInt("likes"));
		o.put("liked", isLiked(rep, viewer));
		if (rep.has("ownerid")) {
			JSONObject owner = userOf(rep.optLong("ownerid"));
			o.put("ownerid", rep.optLong("ownerid")).put("ownername", owner == null ? "" : owner.optString("nickname"));
		}
		return o;
	}

	/** The replies of a game comment (replylist, replydetail) or of a post comment (replies). */
	private Object replies(ApiRequest r, String path) throws Exception {
		boolean post = path.endsWith("/replies") || (path.endsWith("replydetail") && !r.has("appid"));
		String kind = post ? "post" : "game";
		JSONObject parent = findIn(post ? "postcomments" : "comments", "commentid", r.get("comid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rep : data.list("replies")) {
			if (rep.optString("kind").equals(kind) && rep.optLong("commentid") == parent.optLong("commentid")) {
				out.add(reply(rep, r.user));
			}
		}
		if (r.getInt("sort", 0) == 1) {
			sortDesc(out, "likecount");
		}
		if (path.endsWith("/replies")) {
			// the reply screen's order (ASC, DESC), and its first page starts with the comment under its own id
			if (r.get("sort").trim().equals("DESC")) {
				Collections.reverse(out);
			}
			if (r.getInt("actiontype", -1) != 1) {
				out.add(0, reply(parent, r.user).put("replyid", parent.optLong("commentid")).put("commentid", parent.optLong("commentid")));
			}
		}
		JSONObject page = page(r, path.endsWith("replylist") ? "indexid" : "replyid", "replyid", out, "回复");
		page.put("comment", post ? postComment(parent, r.user) : gameComment(parent, r.user));
		return page;
	}

	private Object publishReply(ApiRequest r, String kind) throws Exception {
		JSONObject u = needUser(r);
		String content = (kind.equals("game") ? r.get("content") : r.get("cont")).trim();
		if (content.length() == 0) {
			throw fail("请输入回复内容");
		}
		// A reply (ReplyDialog, ArticleCommentDialog) names its comment in ownerid and the reply it answers in parentid (0 = the comment).
		boolean game = kind.equals("game");
		JSONObject parent = findIn(game ? "comments" : "postcomments", "commentid", r.get("ownerid"));
		JSONObject rep = new JSONObject().put("replyid", nextId("replies", "replyid")).put("kind", kind)
				.put("commentid", parent.optLong("commentid")).put("userid", u.optLong("userid")).put("content", content)
				.put("time", now()).put("likes", 0).put("likers", new JSONArray());
		if (r.has("parentid")) {
			rep.put("ownerid", findIn("replies", "replyid", r.get("parentid")).optLong("userid"));
		}
		data.add("replies", rep);
		return reply(rep, u);
	}

	// ---- posts ----

	private JSONObject postComment(JSONObject c, JSONObject viewer) throws JSONException {
		JSONObject o = nameAndAvatar(new JSONObject(), c.optLong("userid"));
		o.put("commentid", c.optLong("commentid"));
		o.put("content", c.optString("content"));
		o.put("time", c.optString("time"));
		o.put("likecount", c.optInt("likes"));
		o.put("replycount", replyCount("post", c.optLong("commentid")));
		o.put("liked", isLiked(c, viewer));
		JSONObject last = latestReply("post", c.optLong("commentid"), viewer);
		if (last != null) {
			o.put("reply", last);
		}
		return o;
	}

	private List<JSONObject> commentsOfPost(long articleid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : data.list("postcomments")) {
			if (c.optLong("articleid") == articleid) {
				out.add(c);
			}
		}
		return out;
	}

	private JSONObject circle(JSONObject c, JSONObject viewer) throws JSONException {
		int followers = 0;
		for (JSONObject u : data.list("users")) {
			followers += contains(u.optJSONArray("followcircles"), c.optLong("gamecircleid")) ? 1 : 0;
		}
		int articles = 0;
		for (JSONObject p : data.list("posts")) {
			articles += p.optLong("gamecircleid") == c.optLong("gamecircleid") ? 1 : 0;
		}
		return ImageFileHandler.resolve(data, new JSONObject().put("gamecircleid", c.optLong("gamecircleid")).put("circlekey", c.optString("circlekey"))
				.put("name", c.optString("name")).put("icon", c.optString("icon")).put("cover", c.optString("cover"))
				.put("appid", c.optLong("appid")).put("topicid", c.optLong("topicid")).put("followcount", followers)
				.put("articlecount", articles).put("lockstate", c.optInt("lockstate"))
				.put("applystate", c.optInt("applystate"))
				.put("followed", viewer != null && contains(viewer.optJSONArray("followcircles"), c.optLong("gamecircleid"))));
	}

	private JSONObject post(JSONObject p, JSONObject viewer, boolean withComments) throws JSONException {
		JSONObject o = nameAndAvatar(new JSONObject(), p.optLong("userid"));
		long id = p.optLong("articleid");
		o.put("articleid", id);
		o.put("sysartid", id);
		o.put("type", p.optInt("type"));
		o.put("typemask", 0);
		o.put("belongtype", 1);
		o.put("state", 1);
		o.put("commentstatus", p.optInt("commentstatus"));
		o.put("sharestatus", 1);
		o.put("title", p.optString("title"));
		o.put("content", p.optString("content"));
		o.put("contentstyle", 0);
		o.put("date", p.optString("date"));
		o.put("flags", (p.optInt("essence") == 1 ? 1 : 0) | (p.optInt("top") == 1 ? 2 : 0));
		o.put("liked", isLiked(p, viewer));
		o.put("likecount", p.optInt("likes"));
		List<JSONObject> comments = commentsOfPost(id);
		o.put("commentcount", comments.size());
		o.put("images", p.optJSONArray("images") == null ? new JSONArray() : copy(p.optJSONArray("images")));
		JSONObject c = data.find("circles", "gamecircleid", p.optString("gamecircleid"));
		if (c != null) {
			o.put("gamecircleid", c.optLong("gamecircleid"));
			o.put("gameid", c.optLong("appid"));
			o.put("topicid", c.optLong("topicid"));
			o.put("gamecircle", circle(c, viewer));
			JSONArray tags = c.optJSONArray("tags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				if (tags.getJSONObject(i).optLong("tagid") == p.optLong("tagid")) {
					o.put("label", tags.getJSONObject(i).optString("name"));
				}
			}
		}
		o.put("readcount", p.optInt("views"));
		o.put("url", data.getBaseUrl() + "/article/" + id);
		o.put("share", new JSONObject().put("title", p.optString("title").length() > 0 ? p.optString("title")
				: "分享一篇帖子").put("text", p.optString("content")).put("url", data.getBaseUrl() + "/article/" + id));
		if (withComments) {
			JSONArray top = new JSONArray();
			for (int i = comments.size() - 1; i >= 0 && top.length() < 3; i--) {
				top.put(postComment(comments.get(i), viewer));
			}
			o.put("comments", top);
		}
		return o;
	}

	/** Posts newest first, the top ones of a circle first. */
	private List<JSONObject> posts(JSONObject viewer, PostFilter filter, boolean topFirst) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : data.list("posts")) {
			if (filter.accept(p)) {
				found.add(p);
			}
		}
		sortDesc(found, "date");
		if (topFirst) {
			sortDesc(found, "top");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : found) {
			out.add(post(p, viewer, true));
		}
		return out;
	}

	interface PostFilter {
		boolean accept(JSONObject post);
	}

	/**
	 * A circle (gamecircleid, its tag gamecircletagid), a channel (tagid: 1 all, 2 followed circles
	 * and users, others by their tagids) or an article tag (tagid of a circle).
	 */
	private Object articleList(final ApiRequest r) throws Exception {
		final long circle = r.getLong("gamecircleid");
		final long circleTag = r.getLong("gamecircletagid");
		final JSONObject channel = r.has("tagid") ? data.find("channels", "tagid", r.get("tagid").trim()) : null;
		final long tag = r.getLong("tagid");
		if (channel != null && channel.optInt("type") == 1) {
			needUser(r);
		}
		final String tagIds = channel == null ? null : "," + channel.optString("tagids") + ",";
		return page(r, "articleid", "articleid", posts(r.user, new PostFilter() {
			@Override
			public boolean accept(JSONObject p) {
				if (circle != 0) {
					return p.optLong("gamecircleid") == circle && (circleTag == 0 || p.optLong("tagid") == circleTag);
				}
				if (channel != null) {
					if (channel.optInt("type") == 1) {
						return contains(r.user.optJSONArray("followcircles"), p.optLong("gamecircleid"))
								|| contains(r.user.optJSONArray("followusers"), p.optLong("userid"));
					}
					return tagIds.equals(",,") || tagIds.contains("," + p.optLong("tagid") + ",");
				}
				return tag == 0 || p.optLong("tagid") == tag;
			}
		}, circle != 0), channel == null ? "帖子" : channel.optString("name"));
	}

	private Object articlesByTags(ApiRequest r) throws Exception {
		final String ids = "," + r.get("ids").replace(" ", "") + ",";
		return page(r, "articleid", "articleid", posts(r.user, new PostFilter() {
			@Override
			public boolean accept(JSONObject p) {
				return ids.contains("," + p.optLong("tagid") + ",");
			}
		}, false), "帖子");
	}

	private Object articleRecommend(ApiRequest r) throws Exception {
		final JSONObject p = findIn("posts", "articleid", r.get("articleid"));
		List<JSONObject> out = posts(r.user, new PostFilter() {
			@Override
			public boolean accept(JSONObject other) {
				return other != p && other.optLong("gamecircleid") == p.optLong("gamecircleid");
			}
		}, false);
		sortDesc(out, "likecount");
		return page(r, "articleid", "articleid", out, "相关推荐");
	}

	private Object userArticles(final ApiRequest r) throws Exception {
		final long uid = r.has("userid") ? r.getLong("userid") : needUser(r).optLong("userid");
		return page(r, "sysartid", "sysartid", posts(r.user, new PostFilter() {
			@Override
			public boolean accept(JSONObject p) {
				return p.optLong("userid") == uid;
			}
		}, false), "帖子");
	}

	/** A post with its latest comments; each view counts. */
	private Object articleInfo(ApiRequest r) throws Exception {
		JSONObject p = findIn("posts", "articleid", r.get("articleid"));
		p.put("views", p.optInt("views") + 1);
		return post(p, r.user, true);
	}

	private Object postComments(ApiRequest r) throws Exception {
		JSONObject p = findIn("posts", "articleid", r.get("articleid"));
		List<JSONObject> found = commentsOfPost(p.optLong("articleid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = found.size() - 1; i >= 0; i--) {
			out.add(postComment(found.get(i), r.user));
		}
		return page(r, "comid", "commentid", out, "评论");
	}

	private Object commentPost(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject p = findIn("posts", "articleid", r.get("articleid"));
		String content = r.get("cont").trim();
		if (p.optInt("commentstatus") == 1) {
			throw fail("该帖子已关闭评论");
		}
		if (content.length() == 0) {
			throw fail("请输入评论内容");
		}
		JSONObject c = new JSONObject().put("commentid", nextId("postcomments", "commentid"))
				.put("articleid", p.optLong("articleid")).put("userid", u.optLong("userid")).put("content", content)
				.put("time", now()).put("likes", 0).put("likers", new JSONArray());
		data.add("postcomments", c);
		return postComment(c, u);
	}

	private Object likePost(ApiRequest r) throws Exception {
		return like(needUser(r), findIn("posts", "articleid", r.get("articleid")), !"1".equals(r.get("cancel").trim()));
	}

	private boolean moderates(JSONObject user, JSONObject post) {
		JSONObject c = data.find("circles", "gamecircleid", post.optString("gamecircleid"));
		return c != null && contains(c.optJSONArray("moderators"), user.optLong("userid"));
	}

	private JSONObject postOf(ApiRequest r) throws GameAppHandler.Fault {
		return findIn("posts", "articleid", r.has("articleid") ? r.get("articleid") : r.get("sysartid"));
	}

	private Object deletePost(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject p = postOf(r);
		if (p.optLong("userid") != u.optLong("userid") && !moderates(u, p)) {
			throw fail("没有权限删除该帖子");
		}
		JSONArray a = data.array("posts");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i) == p) {
				a.remove(i);
				break;
			}
		}
		return new JSONObject();
	}

	/** Essence / top: moderators of the post's circle only; cancel 1 takes it back. */
	private Object markPost(ApiRequest r, String what) throws Exception {
		JSONObject u = needUser(r);
		JSONObject p = postOf(r);
		if (!moderates(u, p)) {
			throw fail("只有版主可以操作");
		}
		p.put(what, "1".equals(r.get("cancel").trim()) ? 0 : 1);
		return new JSONObject();
	}

	/** cont = text, mater = [{"pic":url}|{"video":url}] of files uploaded here. */
	private Object publishPost(ApiRequest r, int type) throws Exception {
		JSONObject u = needUser(r);
		JSONObject c = findIn("circles", "gamecircleid", r.get("gamecircleid"));
		String content = r.get("cont");
		JSONArray images = new JSONArray();
		if (r.get("mater").trim().length() > 0) {
			JSONArray mater = new JSONArray(r.get("mater"));
			for (int i = 0; i < mater.length(); i++) {
				JSONObject m = mater.getJSONObject(i);
				String url = m.has("pic") ? m.optString("pic") : m.optString("video");
				if (data.find("uploads", "url", url) == null) {
					throw fail("素材未上传");
				}
				images.put(m.has("pic") ? new JSONObject().put("url", url) : new JSONObject().put("videourl", url));
			}
		}
		if (content.trim().length() == 0 && images.length() == 0) {
			throw fail("请输入内容");
		}
		long tag = r.getLong("tagid");
		boolean tagOk = tag == 0;
		JSONArray tags = c.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			tagOk |= tags.getJSONObject(i).optLong("tagid") == tag;
		}
		if (!tagOk) {
			throw fail("请选择分类");
		}
		String title = "";
		int br = content.indexOf('\n');
		if (type == 1 && br > 0) {
			title = content.substring(0, br).trim();
			content = content.substring(br + 1);
		}
		JSONObject p = new JSONObject().put("articleid", nextId("posts", "articleid")).put("type", type)
				.put("userid", u.optLong("userid")).put("gamecircleid", c.optLong("gamecircleid")).put("tagid", tag)
				.put("title", title).put("content", content).put("images", images).put("date", now()).put("likes", 0)
				.put("likers", new JSONArray()).put("views", 0).put("essence", 0).put("top", 0).put("commentstatus", 0)
				.put("check", r.getInt("check", 0));
		data.add("posts", p);
		return new JSONObject().put("status", 1).put("show", 1).put("article", post(p, u, false));
	}

	private Object postLikers(ApiRequest r) throws Exception {
		JSONObject p = findIn("posts", "articleid", r.get("articleid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray likers = ids(p, "likers");
		for (int i = likers.length() - 1; i >= 0; i--) {
			JSONObject u = userOf(likers.getLong(i));
			if (u != null) {
				out.add(nameAndAvatar(new JSONObject(), u.optLong("userid")).put("id", u.optLong("userid"))
						.put("intro", u.optString("introduction")));
			}
		}
		return page(r, "goodid", "id", out, "点赞");
	}

	// ---- circles and topics ----

	private Object circleDetail(ApiRequest r, boolean defaultTag) throws Exception {
		JSONObject c = findIn("circles", "gamecircleid", r.get("gamecircleid"));
		JSONArray tags = new JSONArray();
		JSONArray all = c.optJSONArray("tags");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (!defaultTag || t.optInt("type") == 1) {
				tags.put(new JSONObject(t.toString()).put("gamecircleid", c.optLong("gamecircleid")));
			}
		}
		JSONArray top = new JSONArray();
		for (JSONObject p : data.list("posts")) {
			if (p.optLong("gamecircleid") == c.optLong("gamecircleid") && p.optInt("top") == 1) {
				top.put(post(p, r.user, false));
			}
		}
		JSONObject topic = data.find("topics", "topicid", c.optString("topicid"));
		JSONArray buttons = new JSONArray();
		buttons.put(new JSONObject().put("id", 1).put("title", "礼包").put("icon", "").put("actiontype", 1)
				.put("actionparam", c.optString("appid")));
		if (topic != null) {
			buttons.put(new JSONObject().put("id", 2).put("title", "官方消息").put("icon", "").put("actiontype", 2)
					.put("actionparam", topic.optString("topicid")));
		}
		JSONArray moderators = new JSONArray();
		JSONArray ids = c.optJSONArray("moderators");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject m = data.find("users", "userid", ids.getString(i));
			if (m != null) {
				moderators.put(account(m, r.user));
			}
		}
		return new JSONObject().put("gamecircle", circle(c, r.user)).put("tags", tags).put("toparticles", top)
				.put("moderators", moderators)
				.put("buttons", buttons).put("share", new JSONObject().put("title", c.optString("name"))
						.put("url", data.getBaseUrl() + "/circle/" + c.optString("circlekey")));
	}

	/** Hot: by followers; search: names containing searchword, paged after gamecircleid. */
	private Object circles(ApiRequest r) throws Exception {
		String words = r.get("searchword").trim().toLowerCase();
		boolean search = r.protocol.endsWith("search");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : data.list("circles")) {
			if (!search || c.optString("name").toLowerCase().contains(words)) {
				out.add(circle(c, r.user));
			}
		}
		if (!search) {
			sortDesc(out, "followcount");
			return plainPage(r, out, "热门游戏圈");
		}
		return page(r, "gamecircleid", "gamecircleid", out, "搜索结果");
	}

	private JSONObject topic(JSONObject t) throws JSONException {
		JSONObject o = new JSONObject(t.toString());
		o.remove("menus");
		long latest = 0;
		for (JSONObject a : data.list("articles")) {
			if (a.optLong("appid") == t.optLong("appid")) {
				try {
					latest = Math.max(latest, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(a.optString("pubdate")).getTime());
				} catch (java.text.ParseException e) {
					// a record without a date does not move the time
				}
			}
		}
		o.put("updatetime", latest);
		o.put("iscancel", false);
		o.put("menuflag", t.optJSONArray("menus") != null && t.optJSONArray("menus").length() > 0);
		o.put("historyurl", data.getBaseUrl() + "/topic/" + t.optString("topickey"));
		return o;
	}

	private Object topicMenus(ApiRequest r) throws Exception {
		JSONObject t = findIn("topics", "topicid", r.get("topicid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray menus = t.optJSONArray("menus");
		for (int i = 0; menus != null && i < menus.length(); i++) {
			out.add(new JSONObject(menus.getJSONObject(i).toString()).put("topicid", t.optLong("topicid")));
		}
		return plainPage(r, out, t.optString("name"));
	}

	/** The topics of the circles the user follows, one section. */
	private Object myTopics(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONArray list = new JSONArray();
		for (JSONObject c : data.list("circles")) {
			JSONObject t = data.find("topics", "topicid", c.optString("topicid"));
			if (t != null && contains(u.optJSONArray("followcircles"), c.optLong("gamecircleid"))) {
				list.put(topic(t));
			}
		}
		List<JSONObject> sections = new ArrayList<JSONObject>();
		sections.add(new JSONObject().put("topicid", 0).put("title", "我关注的").put("list", list));
		return plainPage(r, sections, "我的订阅");
	}

	/**
	 * What the viewer follows: user ids, the topics of the followed circles, the circles the viewer
	 * moderates (level 1) and those applied for.
	 */
	private Object followState(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		long uid = u.optLong("userid");
		JSONArray topics = new JSONArray();
		JSONArray moderated = new JSONArray();
		JSONArray applied = new JSONArray();
		for (JSONObject c : data.list("circles")) {
			JSONObject t = data.find("topics", "topicid", c.optString("topicid"));
			if (t != null && contains(u.optJSONArray("followcircles"), c.optLong("gamecircleid"))) {
				topics.put(topic(t).put("iscancel", true));
			}
			JSONObject tag = new JSONObject().put("gamecircleid", c.optLong("gamecircleid")).put("name", c.optString("name"));
			if (contains(c.optJSONArray("moderators"), uid)) {
				moderated.put(tag.put("level", 1));
			} else {
				for (JSONObject a : data.list("moderatorapplies")) {
					if (a.optLong("userid") == uid && a.optLong("gamecircleid") == c.optLong("gamecircleid")) {
						applied.put(tag);
						break;
					}
				}
			}
		}
		JSONArray users = u.optJSONArray("followusers");
		return new JSONObject().put("userids", users == null ? new JSONArray() : users).put("topics", topics)
				.put("moderatorcircles", moderated).put("appliedcircles", applied);
	}

	/**
	 * Follows (cancel 0) or unfollows (cancel 1) the circle of a topic; topicid 0 finds the circle by
	 * appid. A follow answers the topic.
	 */
	private Object topicFollow(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject c = r.has("topicid") ? data.find("circles", "topicid", r.get("topicid").trim())
				: data.find("circles", "appid", r.get("appid").trim());
		if (c == null) {
			throw fail("订阅号不存在");
		}
		boolean follow = !"1".equals(r.get("cancel").trim());
		setId(u, "followcircles", c.optLong("gamecircleid"), follow);
		JSONObject t = data.find("topics", "topicid", c.optString("topicid"));
		return follow && t != null ? topic(t).put("iscancel", true) : new JSONObject();
	}

	private Object applyModerator(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject c = findIn("circles", "gamecircleid", r.get("gamecircleid"));
		if (contains(c.optJSONArray("moderators"), u.optLong("userid"))) {
			throw fail("你已经是该圈版主");
		}
		for (JSONObject a : data.list("moderatorapplies")) {
			if (a.optLong("userid") == u.optLong("userid") && a.optLong("gamecircleid") == c.optLong("gamecircleid")) {
				throw fail("已提交申请，请等待审核");
			}
		}
		if (r.get("applycontent").trim().length() == 0) {
			throw fail("请填写申请理由");
		}
		data.add("moderatorapplies", new JSONObject().put("userid", u.optLong("userid"))
				.put("gamecircleid", c.optLong("gamecircleid")).put("phone", r.get("phone")).put("contact", r.get("contact"))
				.put("applycontent", r.get("applycontent")).put("time", now()));
		return new JSONObject();
	}

	private Object moderatorCircles(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONArray out = new JSONArray();
		for (JSONObject c : data.list("circles")) {
			if (contains(u.optJSONArray("followcircles"), c.optLong("gamecircleid"))) {
				out.put(circle(c, u));
			}
		}
		return out;
	}

	/** What a moderator needs, each met (status 1) or not. */
	private Object qualifications(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		long circle = r.getLong("gamecircleid");
		int posts = 0;
		for (JSONObject p : data.list("posts")) {
			posts += p.optLong("userid") == u.optLong("userid") && p.optLong("gamecircleid") == circle ? 1 : 0;
		}
		JSONArray out = new JSONArray();
		out.put(new JSONObject().put("title", "关注该游戏圈").put("linktext", "去关注").put("actiontype", 5)
				.put("status", contains(u.optJSONArray("followcircles"), circle) ? 1 : 0));
		out.put(new JSONObject().put("title", "在该游戏圈发过帖子").put("linktext", "去发帖").put("actiontype", 1)
				.put("status", posts > 0 ? 1 : 0));
		out.put(new JSONObject().put("title", "绑定手机号").put("linktext", "去绑定").put("actiontype", 3)
				.put("status", u.optString("phone").length() > 0 ? 1 : 0));
		return out;
	}

	// ---- dynamics and messages ----

	private JSONObject dynamic(JSONObject d, JSONObject viewer) throws JSONException {
		JSONObject u = userOf(d.optLong("userid"));
		JSONObject o = new JSONObject();
		o.put("dynid", d.optLong("dynid"));
		o.put("userid", d.optLong("userid"));
		o.put("name", u == null ? "" : u.optString("nickname"));
		o.put("icon", u == null ? "" : u.optString("iconurl"));
		o.put("content", d.optString("content"));
		o.put("time", d.optString("time"));
		o.put("commentforbidden", d.optInt("commentforbidden"));
		o.put("medias", d.optJSONArray("medias") == null ? new JSONArray() : copy(d.optJSONArray("medias")));
		o.put("likestate", isLiked(d, viewer) ? 1 : 0);
		o.put("likecount", d.optInt("likes"));
		JSONArray comments = new JSONArray();
		for (JSONObject c : data.list("dyncomments")) {
			if (c.optLong("dynid") == d.optLong("dynid")) {
				JSONObject cu = userOf(c.optLong("userid"));
				comments.put(new JSONObject().put("commentid", c.optLong("commentid")).put("userid", c.optLong("userid"))
						.put("name", cu == null ? "" : cu.optString("nickname")).put("content", c.optString("content"))
						.put("time", c.optString("time")).put("likecount", c.optInt("likes"))
						.put("likestate", isLiked(c, viewer) ? 1 : 0));
			}
		}
		o.put("comments", comments);
		return o;
	}

	/** The dynamics of the users the viewer follows and the viewer's own (all when logged out). */
	private Object dynamics(ApiRequest r) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : data.list("dynamics")) {
			if (r.user == null || d.optLong("userid") == r.user.optLong("userid")
					|| contains(r.user.optJSONArray("followusers"), d.optLong("userid"))) {
				found.add(d);
			}
		}
		sortDesc(found, "time");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : found) {
			out.add(dynamic(d, r.user));
		}
		return page(r, "dynid", "dynid", out, "动态");
	}

	private Object dynamicDetail(ApiRequest r) throws Exception {
		JSONObject d = findIn("dynamics", "dynid", r.get("dynid"));
		return new JSONObject().put("dynamic", dynamic(d, r.user)).put("share", new JSONObject()
				.put("title", "分享一条动态").put("text", d.optString("content"))
				.put("url", data.getBaseUrl() + "/dynamic/" + d.optLong("dynid")));
	}

	private Object commentDynamic(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject d = findIn("dynamics", "dynid", r.get("dynid"));
		if (d.optInt("commentforbidden") == 1) {
			throw fail("该动态已关闭评论");
		}
		if (r.get("cont").trim().length() == 0) {
			throw fail("请输入评论内容");
		}
		JSONObject c = new JSONObject().put("commentid", nextId("dyncomments", "commentid")).put("dynid", d.optLong("dynid"))
				.put("userid", u.optLong("userid")).put("content", r.get("cont").trim()).put("time", now())
				.put("likes", 0).put("likers", new JSONArray());
		data.add("dyncomments", c);
		return dynamic(d, u);
	}

	/** The user's notices: comments on their posts by others (type 1), newest first. */
	private Object notices(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : data.list("postcomments")) {
			JSONObject p = data.find("posts", "articleid", c.optString("articleid"));
			if (p != null && p.optLong("userid") == u.optLong("userid") && c.optLong("userid") != u.optLong("userid")) {
				out.add(0, nameAndAvatar(new JSONObject(), c.optLong("userid")).put("msgid", c.optLong("commentid")).put("type", 1)
						.put("articleid", p.optLong("articleid"))
						.put("relatedid", p.optLong("articleid")).put("content", c.optString("content"))
						.put("time", c.optString("time")));
			}
		}
		return page(r, "msgid", "msgid", out, "消息");
	}

	/** The news of a game (the gameapp articles), as topic messages; paged after messageid. */
	private Object archives(ApiRequest r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> found = new ArrayList<JSONObject>(data.list("articles"));
		sortDesc(found, "pubdate");
		for (JSONObject a : found) {
			if (r.has("appid") && a.optLong("appid") != r.getLong("appid")) {
				continue;
			}
			JSONObject topic = data.find("topics", "appid", a.optString("appid"));
			int comments = 0;
			for (JSONObject c : data.list("comments")) {
				comments += c.optLong("aid") == a.optLong("aid") ? 1 : 0;
			}
			out.add(new JSONObject().put("msgid", a.optLong("aid")).put("topicid", topic == null ? 0 : topic.optLong("topicid"))
					.put("typeid", a.optInt("atype")).put("actiontype", 1).put("title", a.optString("title"))
					.put("labels", a.optString("tagname")).put("image", a.optString("imgurl"))
					.put("author", a.optString("writer")).put("authoricon", "").put("commentcount", comments)
					.put("readcount", a.optInt("reads")).put("link", new JSONObject().put("type", 1)
							.put("value", a.optString("aid"))));
		}
		return page(r, "messageid", "msgid", out, "资讯");
	}

	/** Logs a report or statistic; a read/click of a topic message counts a read. */
	private Object report(ApiRequest r, String kind) throws Exception {
		data.add("reports", new JSONObject().put("kind", kind).put("userid", r.user == null ? 0 : r.user.optLong("userid"))
				.put("params", new JSONObject(r.params)).put("time", now()));
		if (kind.startsWith("message/") && r.has("msgid")) {
			JSONObject a = data.find("articles", "aid", r.get("msgid").trim());
			if (a != null) {
				a.put("reads", a.optInt("reads") + 1);
			}
		}
		return new JSONObject();
	}

	// ---- gift packs ----

	private static String fullDate(String date, String time) {
		return date.length() == 10 ? date + " " + time : date;
	}

	private JSONObject giftPack(JSONObject p, JSONObject user) throws JSONException {
		JSONObject claims = p.optJSONObject("claims");
		JSONArray codes = p.optJSONArray("codes");
		int total = codes == null ? 0 : codes.length();
		int used = claims == null ? 0 : claims.length();
		JSONObject o = new JSONObject();
		for (String k : new String[] { "giftpackid", "packname", "packiconurl", "info", "packdetail", "remark", "gettype" }) {
			o.put(k, p.opt(k));
		}
		o.put("totalnums", total);
		o.put("expnums", total - used);
		o.put("startdate", fullDate(p.optString("startdate"), "00:00:00"));
		o.put("enddate", fullDate(p.optString("enddate"), "23:59:59"));
		o.put("pubdate", fullDate(p.optString("startdate"), "00:00:00"));
		o.put("taoflag", 0);
		String uid = user == null ? null : user.optString("userid");
		boolean mine = uid != null && claims != null && claims.has(uid);
		// 1 claimed by the user, 2 none left, 0 can be claimed
		o.put("status", mine ? 1 : total - used <= 0 ? 2 : 0);
		if (mine) {
			o.put("packcode", claims.optString(uid));
		}
		return o;
	}

	/** Gift packs grouped by game (appid = one game), words in pack or game name; paged after appid. */
	private Object giftPacks(ApiRequest r) throws Exception {
		String words = r.get("words").trim().toLowerCase();
		List<JSONObject> out = new ArrayList<JSONObject>();
		Map<Long, JSONObject> byGame = new LinkedHashMap<Long, JSONObject>();
		for (JSONObject p : data.list("giftpacks")) {
			JSONObject g = data.find("games", "appid", p.optString("appid"));
			// appid picks the game, except in a list's "more" page where it is the anchor
			boolean oneGame = r.protocol.endsWith("module") || r.getInt("actiontype", -1) != 1;
			if (g == null || oneGame && r.has("appid") && g.optLong("appid") != r.getLong("appid")) {
				continue;
			}
			if (words.length() > 0 && !p.optString("packname").toLowerCase().contains(words)
					&& !g.optString("appname").toLowerCase().contains(words)) {
				continue;
			}
			JSONObject item = byGame.get(g.optLong("appid"));
			if (item == null) {
				item = new JSONObject().put("appid", g.optLong("appid")).put("appname", g.optString("appname"))
						.put("icon", g.optString("icon")).put("giftpacks", new JSONArray());
				byGame.put(g.optLong("appid"), item);
				out.add(item);
			}
			item.getJSONArray("giftpacks").put(giftPack(p, r.user));
			item.put("num", item.getJSONArray("giftpacks").length());
		}
		return page(r, "appid", "appid", out, "礼包");
	}

	/** One code per user and pack, each code once. status 1 = got it now. */
	private Object receiveGiftPack(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject p = findIn("giftpacks", "giftpackid", r.get("giftpackid"));
		JSONObject claims = p.optJSONObject("claims");
		if (claims == null) {
			claims = new JSONObject();
			p.put("claims", claims);
		}
		JSONArray codes = p.optJSONArray("codes");
		int total = codes == null ? 0 : codes.length();
		String uid = u.optString("userid");
		if (p.optString("enddate").compareTo(now().substring(0, 10)) < 0) {
			throw fail("礼包已过期");
		}
		if (claims.has(uid)) {
			throw fail("你已经领取过该礼包");
		}
		if (claims.length() >= total) {
			throw fail("礼包已领完");
		}
		String code = codes.getString(claims.length());
		claims.put(uid, code);
		return new JSONObject().put("recordid", data.nextSequence()).put("giftpackid", p.optLong("giftpackid"))
				.put("packcode", code).put("status", 1).put("info", p.optString("info")).put("gettype", p.optInt("gettype"))
				.put("remaincount", total - claims.length()).put("enddate", fullDate(p.optString("enddate"), "23:59:59"));
	}

	// ---- tickets ----

	private JSONObject ticket(JSONObject t, JSONObject user) throws JSONException {
		JSONObject claims = t.optJSONObject("claims");
		int left = t.optInt("total") - (claims == null ? 0 : claims.length());
		boolean mine = user != null && claims != null && claims.has(user.optString("userid"));
		boolean valid = t.optString("enddate").compareTo(now().substring(0, 10)) >= 0;
		int level = user == null ? 0 : vipLevelOf(data, user.optInt("growthvalue"));
		JSONObject g = data.find("games", "appid", t.optString("appid"));
		JSONObject o = new JSONObject();
		o.put("cid", t.optLong("ticketid"));
		o.put("appid", t.optLong("appid"));
		o.put("plattype", t.optInt("plattype"));
		o.put("actid", 0);
		o.put("status", mine ? 1 : 0);
		// the app reads flags as 0/1 (JsonUtil.getBoolean)
		o.put("receivable", !mine && left > 0 && valid && level >= t.optInt("viplimit") ? 1 : 0);
		// my vouchers list the usable ones; the others go to the expired list
		o.put("pinned", valid ? 1 : 0);
		o.put("coupontype", t.optInt("coupontype"));
		o.put("typename", t.optString("typename"));
		o.put("title", t.optString("title"));
		o.put("icon", g == null ? "" : g.optString("icon"));
		o.put("validity", t.optString("startdate") + "至" + t.optString("enddate"));
		o.put("facevalue", String.valueOf(t.optInt("amount")));
		o.put("balance", String.valueOf(left));
		o.put("viplimit", t.optInt("viplimit"));
		o.put("receivetips", "满" + t.optInt("minpay") + "元可用" + (g == null ? "，全部游戏通用" : "，限" + g.optString("appname")));
		o.put("valid", valid ? 1 : 0);
		return o;
	}

	/** vip -1 all, 1 only member tickets, 0 only the ones without a member level. */
	private Object tickets(ApiRequest r, int vip) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : data.list("tickets")) {
			if (vip == -1 || (vip == 1) == (t.optInt("viplimit") > 0)) {
				out.add(ticket(t, r.user));
			}
		}
		return page(r, "cid", "cid", out, "代金券");
	}

	private JSONObject liveTicket(ApiRequest r) throws GameAppHandler.Fault {
		JSONObject t = data.find("tickets", "ticketid", r.get("cid").trim());
		if (t == null || t.optString("enddate").compareTo(now().substring(0, 10)) < 0) {
			throw new GameAppHandler.Fault(400, TICKET_GONE, "代金券不可用");
		}
		return t;
	}

	private Object ticketInfo(ApiRequest r) throws Exception {
		JSONObject t = liveTicket(r);
		JSONObject g = data.find("games", "appid", t.optString("appid"));
		JSONObject out = new JSONObject().put("ticket", ticket(t, r.user));
		if (g != null) {
			out.put("game", game(g, r.user));
		}
		return out.put("share", new JSONObject().put("title", t.optString("title"))
				.put("url", data.getBaseUrl() + "/ticket/" + t.optLong("ticketid")));
	}

	/** Why the user cannot claim the ticket, or null. */
	private String claimRefusal(JSONObject t, JSONObject u) {
		JSONObject claims = t.optJSONObject("claims");
		if (claims != null && claims.has(u.optString("userid"))) {
			return "你已经领取过该代金券";
		}
		if (t.optInt("total") - (claims == null ? 0 : claims.length()) <= 0) {
			return "代金券已领完";
		}
		if (vipLevelOf(data, u.optInt("growthvalue")) < t.optInt("viplimit")) {
			return "会员等级不足";
		}
		return null;
	}

	/**
	 * ClaimResult: code 1 claimed now, 0 refused with message (already claimed, none left, level);
	 * the ticket's fields come with it. An exchange code (exchangereceive) must have been entered.
	 */
	private Object claimTicket(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject t = liveTicket(r);
		if (r.protocol.endsWith("exchangereceive")) {
			JSONObject code = null;
			for (JSONObject c : data.list("exchangerecords")) {
				if (c.optLong("userid") == u.optLong("userid") && c.optLong("ticketid") == t.optLong("ticketid")
						&& !c.optBoolean("received")) {
					code = c;
				}
			}
			if (code == null) {
				throw fail("请先输入兑换码");
			}
			code.put("received", true);
		}
		String refusal = claimRefusal(t, u);
		if (refusal == null) {
			JSONObject claims = t.optJSONObject("claims");
			if (claims == null) {
				claims = new JSONObject();
				t.put("claims", claims);
			}
			claims.put(u.optString("userid"), now());
		}
		return ticket(t, u).put("code", refusal == null ? 1 : 0).put("message", refusal == null ? "领取成功" : refusal);
	}

	private Object checkTicket(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		String refusal = claimRefusal(liveTicket(r), u);
		return new JSONObject().put("code", refusal == null ? 1 : 0).put("message", refusal == null ? "" : refusal);
	}

	/** An exchange code gives its ticket once per user: the answer lists what it unlocks. */
	private Object exchangePassword(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject code = data.find("exchangecodes", "password", r.get("passwordValue").trim());
		if (code == null) {
			throw fail("兑换码无效");
		}
		if (!setId(code, "used", u.optLong("userid"), true)) {
			throw fail("该兑换码已使用");
		}
		JSONObject t = data.find("tickets", "ticketid", code.optString("ticketid"));
		data.add("exchangerecords", new JSONObject().put("userid", u.optLong("userid")).put("password", code.optString("password"))
				.put("ticketid", t.optLong("ticketid")).put("time", now()).put("received", false));
		return new JSONArray().put(ticket(t, u));
	}

	private Object exchangeRecords(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONArray out = new JSONArray();
		for (JSONObject c : data.list("exchangerecords")) {
			if (c.optLong("userid") == u.optLong("userid")) {
				JSONObject t = data.find("tickets", "ticketid", c.optString("ticketid"));
				// a record is its ticket (claimed from here while not yet received)
				out.put((t == null ? new JSONObject() : ticket(t, u)).put("time", c.optString("time"))
						.put("password", c.optString("password")).put("received", c.optBoolean("received")));
			}
		}
		return out;
	}

	// ---- VIP ----

	private Object vipPrivileges(ApiRequest r) throws Exception {
		JSONArray levels = new JSONArray();
		for (JSONObject v : data.list("viplevels")) {
			JSONArray ids = new JSONArray();
			for (JSONObject p : data.list("vipprivileges")) {
				if (p.optInt("minlevel") <= v.optInt("level")) {
					ids.put(p.optInt("privilegeID"));
				}
			}
			levels.put(new JSONObject().put("level", v.optInt("level")).put("name", v.optString("name")).put("icon", "")
					.put("iconDark", "").put("privilegeIDs", ids));
		}
		JSONArray all = new JSONArray();
		JSONArray privileges = new JSONArray();
		// type 0: a tap opens the privilege centre (VipPrivilegeActivity), where the privilege's own type is shown
		for (JSONObject p : data.list("vipprivileges")) {
			all.put(p.optInt("privilegeID"));
			privileges.put(new JSONObject().put("privilegeID", p.optInt("privilegeID")).put("icon", "").put("iconDark", "")
					.put("title", p.optString("title")).put("subTitle", p.optString("subTitle")).put("type", 0)
					.put("data", ""));
		}
		JSONObject out = new JSONObject().put("levels", levels)
				.put("groups", new JSONArray().put(new JSONObject().put("name", "会员特权").put("privilegeIDs", all)))
				.put("privileges", privileges);
		if (r.user != null) {
			out.put("level", vipLevelOf(data, r.user.optInt("growthvalue")));
		}
		return out;
	}

	/**
	 * A privilege: its limit (the condition as shown: the level it needs, "及以上" below the top
	 * level) and content (type 2 member packs, 3 member tickets).
	 */
	private Object privilege(ApiRequest r) throws Exception {
		JSONObject p = findIn("vipprivileges", "privilegeID", r.get("privilegeid"));
		JSONObject content = new JSONObject().put("imageurl", "");
		if (p.optInt("type") == 2) {
			ApiRequest all = new ApiRequest();
			all.protocol = "/giftpack/list";
			all.user = r.user;
			content.put("giftpacks", ((JSONObject) giftPacks(all)).getJSONObject("list").getJSONArray("data"));
		} else if (p.optInt("type") == 3) {
			JSONArray tickets = new JSONArray();
			for (JSONObject t : data.list("tickets")) {
				if (t.optInt("viplimit") > 0) {
					tickets.put(ticket(t, r.user));
				}
			}
			content.put("tickets", tickets);
		}
		boolean top = true;
		for (JSONObject v : data.list("viplevels")) {
			if (v.optInt("level") == p.optInt("minlevel")) {
				content.put("levelname", v.optString("name"));
			}
			top &= v.optInt("level") <= p.optInt("minlevel");
		}
		String limit = content.optString("levelname") + (top ? "" : "及以上");
		return new JSONObject().put("source", "会员中心").put("type", p.optInt("type")).put("limit", limit)
				.put("description", p.optString("description")).put("links", new JSONArray()).put("content", content);
	}

	// ---- wallet ----

	private Object wallet(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONArray notices = new JSONArray();
		notices.put(new JSONObject().put("type", 2).put("text", "充值享折扣，满98元95折").put("url", ""));
		// balance is shown as E币: the account's E币, as its records count them
		return new JSONObject().put("balanceinfo", new JSONObject().put("balance", String.valueOf(u.optInt("balance")))
				.put("ecoin", u.optInt("balance"))).put("notices", notices);
	}

	private Object amounts() throws Exception {
		JSONObject a = data.object("chargeamounts");
		JSONArray bills = new JSONArray();
		JSONArray list = a.getJSONArray("bills");
		for (int i = 0; i < list.length(); i++) {
			double rate = rateOf(list.getInt(i));
			bills.put(new JSONObject().put("type", 3).put("amount", list.getInt(i))
					.put("tip", rate < 1 ? Math.round(rate * 100) / 10.0 + "折" : ""));
		}
		return new JSONObject().put("minamount", a.optInt("minamount")).put("maxamount", a.optInt("maxamount"))
				.put("bills", bills).put("discounts", copy(a.getJSONArray("discounts")));
	}

	private double rateOf(int bill) {
		double rate = 1.0;
		JSONArray tiers = data.object("chargeamounts").optJSONArray("discounts");
		for (int i = 0; tiers != null && i < tiers.length(); i++) {
			JSONObject t = tiers.optJSONObject(i);
			if (bill >= t.optInt("threshold")) {
				rate = Math.min(rate, t.optDouble("rate", 1.0));
			}
		}
		return rate;
	}

	/**
	 * A recharge order: status 0 (unpaid) until paid, which only a test can do; its way of payment
	 * (paytype, as the records show it) is the pay type the user submits it with. It charges whole
	 * yuan, the bill times its tier's rate rounded down, as the recharge page shows it.
	 */
	private Object createOrder(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject a = data.object("chargeamounts");
		int bill = r.getInt("bill", 0);
		if (bill < a.optInt("minamount") || bill > a.optInt("maxamount")) {
			throw fail("充值金额应在" + a.optInt("minamount") + "-" + a.optInt("maxamount") + "元之间");
		}
		int perYuan = data.settings().optInt("ecoinperyuan", 10);
		String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", data.nextSequence() % 10000);
		JSONObject order = new JSONObject().put("ordernum", orderNum).put("userid", u.optLong("userid")).put("type", 1)
				.put("status", 0).put("name", "充值").put("title", "账户充值" + bill + "元").put("bill", bill)
				.put("pay", String.format("%.2f", Math.floor(bill * rateOf(bill)))).put("ecoin", bill * perYuan)
				.put("ordertype", r.get("type")).put("paytype", "").put("actid", r.get("actid")).put("time", now());
		data.add("orders", order);
		return new JSONObject().put("ordernum", orderNum).put("status", 0).put("bill", bill)
				.put("pay", order.optString("pay")).put("ecoin", bill * perYuan).put("voucher", 0)
				.put("paytypes", payTypes());
	}

	/** The pay types an order offers: id 1 = the provider's web cashier, 2 = its card (WAP) cashier. */
	private static JSONArray payTypes() throws JSONException {
		return new JSONArray().put(new JSONObject().put("id", 1).put("channel", 11).put("name", "网页收银台").put("icon", "")
				.put("remark", "推荐")).put(new JSONObject().put("id", 2).put("channel", 21).put("name", "银行卡收银台")
				.put("icon", "").put("remark", ""));
	}

	/**
	 * The provider's cashier page of the user's newest unpaid order with this bill, order type and
	 * actid: {url, method, param, callback, ordernum}; param is the page's query, or for the card
	 * cashier (UnionWapPayActivity loads param as its page) the page itself. The page (BillingPageHandler) never pays.
	 */
	private Object paySubmit(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (r.getInt("paytype", 0) != 1 && r.getInt("paytype", 0) != 2) {
			throw fail("支付方式有误");
		}
		JSONObject order = null;
		for (JSONObject o : data.list("orders")) {
			if (o.optLong("userid") == u.optLong("userid") && o.optInt("status") == 0 && o.optInt("bill") == r.getInt("bill", 0)
					&& o.optString("ordertype").equals(r.get("type")) && o.optString("actid").equals(r.get("actid"))) {
				order = o;
			}
		}
		if (order == null) {
			throw fail("订单不存在");
		}
		JSONArray types = payTypes();
		for (int i = 0; i < types.length(); i++) {
			if (types.getJSONObject(i).optInt("id") == r.getInt("paytype", 0)) {
				order.put("paytype", types.getJSONObject(i).optString("name"));
			}
		}
		String base = data.getBaseUrl() + BillingPageHandler.PATH;
		return new JSONObject().put("ordernum", order.optString("ordernum")).put("url", base + "pay").put("method", "get")
				.put("param", r.getInt("paytype", 0) == 2 ? BillingPageHandler.page(order.optString("ordernum"), order.optString("pay"))
						: "ordernum=" + order.optString("ordernum") + "&amount=" + order.optString("pay"))
				.put("callback", base + "return");
	}

	private JSONObject record(JSONObject o) throws JSONException {
		return new JSONObject().put("ordernum", o.optString("ordernum")).put("type", o.optInt("type"))
				.put("status", o.optInt("status")).put("name", o.optString("name")).put("title", o.optString("title"))
				.put("ecoin", String.valueOf(o.optInt("ecoin"))).put("bill", o.optString("pay"))
				.put("paytype", o.optString("paytype")).put("time", o.optString("time"));
	}

	/** The user's orders, newest first; page = 1, 2... of server.pagesize (type 0 = all). */
	private Object transactions(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject o : data.list("orders")) {
			if (o.optLong("userid") == u.optLong("userid") && (r.getInt("type", 0) == 0 || o.optInt("type") == r.getInt("type", 0))) {
				all.add(0, record(o));
			}
		}
		int size = data.settings().optInt("pagesize", 10);
		int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			page.put(all.get(i));
		}
		return new JSONObject().put("title", "交易记录").put("list", new JSONObject()
				.put("actiontype", r.getInt("actiontype", -1) == 1 ? 1 : -1).put("maxcount", size).put("data", page));
	}

	private Object transaction(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		JSONObject o = data.find("orders", "ordernum", r.get("ordernum").trim());
		if (o == null || o.optLong("userid") != u.optLong("userid")) {
			throw fail("订单不存在");
		}
		return record(o);
	}

	private Object payPasswordStatus(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		return new JSONObject().put("status", u.optString("paypassword").length() > 0 ? 1 : 0)
				.put("paypwd", u.optString("paypassword").length() > 0 ? 1 : 0)
				.put("phone", u.optString("phone"));
	}

	private static void checkPayPassword(String password) throws GameAppHandler.Fault {
		if (password.length() < 6 || password.length() > 20) {
			throw fail("支付密码长度为6-20位");
		}
	}

	/**
	 * type 1 sets (opens) the pay password, 2 (or 0) turns it off with the current pay password; the
	 * code of the bound phone is needed.
	 */
	private Object payPasswordSwitch(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (u.optString("phone").length() == 0) {
			throw fail("请先绑定手机号");
		}
		boolean on = "1".equals(r.get("type").trim());
		if (on) {
			checkPayPassword(r.get("password"));
		} else if (!ServerData.hashPassword(u.optString("salt"), r.get("password")).equals(u.optString("paypassword"))) {
			throw fail("支付密码错误");
		}
		consumeCode(r.get("validatecode"), u.optString("phone"));
		u.put("paypassword", on ? ServerData.hashPassword(u.optString("salt"), r.get("password")) : "");
		return new JSONObject().put("status", on ? 1 : 0);
	}

	private Object payPasswordModify(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (u.optString("paypassword").length() == 0) {
			throw fail("未设置支付密码");
		}
		if (!ServerData.hashPassword(u.optString("salt"), r.get("oldpwd")).equals(u.optString("paypassword"))) {
			throw fail("原支付密码错误");
		}
		checkPayPassword(r.get("newpwd"));
		u.put("paypassword", ServerData.hashPassword(u.optString("salt"), r.get("newpwd")));
		return new JSONObject();
	}

	private Object payPasswordReset(ApiRequest r) throws Exception {
		JSONObject u = needUser(r);
		if (!r.get("phone").trim().equals(u.optString("phone"))) {
			throw fail("手机号与绑定的不一致");
		}
		checkPayPassword(r.get("password"));
		consumeCode(r.get("validatecode"), u.optString("phone"));
		u.put("paypassword", ServerData.hashPassword(u.optString("salt"), r.get("password")));
		return new JSONObject();
	}
}
