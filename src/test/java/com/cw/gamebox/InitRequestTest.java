package com.cw.gamebox;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cw.gamebox.account.PacketConfig;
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
import com.cw.gamebox.common.AppPrefs;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.HashMap;

/**
 * The start's init request (InitRequest, 110001) against the stand-in server: sent in plain text
 * (no key yet), its answer gives the encrypt key; the requests after it (games report 110019, site
 * config 110022) go encrypted and come back decrypted into ConfigRequest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class InitRequestTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// the key cache is static: start as a first run does, with no key yet
		ReflectionHelpers.setStaticField(GameBoxApplication.class, "channel", null);
		AppPrefs.setEncryptKey(RuntimeEnvironment.getApplication(), "");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void initThenEncryptedConfig() throws Exception {
		GameBoxApplication app = (GameBoxApplication) RuntimeEnvironment.getApplication();
		initAndConfigure(app);

		String key = server.getData().settings().getString("encryptkey");
		assertEquals(key, GameBoxApplication.getChannel());

		JSONArray requests = server.getData().array("requests");
		JSONObject init = requests.getJSONObject(0);
		assertEquals("110001", init.getString("protocol"));
		assertFalse(init.getBoolean("encrypted"));
		assertTrue(init.getString("body").contains("regioncode=0"));
		boolean configSeen = false;
		for (int i = 1; i < requests.length(); i++) {
			JSONObject r = requests.getJSONObject(i);
			assertTrue(r.getString("protocol") + " encrypted", r.getBoolean("encrypted"));
			configSeen |= "110022".equals(r.getString("protocol"));
		}
		assertTrue(configSeen);
	}

	/** A key an earlier run stored gives way to the one this init answers. */
	@Test
	public void initReplacesStoredKey() throws Exception {
		AppPrefs.setEncryptKey(RuntimeEnvironment.getApplication(), "0123456789abcdef");
		GameBoxApplication app = (GameBoxApplication) RuntimeEnvironment.getApplication();
		initAndConfigure(app);
		assertEquals(server.getData().settings().getString("encryptkey"), GameBoxApplication.getChannel());
	}

	/** An auto-login answered without a body tells the screens of init once, and asks for config once. */
	@Test
	public void autoLoginWithoutBodyTellsInitOnce() throws Exception {
		server.register("/gameapp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "{\"flag\":0,\"data\":\"{\\\"status\\\":200,\\\"token\\\":\\\"\\\"}\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		GameBoxApplication app = (GameBoxApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).clearBroadcastIntents();
		new InitCallback(app, app, PacketConfig.CODE_210001, new HashMap<String, String>(), "player1", "secret123");
		Screens.await("init broadcast", () -> initBroadcasts(app) > 0);
		assertEquals(1, initBroadcasts(app));
	}

	private static int initBroadcasts(GameBoxApplication app) {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += "ewan.action.initialization".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	/** Asks for region 0 and waits until init and the config request have both answered. */
	private static void initAndConfigure(GameBoxApplication app) throws InterruptedException {
		app.requestRegion(0);

		long end = System.currentTimeMillis() + 15000;
		while (app.getInitState() != 1 || app.getConfigState() != 1) {
			if (System.currentTimeMillis() > end || app.getInitState() == -1 || app.getConfigState() == -1) {
				fail("init " + app.getInitState() + ", config " + app.getConfigState());
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
