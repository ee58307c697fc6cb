package com.cw.gamebox;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mibetia.common.utility.ServerHost;

/** What the tests share: the stand-in server on Wi-Fi, signing in, waiting, tapping, typing, reading. */
public final class Screens {

	private Screens() {
	}

	/** Starts the stand-in server, points the app at it with the key its init gives and puts the device on Wi-Fi. */
	public static GameBoxServer startServer() throws Exception {
		GameBoxServer server = new GameBoxServer();
		System.setProperty(ServerHost.PROPERTY, server.start(0));
		GameBoxApplication.setChannel(server.getData().settings().getString("encryptkey"));
		// ClickGuard keeps the last click time of the test before
		ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", Long.MIN_VALUE / 2);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return server;
	}

	/** Signs out and stops the server. */
	public static void stopServer(GameBoxServer server) {
		AccountHelper.clearLoginInfo(RuntimeEnvironment.getApplication());
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	/** Signs a user of the stand-in's data in as the login screens leave it. */
	public static JSONObject login(GameBoxServer server, String name) throws Exception {
		JSONObject user = server.getData().find("users", "username", name);
		GameBoxApplication.setToken(server.getData().tokenOf(user));
		GameBoxApplication.setUserAccount(new UserAccount(user));
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo(user));
		return user;
	}

	/** Runs the main looper until done holds, failing with what (and the last toast) after 10 s. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void await(Callable<Boolean> done) throws Exception {
		await("", done);
	}

	/** Lets the click guards (ClickGuard on the looper clock, InitThreadLauncher on a real thread) pass again. */
	public static void nextClick() throws InterruptedException {
		Thread.sleep(600);
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
	}

	/** Lets the click guard's interval pass on the looper, then taps v. */
	public static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The shown texts under v, each followed by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Whether a shown text under v contains text. */
	public static boolean shows(View v, String text) {
		return texts(v).contains(text);
	}
}
