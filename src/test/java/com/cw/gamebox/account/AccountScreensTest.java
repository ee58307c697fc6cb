package com.cw.gamebox.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.RegisterVerficationCodePopupActivity;
import com.cw.gamebox.ui.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mibetia.common.utility.ServerHost;

/**
 * The old generation's account screens as the app starts them, against the stand-in server:
 * changing the password on the old account page (gameapp 210004) and the image-code popup (110024).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class AccountScreensTest {

	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = new GameBoxServer();
		System.setProperty(ServerHost.PROPERTY, server.start(0));
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		AccountHelper.clearLoginInfo(app);
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the click guards (ClickGuard on the looper clock, InitThreadLauncher on a real thread) pass again. */
	private static void nextClick() throws InterruptedException {
		Thread.sleep(600);
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void changePasswordNeedsTheRightOldPassword() throws Exception {
		GameBoxApplication.setToken(server.getData().tokenOf(server.getData().find("users", "username", "player2")));
		final ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(a, R.id.change_password_edit_password, "wrong-one");
		type(a, R.id.change_password_edit_new_password, "hello789");
		type(a, R.id.change_password_edit_confirm_new_password, "hello789");
		nextClick();
		a.findViewById(R.id.change_password_btn_submit).performClick();
		waitFor("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.isFinishing());

		type(a, R.id.change_password_edit_password, "hello456");
		nextClick();
		a.findViewById(R.id.change_password_btn_submit).performClick();
		waitFor("finished", a::isFinishing);
		assertNotNull(server.getData().checkLogin("player2", "hello789"));
		// the answer's token is the new one (it follows the password)
		assertEquals(server.getData().tokenOf(server.getData().find("users", "username", "player2")),
				GameBoxApplication.getToken());
	}

	@Test
	public void imageCodePopupShowsTheServersPicture() throws Exception {
		final RegisterVerficationCodePopupActivity a = Robolectric.buildActivity(
				RegisterVerficationCodePopupActivity.class).setup().get();
		final ImageView image = (ImageView) a.findViewById(R.id.popup_validcode);
		waitFor("picture", () -> image.getDrawable() instanceof BitmapDrawable);
		JSONObject code = server.getData().array("imagecodes").getJSONObject(0);
		assertEquals(4, code.getString("code").length());
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
	}
}
