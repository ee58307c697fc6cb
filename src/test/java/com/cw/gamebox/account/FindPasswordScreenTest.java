/*
 * Drives FindPasswordActivity with Robolectric against a GameBoxServer that startServer opens
 * before each test and stopServer closes after it. The SMS code is read from the server's data
 * instead of from a device. The first test checks that an empty phone is refused without a code
 * being recorded. It then requests a code, types it, moves on to the reset step and sets a new
 * password. checkLogin then confirms that only the new password works. The second test clicks the
 * tip's link and checks which activity is started next.
 */
package com.cw.gamebox.account;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.nextClick;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static com.cw.gamebox.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.FindPasswordActivity;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Finding (resetting) the password on FindPasswordActivity as the app starts it, with the SMS code
 * from the stand-in server's outbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class FindPasswordScreenTest {

	/**
	 * Created fresh in setUp and closed in tearDown, so codes and password changes never carry
	 * over to another test.
	 */
	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void findPasswordWithSmsCodeThenLoginWithNewPassword() throws Exception {
		// The "regioncode" extra of "0" is the same one that every other account screen in these
		// tests gets.
		final FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class,
				new Intent(app, FindPasswordActivity.class).putExtra("regioncode", "0")).setup().get();
		// an empty phone is refused with the field's own hint, and nothing is sent
		nextClick();
		// The error is checked right after the click with no await, so the empty-phone check runs
		// before anything is sent.
		a.findViewById(R.id.find_password_get_verification_code).performClick();
		assertEquals(app.getString(R.string.register_edit_hint_input_phone),
				((EditText) a.findViewById(R.id.find_password_edit_phone)).getError().toString());
		// No code is recorded for this phone, which shows the refused click never reached the
		// server.
		assertNull(ApiHandler.lastSmsCode(server.getData(), "13800000001"));

		type(a, R.id.find_password_edit_phone, "13800000001");
		nextClick();
		a.findViewById(R.id.find_password_get_verification_code).performClick();
		// The code request completes in the background, so the test polls until the server has
		// recorded a code for this phone before reading it back.
		await("sms code", () -> ApiHandler.lastSmsCode(server.getData(), "13800000001") != null);
		type(a, R.id.find_password_edit_verification_code, ApiHandler.lastSmsCode(server.getData(), "13800000001"));
		nextClick();
		a.findViewById(R.id.btn_public_topbar_next).performClick();
		// The reset layout only becomes visible once the typed code has been accepted.
		await("reset step", () -> a.findViewById(R.id.find_password_reset_layout).isShown());
		type(a, R.id.find_password_edit_password, "newpass88");
		type(a, R.id.find_password_edit_confirm_password, "newpass88");
		nextClick();
		a.findViewById(R.id.btn_public_topbar_complete).performClick();
		await("finished", a::isFinishing);

		// Phone 13800000001 belongs to player1 in the server's data, so after the reset
		// "newpass88" signs in and the old "secret123" no longer does.
		assertNotNull(server.getData().checkLogin("player1", "newpass88"));
		assertNull(server.getData().checkLogin("player1", "secret123"));
	}

	/** 联系客服 in the tip opens the customer service page. */
	@Test
	public void contactLinkOpensTheCustomerServicePage() throws Exception {
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		TextView tips = (TextView) a.findViewById(R.id.find_password_tips);
		((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
		assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

}
