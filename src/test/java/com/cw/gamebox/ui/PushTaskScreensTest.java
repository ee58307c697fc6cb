package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The push SDKs' click trampolines: the Getui one takes its target from the "param" extra, the
 * Xinge one from the "param" query of its data Uri; with the main screen running both open the
 * target through the same routing (Navigator) and finish; without it the splash screen hands the
 * target on to the main screen, which opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class PushTaskScreensTest {

	private static final String PARAM = "{\"type\":4,\"value\":\"101\",\"regioncode\":\"2\"}";

	@After
	public void tearDown() {
		MainActivity.running = false;
	}

	private static void assertOpensTheGame(Activity trampoline) {
		Intent target = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(GameInfoActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(101, ((Game) target.getSerializableExtra("gameinfokey")).getAppId());
		assertEquals("2", target.getStringExtra("regioncode"));
		assertTrue(trampoline.isFinishing());
	}

	@Test
	public void pushTapsOpenTheirTarget() {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity.running = true;
		Intent gt = new Intent(app, GTPushTaskActivity.class).putExtra("param", PARAM);
		assertOpensTheGame(Robolectric.buildActivity(GTPushTaskActivity.class, gt).create().get());
		Intent xg = new Intent(app, XGPushTaskActivity.class).setData(Uri.parse("gamebox://push?param=" + Uri.encode(PARAM)));
		assertOpensTheGame(Robolectric.buildActivity(XGPushTaskActivity.class, xg).create().get());

		// a Getui push with only a url opens it as a web page
		Intent web = new Intent(app, GTPushTaskActivity.class).putExtra("url", "http://127.0.0.1/news");
		Intent page = shadowOf(Robolectric.buildActivity(GTPushTaskActivity.class, web).create().get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news", page.getStringExtra("weburlkey"));

		// without the main screen the app starts through the splash screen
		MainActivity.running = false;
		GTPushTaskActivity cold = Robolectric.buildActivity(GTPushTaskActivity.class, gt).create().get();
		Intent splash = shadowOf(cold).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
	}

	@Test
	public void coldPushOpensItsTargetAfterSplashAndMain() throws Exception {
		GameBoxServer server = startServer();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent gt = new Intent(app, GTPushTaskActivity.class).putExtra("param", PARAM);
			Intent splash = shadowOf(Robolectric.buildActivity(GTPushTaskActivity.class, gt).create().get()).getNextStartedActivity();
			Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent main = shadowOf(splashScreen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

			// the main screen opens the target once the app's init is done (after the introduction)
			MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			Intent target = null;
			for (int i = 0; i < 250 && (target == null || target.getComponent().getClassName().equals(IntroductionActivity.class.getName())); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
				target = shadowOf(mainScreen).getNextStartedActivity();
			}
			assertNotNull("the main screen opened nothing", target);
			assertEquals(GameInfoActivity.class.getName(), target.getComponent().getClassName());
			assertEquals(101, ((Game) target.getSerializableExtra("gameinfokey")).getAppId());
		} finally {
			stopServer(server);
		}
	}
}
