/*
 * Runs the push SDK's two HTTP calls in order against a local GameBoxServer: init asks the address
 * endpoint for the broker, client id and secret key, then bindAccount attaches a user name to that
 * device. The protocol key must be cached in CacheData first, since both requests and answers are
 * encrypted with it. Each call reports through a Result callback whose latch the test thread waits
 * on, because the SDK answers off the test thread. The server's JSON data supplies the expected
 * values and shows the bind's effect.
 */
package cn.mibetia.pushsdk.logic;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.mibetia.common.utility.ServerHost;
import cn.mibetia.pushsdk.listener.Callback;
import cn.mibetia.pushsdk.model.Response;
import cn.mibetia.pushsdk.model.ResponseInit;
import cn.mibetia.pushsdk.util.Common;

/**
 * The push SDK's HTTP part (init "address" and "bind") against the stand-in server (PushHandler):
 * encrypted with the app's sign key both ways. Nothing in the app calls the push SDK, and no MQTT
 * broker runs, so the long connection (EwanPushCliendApi.connect) is not part of this test.
 */
@RunWith(RobolectricTestRunner.class)
public class EwanPushServiceTest {

	private GameBoxServer server;
	private Context context;

	/**
	 * Callback that records whichever of success or failure arrives and releases the waiting
	 * thread; one instance per call, since the latch opens only once.
	 */
	static class Result implements Callback {
		final CountDownLatch done = new CountDownLatch(1);
		Response response;
		int status;
		String errorMsg;

		@Override
		public void onSuccess(Response json) {
			response = json;
			done.countDown();
		}

		@Override
		public void onFail(int status, String errorMsg) {
			this.status = status;
			this.errorMsg = errorMsg;
			done.countDown();
		}

		void await() throws InterruptedException {
			// Fails after 10 seconds if neither callback fired.
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			// A failure leaves response null, so this reports the status and message onFail
			// received.
			assertNotNull("failed: " + status + " " + errorMsg, response);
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

	@Test
	public void initThenBindAccount() throws Exception {
		// The first configured push app supplies the id and sign key the server expects.
		JSONObject app = server.getData().array("pushapps").getJSONObject(0);
		String appId = app.getString("appid");
		String signKey = app.getString("signkey");
		// as EwanPushClient.EwanPushInit does before its request
		CacheData.getInstance().setProtocolKey(context, signKey);

		Result init = new Result();
		// Init must finish before bind, since bind relies on the client id init stores in
		// CacheData.
		EwanPushService.init(context, appId, signKey, ServerHost.resolve(Common.HTTP_EWANPUSH_URL + "address/" + appId),
				"u1", init);
		init.await();
		ResponseInit answer = (ResponseInit) init.response;
		assertEquals(1, answer.getStatus());
		assertEquals("tcp://" + app.getString("broker"), answer.getAdress());
		JSONObject device = server.getData().array("pushdevices").getJSONObject(0);
		assertEquals(device.getString("token"), answer.getCliendId());
		// Checks that init also cached the client id, not just returned it.
		assertEquals(device.getString("token"), CacheData.getInstance().getClientId(context));
		// Only the key's length is checked; its content comes from the server.
		assertEquals(16, answer.getSecretKey().length());

		Result bind = new Result();
		EwanPushService.bindAccount(context, appId, "player1", ServerHost.resolve(Common.HTTP_EWANPUSH_URL + "bind/" + appId),
				bind);
		bind.await();
		assertEquals(1, bind.response.getStatus());
		// Reads the device object fetched before bind, so it passes only if the server writes the
		// user name into that same stored object.
		assertEquals("player1", device.getString("username"));
	}
}
