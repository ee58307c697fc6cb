package com.cw.gamebox.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.model.UserInfo;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the community screen tests share: signing a data-file user in, waiting, tapping, reading. */
final class CommunityScreens {

	private CommunityScreens() {
	}

	/** Signs a user of the stand-in's data in as the login screens leave it. */
	static JSONObject login(GameBoxServer server, String name) throws Exception {
		JSONObject user = server.getData().find("users", "username", name);
		GameBoxApplication.setToken(server.getData().tokenOf(user));
		GameBoxApplication.setUserAccount(new UserAccount(user));
		AppPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo(user));
		return user;
	}

	/** Runs the main looper until done holds, failing with what after 10 s. */
	static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the click guard's interval pass before the next tap. */
	static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
	}

	/** The shown texts under v, each followed by '|'. */
	static String texts(View v) {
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
}
