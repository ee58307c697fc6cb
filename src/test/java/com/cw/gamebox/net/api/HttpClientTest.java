/*
 * Calls HttpClient.request directly against a GameBoxServer started per test and records each
 * callback in a Recorder. The helper call waits until some callback has fired. Success tests read
 * the decoded JSON, and lastRequest inspects what the server logged to check the body was
 * encrypted and which fields it read. Failure tests separate server messages, HTTP errors,
 * unreadable bodies and no network by the statusCode, responseError and errorCode reported. Some
 * tests replace the server's /game handler with answering to return a fixed status and body.
 */
package com.cw.gamebox.net.api;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.net.http.ErrorCodes;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/** The newer request layer (HttpClient) against the stand-in server: encrypted round trips and error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class HttpClientTest {

	private GameBoxServer server;
	private Context context;
	private String key;

	/** Records the callback. */
	static class Recorder implements ResponseCallback {
		/**
		 * Each callback appends its name, so a callback that fires twice shows up as, for example,
		 * "success;success;".
		 */
		String calls = "";
		Object result;
		String regionCode;
		int statusCode;
		boolean responseError;
		/**
		 * Starts at -1 so a test can tell that onFailure never set it.
		 */
		int errorCode = -1;
		String errorMessage;

		@Override
		public void onSuccess(Object result, String regionCode) {
			calls += "success;";
			this.result = result;
			this.regionCode = regionCode;
		}

		@Override
		public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
			calls += "failure;";
			this.statusCode = statusCode;
			this.responseError = responseError;
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		/**
		 * Only valid after a success whose result is a JSONObject; anything else throws
		 * ClassCastException.
		 */
		JSONObject data() {
			return (JSONObject) result;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
		// The server's encryption key, used to build an encrypted body that is not JSON.
		key = server.getData().settings().optString("encryptkey");
		// Every test starts signed out; login sets a token when one is needed.
		GameBoxApplication.setToken("");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * keyValues must come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
	 * For example, ("appid", "101", "score", "8") adds two entries next to regioncode "0".
	 */
	private Recorder call(String url, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regioncode", "0");
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		Recorder r = new Recorder();
		HttpClient.request(context, url, params, r);
		await("no callback", () -> r.calls.length() > 0);
		return r;
	}

	private JSONObject lastRequest() {
		JSONArray requests = server.getData().array("apirequests");
		// With no logged requests the index is -1, and optJSONObject then returns null.
		return requests.optJSONObject(requests.length() - 1);
	}

	/**
	 * Fails the test unless the login succeeds, then makes later calls with that user's token.
	 */
	private void login(String user, String password) throws Exception {
		Recorder r = call(ApiUrls.LOGIN, "username", user, "password", password);
		assertEquals("success;", r.calls);
		GameBoxApplication.setToken(r.data().getString("token"));
	}

	@Test
	public void loginIsEncryptedThereAndBack() throws Exception {
		Recorder r = call(ApiUrls.LOGIN, "username", "player1", "password", "secret123");

		assertEquals("success;", r.calls);
		assertEquals("player1", r.data().getString("username"));
		assertEquals(1001, r.data().getLong("userid"));
		// The server issues a 32-character token.
		assertEquals(32, r.data().getString("token").length());
		assertTrue(r.regionCode.startsWith("user.login."));
		assertTrue(lastRequest().getBoolean("encrypted"));
		// The field name is absent from the raw body because it was encrypted, yet the server read
		// it back as "player1".
		assertFalse(lastRequest().getString("body").contains("username"));
		// the plain fields the server read back: the caller's and the common ones
		assertEquals("player1", lastRequest().getJSONObject("params").getString("username"));
		assertTrue(lastRequest().getJSONObject("params").has("deviceid"));
	}

	@Test
	public void postedCommentShowsUpAndLikesCount() throws Exception {
		login("player2", "hello456");
		Recorder post = call(ApiUrls.COMMENT_PUBLISH, "appid", "101", "score", "8", "content", "越玩越上头");
		assertEquals(1, post.data().getInt("status"));

		Recorder list = call(ApiUrls.ALL_COMMENT_LIST, "appid", "101", "actiontype", "-1", "maxcount", "20");
		JSONArray comments = list.data().getJSONObject("list").getJSONArray("data");
		assertEquals("越玩越上头", comments.getJSONObject(0).getString("content"));
		assertEquals(20, list.data().getJSONObject("list").getInt("maxcount"));

		Recorder like = call(ApiUrls.COMMENT_LIKE, "comid", "401", "cancel", "0");
		// Likes on comment 401 go to 3; a second like by the same user stays at 3, and cancel "1"
		// takes it to 2.
		assertEquals(3, like.data().getInt("likecount"));
		like = call(ApiUrls.COMMENT_LIKE, "comid", "401", "cancel", "0");
		assertEquals("a second like of the same user does not count", 3, like.data().getInt("likecount"));
		like = call(ApiUrls.COMMENT_LIKE, "comid", "401", "cancel", "1");
		assertEquals(2, like.data().getInt("likecount"));
	}

	@Test
	public void smsCodeWorksOnce() throws Exception {
		assertEquals("success;", call(ApiUrls.SEND_VERIFICATION_CODE, "phone", "13900000001", "type", "1").calls);
		String code = ApiHandler.lastSmsCode(server.getData(), "13900000001");
		// The server records a six-character code for the phone.
		assertEquals(6, code.length());

		Recorder first = call(ApiUrls.SMS_LOGIN, "phone", "13900000001", "validcode", code);
		assertEquals("success;", first.calls);
		assertEquals("13900000001", first.data().getString("phone"));
		Recorder again = call(ApiUrls.SMS_LOGIN, "phone", "13900000001", "validcode", code);
		// A code that has been used once is refused, and the server's message comes back as
		// SERVER_MESSAGE.
		assertEquals("failure;", again.calls);
		assertEquals(ErrorCodes.SERVER_MESSAGE, again.errorCode);
	}

	@Test
	public void ordersStayUnpaidUntilTheTestPaysThem() throws Exception {
		login("player1", "secret123");
		Recorder order = call(ApiUrls.ORDER_CREATE, "bill", "30", "type", "1", "actid", "0", "extend", "");
		String orderNum = order.data().getString("ordernum");
		// A new order reports status 0 until the server data marks it paid; after that it reports
		// 1.
		assertEquals(0, call(ApiUrls.TRANSACTION_DETAIL, "ordernum", orderNum).data().getInt("status"));

		assertTrue(ApiHandler.setOrderPaid(server.getData(), orderNum));
		assertEquals(1, call(ApiUrls.TRANSACTION_DETAIL, "ordernum", orderNum).data().getInt("status"));
	}

	@Test
	public void serverErrorStatusReachesOnFailureWithTheServerMessage() throws Exception {
		Recorder r = call(ApiUrls.LOGIN, "username", "player1", "password", "wrong");
		assertEquals("failure;", r.calls);
		// A 400 that carries the server's own message counts as a response error, so its text
		// reaches errorMessage.
		assertEquals(400, r.statusCode);
		assertTrue(r.responseError);
		assertEquals(ErrorCodes.SERVER_MESSAGE, r.errorCode);
		assertEquals("账号或密码错误", r.errorMessage);
	}

	@Test
	public void networkUnavailableFailsLocally() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request fails locally and the server logs no request at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Recorder r = call(ApiUrls.GAME_LIST, "actiontype", "-1", "maxcount", "10");
		assertEquals("failure;", r.calls);
		assertFalse(r.responseError);
		assertEquals(ErrorCodes.NETWORK_UNAVAILABLE, r.errorCode);
		assertEquals(ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE), r.errorMessage);
		assertEquals(0, server.getData().array("apirequests").length());
	}

	@Test
	public void badJsonIsADataError() throws Exception {
		// Replaces the server's /game handler, which the GAME_LIST calls reach, with a plain-text
		// 200 answer.
		server.register("/game", answering(200, "<html>busy</html>"));
		Recorder r = call(ApiUrls.GAME_LIST, "actiontype", "-1");
		assertEquals("failure;", r.calls);
		assertFalse(r.responseError);
		assertEquals(ErrorCodes.DATA_ERROR, r.errorCode);

		// decrypts, but is no JSON
		server.register("/game", answering(200, CryptoUtil.encrypt(CipherType.AES, "not json", key)));
		r = call(ApiUrls.GAME_LIST, "actiontype", "-1");
		assertEquals(ErrorCodes.DATA_ERROR, r.errorCode);
		assertNotNull(r.errorMessage);
	}

	@Test
	public void httpErrorIsARequestFailure() throws Exception {
		// An HTTP 500 is reported with its status code as NETWORK_REQUEST_FAILED, not as a
		// response error.
		server.register("/game", answering(500, "oops"));
		Recorder r = call(ApiUrls.GAME_LIST, "actiontype", "-1");
		assertEquals("failure;", r.calls);
		assertEquals(500, r.statusCode);
		assertFalse(r.responseError);
		assertEquals(ErrorCodes.NETWORK_REQUEST_FAILED, r.errorCode);
	}

	private static HttpHandler answering(final int status, final String text) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Sends the text as UTF-8 with its exact byte length, then closes the body to
				// finish the exchange.
				byte[] body = text.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
	}
}
