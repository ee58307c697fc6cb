/*
 * Drives the push flow against a GameBoxServer started for the test. It drains the service starts
 * queued by the application's launch, starts PushService by hand with the recorded intent, and
 * waits on the notification manager for the result. It then follows the notification's content
 * intent into PushActivity. The application's channel and the running flags on PushService and
 * MainActivity are static, so setUp and tearDown reset them and one test's state does not reach
 * the next.
 */
package com.cw.gamebox.push;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.PushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push as the program runs it: the app's start (as a boot) starts PushService, whose first start runs the
 * init request and then polls the server (110010); the newest message becomes a notification
 * whose tap opens PushActivity, which routes to the message's target screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class PushServiceTest {

	private GameBoxServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears the application's static channel by reflection so that each test starts with it
		// unset.
		ReflectionHelpers.setStaticField(GameBoxApplication.class, "channel", null);
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		GameBoxApplication.setPushEnabled(true);
	}

	@After
	public void tearDown() {
		// These static flags outlive the test instance, so they are cleared for the next test.
		PushService.running = false;
		MainActivity.running = false;
		stopServer(server);
	}

	@Test
	public void appStartPollsAndTheNotificationOpensItsTarget() throws Exception {
		// Runs the tasks posted to the main looper first, so the service starts queued at launch
		// are recorded before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = null;
		// Drains every queued service start; other services are skipped, and the last start aimed
		// at PushService is the one kept.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			if (PushService.class.getName().equals(next.getComponent().getClassName())) {
				start = next;
			}
		}
		assertNotNull("the app's start sets the poll going", start);
		// Robolectric does not run a started service by itself, so the service is created here and
		// given the recorded intent with start id 1.
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 15 seconds, sleeping 10 ms and idling the main looper each round, so
		// that work posted back to the main thread can run while the request is in flight.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(nm).getAllNotifications().isEmpty()) {
			if (System.currentTimeMillis() > end) {
				fail("no notification");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("仙侠奇缘开服活动", n.tickerText.toString());
		// The poll must also record its sync time on the application, not only post the message.
		assertEquals(502, GameBoxApplication.getLastSyncTime());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
		// With the flag set, PushActivity sees the main screen as running; in this case the test
		// expects it to start ArchivesInfoActivity directly and finish.
		MainActivity.running = true;
		PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).create().get();
		Intent target = shadowOf(push).getNextStartedActivity();
		assertEquals(ArchivesInfoActivity.class.getName(), target.getComponent().getClassName());
		// The target archive travels as a serializable extra under this key, and its id and type
		// code must match the pushed message.
		Archive archive = (Archive) target.getSerializableExtra("archivesinfokey");
		assertEquals(302, archive.getId());
		assertEquals(Category.ACTIVITY.code, archive.getType());
		assertTrue(push.isFinishing());
	}
}
