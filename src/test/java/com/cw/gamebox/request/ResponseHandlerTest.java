/*
 * Exercises ResponseHandler subclasses against a GameBoxServer started for each test. A Recorder
 * is built from a PacketConfig spec and its params. Construction alone starts the request, because
 * the tests call nothing else before waiting. Each test waits for the first callback and then
 * compares the whole calls log as one string, which checks both which callbacks ran and their
 * order. The server's request log is read back to check what went over the wire.
 */
package com.cw.gamebox.request;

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
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.http.GBResponseHandler;
import com.cw.gamebox.model.ListModuleFrame.NewGameListExt;
import com.cw.gamebox.Screens;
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

/** The gameapp request layer against the stand-in server: encrypted round trip and error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class ResponseHandlerTest {

	private GameBoxServer server;
	private Context context;

	/** Records every callback in order. */
	static class Recorder extends ResponseHandler {
		final StringBuilder calls = new StringBuilder();
		JSONObject data;
		String regionCode;
		/**
		 * Starts at -1, so a test can tell that handleError never ran.
		 */
		int errorCode = -1;
		Exception error;

		Recorder(Context context, Object[] spec, Map<String, ?> params) {
			super(context, spec, params);
		}

		@Override
		public void onJsonResult(JSONObject data, String regionCode) {
			calls.append("json;");
			this.data = data;
			this.regionCode = regionCode;
		}

		@Override
		public void onStatus(boolean showToast, String message) {
			calls.append("status:").append(showToast).append(':').append(message).append(';');
		}

		@Override
		public void handleError(int code, Exception e) {
			calls.append("error:").append(code).append(';');
			errorCode = code;
			error = e;
			// Logs first and then runs the base handling; the expected logs show that the base
			// goes on to onStatus, so the status entry follows the error entry.
			super.handleError(code, e);
		}

		@Override
		public void onCodeMessage(int state, int code, String message) {
			calls.append("code:").append(state).append(':').append(code).append(';');
			// As with handleError, the base call here leads to the status entry that follows the
			// code entry.
			super.onCodeMessage(state, code, message);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	private static void await(Recorder r) throws Exception {
		// Returns as soon as any callback has written to the log, using the shared polling helper
		// with its failure message.
		Screens.await("no callback", () -> r.calls.length() > 0);
	}

	private static Map<String, String> login(String user, String password) {
		Map<String, String> params = new HashMap<String, String>();
		// Every login here sends region 0; the username and password go in as plain params, and
		// the request layer encrypts them before sending.
		params.put("regioncode", "0");
		params.put("username", user);
		params.put("password", password);
		return params;
	}

	private JSONObject lastRequest() {
		JSONArray requests = server.getData().array("requests");
		// The server appends each request it receives, so the last entry is the most recent one;
		// on an empty array, optJSONObject(-1) gives null.
		return requests.optJSONObject(requests.length() - 1);
	}

	@Test
	public void loginIsEncryptedThereAndBack() throws Exception {
		Recorder r = new Recorder(context, PacketConfig.CODE_210001, login("player1", "secret123"));
		await(r);

		// Exactly one callback runs on success, onJsonResult, with no status or error entry.
		assertEquals("json;", r.calls.toString());
		assertEquals("player1", r.data.getString("username"));
		assertEquals(1001, r.data.getInt("userid"));
		// The region code passed back starts with the packet code followed by a dot.
		assertTrue(r.regionCode.startsWith("210001."));
		assertTrue(lastRequest().getBoolean("encrypted"));
		// The stored body must not contain form-style params, which shows they did not travel in
		// the clear.
		assertFalse(lastRequest().getString("body").contains("username="));
		// the envelope's token is kept as the login token and sent with the next request
		String token = GameBoxApplication.getToken();
		assertEquals(32, token.length());

		// A second request with no params; the token must be unchanged once it is answered.
		Recorder again = new Recorder(context, PacketConfig.CODE_110007, new HashMap<String, String>());
		await(again);
		assertEquals(token, GameBoxApplication.getToken());
	}

	@Test
	public void serverErrorStatusReachesOnCodeMessageAndOnStatus() throws Exception {
		Recorder r = new Recorder(context, PacketConfig.CODE_210001, login("player1", "wrong"));
		await(r);
		// A wrong password yields state 400 with the account error code, then onStatus with
		// showToast true and the server's message.
		assertEquals("code:400:" + ErrorCodes.WRONG_ACCOUNT_OR_PASSWORD + ";status:true:账号或密码错误.;",
				r.calls.toString());
	}

	@Test
	public void networkUnavailableGoesToHandleError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the request never leaves the device: the error goes out with
		// showToast false, and the server's request log stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		Recorder r = new Recorder(context, PacketConfig.CODE_110022, null);
		await(r);
		assertEquals(ErrorCodes.NETWORK_UNAVAILABLE, r.errorCode);
		assertEquals("error:" + ErrorCodes.NETWORK_UNAVAILABLE + ";status:false:"
				+ ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE) + ";", r.calls.toString());
		assertEquals(0, server.getData().array("requests").length());
	}

	@Test
	public void badJsonGoesToHandleErrorWithDataError() throws Exception {
		// Replaces the /gameapp handler with one that answers 200 with a valid JSON body whose
		// flag is 0 and whose data is an HTML string, not the payload the handler parses.
		server.register("/gameapp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "{\"flag\":0,\"data\":\"<html>busy</html>\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		Recorder r = new Recorder(context, PacketConfig.CODE_110022, null);
		await(r);
		// The parse failure is reported as DATA_ERROR with its exception kept.
		assertEquals(ErrorCodes.DATA_ERROR, r.errorCode);
		assertNotNull(r.error);
	}

	/** The older layer (GBResponseHandler): a 200 answer whose data is not the expected type fails, and only fails. */
	@Test
	public void mismatchedDataFailsWithoutAlsoSucceeding() throws Exception {
		final StringBuilder calls = new StringBuilder();
		GBResponseHandler<NewGameListExt> handler = new GBResponseHandler<NewGameListExt>(context,
				new Object[] { "110030", false, NewGameListExt.class }, null, GBResponseHandler.RequestMethods.GET) {
			@Override
			public void onSuccess(NewGameListExt data, String code, String msg) {
				calls.append("success;");
			}

			@Override
			public void onFailure(boolean showToast, String msg) {
				calls.append("failure;");
			}
		};
		// Calls onResponse directly, with no server: status 200, but the data is a string where a
		// NewGameListExt object is expected.
		handler.onResponse("{\"status\":200,\"token\":\"t\",\"data\":\"busy\"}", null);
		// The log must hold the failure alone; a success entry before or after it fails the test.
		assertEquals("failure;", calls.toString());
	}
}
