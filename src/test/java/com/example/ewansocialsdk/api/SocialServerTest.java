/*
 * Calls ShareManager's init against the local server in setUp and checks that AppConfig.serverUrl
 * points at the server's "/social" path. Tests then poll until the SDK reports itself shared and
 * read the init content stored by InitInfoStore. The second test uses that content string as the
 * AES key to decrypt the recorded body of a 100003 request sent through RequestSender. It also
 * checks the server's share counter and its refusal code. Result hands the SDK's worker-thread
 * callback to the test thread through a latch.
 */
package com.example.ewansocialsdk.api;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cw.gamebox.server.GameBoxServer;
import com.example.ewansocialsdk.model.PlatformParams;
import com.example.ewansocialsdk.model.ShareContent;
import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.share.ShareType;
import com.example.ewansocialsdk.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.http.StatusHolder;
import app.net.http.StatusListener;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

/**
 * The share SDK against the stand-in social server (SocialHandler): the app's ShareManager.init,
 * then the SDK's encrypted 100003 request.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialServerTest {

	private GameBoxServer server;
	private Context context;

	/** Keeps the one answer of a request; the SDK calls back on its worker thread. */
	static class Result implements StatusListener {
		/**
		 * Count of one: whichever of onResult or onError fires first releases await; a later call
		 * only overwrites fields.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Stays null when onError answered; errorCode stays 0 when onResult answered.
		 */
		StatusHolder holder;
		int errorCode;

		@Override
		public void onResult(StatusHolder status) {
			holder = status;
			done.countDown();
		}

		@Override
		public void onError(int errorCode, String message) {
			this.errorCode = errorCode;
			done.countDown();
		}

		void await() throws InterruptedException {
			// Caps the wait at 10 seconds and fails with "no answer".
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
		}
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
		// the app's call: its server URL goes through ServerHost
		ShareManager.getInstance().init(context, "10003", "1", 1, ShareType.vertical);
		// Asserted right after init returns, so the URL is set before any answer arrives.
		assertEquals(server.getBaseUrl() + "/social", AppConfig.serverUrl);
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/** setUp's init, once answered (the SDK ready). */
	private ShareContent init() throws Exception {
		// Polls up to 500 times at 20 ms, about 10 seconds, before failing.
		for (int i = 0; i < 500 && !ShareManager.getInstance().isShared(); i++) {
			Thread.sleep(20);
		}
		assertTrue("init did not finish", ShareManager.getInstance().isShared());
		return InitInfoStore.getInitInfo(context);
	}

	@Test
	public void initAnswerIsParsedByTheSdk() throws Exception {
		ShareContent content = init();

		// The parsed content must match the server's first app entry field by field.
		JSONObject app = server.getData().array("socialapps").getJSONObject(0);
		assertEquals(app.getString("content"), content.getContent());
		assertEquals(app.getString("shareurl"), content.getShareUrl());
		assertEquals(app.getString("sharecontent"), content.getShareContent());
		assertEquals(app.getString("rewardcontent"), content.getRewardContent());
		// shakeflag is only read through toString here.
		assertTrue(content.toString().contains("shakeflag=true"));
		List<?> platforms = content.getPlatforms();
		JSONArray expected = server.getData().array("socialplatforms");
		// Platforms must arrive in the server's order, as each index is compared directly.
		assertEquals(expected.length(), platforms.size());
		for (int i = 0; i < expected.length(); i++) {
			PlatformParams p = (PlatformParams) platforms.get(i);
			assertEquals(expected.getJSONObject(i).getInt("platformid"), p.getId());
			assertEquals(expected.getJSONObject(i).getString("platname"), p.getPlatformName());
			assertEquals(expected.getJSONObject(i).getString("merid"), p.getAppId());
			assertEquals(expected.getJSONObject(i).getString("signkey"), p.getAppKey());
			assertEquals(expected.getJSONObject(i).getString("authurl"), p.getUrl());
		}
		// The first recorded request is init: protocol 100001, sent unencrypted with a sign
		// parameter.
		JSONObject request = server.getData().array("socialrequests").getJSONObject(0);
		assertEquals("100001", request.getString("protocol"));
		assertFalse(request.getBoolean("encrypted"));
		assertTrue(request.getString("body").contains("sign="));
	}

	@Test
	public void platformInfoGoesEncryptedThereAndBack() throws Exception {
		// The init content string doubles as the AES key used to decrypt the request body below.
		String key = init().getContent();

		Result result = new Result();
		RequestSender.requestPlatformInfo(context, 2, "4", result);
		result.await();
		assertNotNull("100003 failed: " + result.errorCode, result.holder);

		JSONArray requests = server.getData().array("socialrequests");
		// The newest recorded request is the 100003 one just sent.
		JSONObject request = requests.getJSONObject(requests.length() - 1);
		assertEquals("100003", request.getString("protocol"));
		assertTrue(request.getBoolean("encrypted"));
		String body = request.getString("body");
		// A body without a protocol field shows it went encrypted; decrypting reveals the form
		// fields.
		assertFalse(body.contains("protocol="));
		String form = CryptoUtil.decrypt(CipherType.AES, body, key);
		assertTrue(form, form.contains("protocol=100003") && form.contains("platformid=4") && form.contains("type=2"));

		// The server counted this request once under type 2 and platform 4.
		JSONObject counter = server.getData().array("sharestats").getJSONObject(0);
		assertEquals("2", counter.getString("type"));
		assertEquals("4", counter.getString("platformid"));
		assertEquals(1, counter.getInt("count"));

		// a platform the server does not know is refused (its error code comes back decrypted)
		Result refused = new Result();
		// Platform "9" is one the server does not know, so onError receives 1002 and no holder.
		RequestSender.requestPlatformInfo(context, 2, "9", refused);
		refused.await();
		assertNull(refused.holder);
		assertEquals(1002, refused.errorCode);
	}
}
