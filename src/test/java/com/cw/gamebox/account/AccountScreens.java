package com.cw.gamebox.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.server.GameBoxServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mibetia.common.utility.ServerHost;

/** What the account screen tests share: the stand-in server on Wi-Fi, waiting, tapping, typing. */
final class AccountScreens {

	private AccountScreens() {
	}

	/** Starts the stand-in server, points the app at it and puts the device on Wi-Fi. */
	static GameBoxServer startServer() throws Exception {
		GameBoxServer server = new GameBoxServer();
		System.setProperty(ServerHost.PROPERTY, server.start(0));
		// ClickGuard keeps the last click time of the test before
		ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", Long.MIN_VALUE / 2);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return server;
	}

	/** Signs out and stops the server. */
	static void stopServer(GameBoxServer server) {
		AccountHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the click guards (ClickGuard on the looper clock, InitThreadLauncher on a real thread) pass again. */
	static void nextClick() throws InterruptedException {
		Thread.sleep(600);
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
