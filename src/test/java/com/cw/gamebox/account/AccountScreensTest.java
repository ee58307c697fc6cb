/*
 * Drives the account activities under Robolectric against a fresh GameBoxServer for each test,
 * checking both what the screens show and what the server's data holds afterwards. A test logs a
 * data-file user in, builds an activity, types into its fields and clicks. It then uses await to
 * wait for the toast, finish or started activity that the app produces asynchronously. nextClick
 * comes before most clicks so the app's click guards let the tap through. smsCodeTo takes a real
 * code from the server's SMS outbox, and next follows a started intent into the following screen.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindPhonePopupActivity;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.FindPayPasswordActivity;
import com.cw.gamebox.account.activity.PayPasswordActivity;
import com.cw.gamebox.account.activity.UnbindPhoneActivity;
import com.cw.gamebox.account.activity.UnbindPhoneConfirmActivity;
import com.cw.gamebox.account.activity.UnbindPhoneSuccessActivity;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.server.ServerData;
import com.cw.gamebox.ui.AccountActivity;
import com.cw.gamebox.ui.RegisterSuccessActivity;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The old generation's account screens as the app starts them, against the stand-in server:
 * changing the password on the old account page (gameapp 210004) and the image-code popup (110024).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class AccountScreensTest {

	/**
	 * One server per test, made in setUp; its data both answers the app's requests and is read
	 * back by the assertions.
	 */
	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, since it sets the server host property and the
		// Wi-Fi connection the screens check.
		server = startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Also clears saved login info and the host property, so the next test starts signed out
		// and with no leftover server address.
		stopServer(server);
	}

	/** A data-file user logged in as the login screens leave it: the account JSON with its token saved. */
	private JSONObject loginAs(String name) throws Exception {
		// The tests later read fields of this object, such as phone or paypassword, and expect to
		// see the server's changes in it.
		JSONObject u = server.getData().find("users", "username", name);
		// optString saves an empty phone for a user without one instead of throwing; the token
		// comes from the server so requests are accepted.
		AccountHelper.saveAccountJson(app, new JSONObject().put("userid", u.getLong("userid")).put("username", name)
				.put("phone", u.optString("phone")).put("token", server.getData().tokenOf(u)).toString());
		return u;
	}

	/** The screen the activity started last, set up from its intent. */
	private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
		// The class name goes into the timeout message, so a missing screen is named in the
		// failure.
		await(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later next on the same activity waits
		// for a new start.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Building from the captured intent carries its extras into the new screen, as the app
		// would.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * Requests an SMS code with the given button, then types the code sent to phone into field.
	 */
	private void smsCodeTo(android.app.Activity a, int button, String phone, int field) throws Exception {
		// Counting first makes the wait see a new message, not an earlier one: with 1 message
		// already in the outbox, it waits for 2.
		int before = server.getData().list("smsoutbox").size();
		nextClick();
		a.findViewById(button).performClick();
		await("sms code", () -> server.getData().list("smsoutbox").size() > before);
		// The code is read from the server's outbox for that number, so a code sent to another
		// phone would not match.
		type(a, field, ApiHandler.lastSmsCode(server.getData(), phone));
	}

	@Test
	public void changePasswordNeedsTheRightOldPassword() throws Exception {
		// Only the token is set; the change-password screen needs no saved account JSON.
		GameBoxApplication.setToken(server.getData().tokenOf(server.getData().find("users", "username", "player2")));
		final ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(a, R.id.change_password_edit_password, "wrong-one");
		type(a, R.id.change_password_edit_new_password, "hello789");
		type(a, R.id.change_password_edit_confirm_new_password, "hello789");
		nextClick();
		a.findViewById(R.id.change_password_btn_submit).performClick();
		// Waits for the server's wrong-old-password toast, which is matched by its exact text.
		await("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal keeps the screen open, so the second attempt reuses the same activity and its
		// typed fields.
		assertTrue(!a.isFinishing());

		// Only the old password changes; both new-password fields keep "hello789" from before.
		type(a, R.id.change_password_edit_password, "hello456");
		nextClick();
		a.findViewById(R.id.change_password_btn_submit).performClick();
		await("finished", a::isFinishing);
		// checkLogin succeeding with the new password shows the server stored it, not just that
		// the screen closed.
		assertNotNull(server.getData().checkLogin("player2", "hello789"));
		// the answer's token is the new one (it follows the password)
		assertEquals(server.getData().tokenOf(server.getData().find("users", "username", "player2")),
				GameBoxApplication.getToken());
	}

	@Test
	public void imageCodePopupShowsTheServersPicture() throws Exception {
		// No login first: the popup fetches its picture without a user.
		final RegisterVerficationCodePopupActivity a = Robolectric.buildActivity(
				RegisterVerficationCodePopupActivity.class).setup().get();
		final ImageView image = (ImageView) a.findViewById(R.id.popup_validcode);
		// The picture loads asynchronously; a BitmapDrawable means the server's image was decoded
		// and set.
		await("picture", () -> image.getDrawable() instanceof BitmapDrawable);
		JSONObject code = server.getData().array("imagecodes").getJSONObject(0);
		assertEquals(4, code.getString("code").length());
		// A positive width shows a real image arrived, not an empty bitmap.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void bindPhoneWithTheCodeOfTheNewNumber() throws Exception {
		// player2 is the user without a bound phone, as payPasswordNeedsABoundPhone also relies
		// on.
		JSONObject u = loginAs("player2");
		// Without a bindingphonenumber extra the screen opens straight on the new-number fields.
		final BindingPhoneActivity a = Robolectric.buildActivity(BindingPhoneActivity.class,
				new Intent(app, BindingPhoneActivity.class).putExtra("regioncode", "0")).setup().get();
		type(a, R.id.binding_phone_edit_phone, "13900000002");
		smsCodeTo(a, R.id.binding_phone_get_verification_code, "13900000002", R.id.binding_phone_edit_verification_code);
		nextClick();
		a.findViewById(R.id.btn_public_topbar_complete).performClick();
		await("bound", a::isFinishing);
		// Both the server record and the app's in-memory account must hold the new number.
		assertEquals("13900000002", u.getString("phone"));
		assertEquals("13900000002", GameBoxApplication.getUserAccount().getPhone());
	}

	@Test
	public void backOnTheNewNumberStepReturnsToTheOldNumberStep() throws Exception {
		loginAs("player1");
		// Giving the bound number makes the screen start on the old-number step, which asks for a
		// code sent to that number.
		final BindingPhoneActivity a = Robolectric.buildActivity(BindingPhoneActivity.class, new Intent(app,
				BindingPhoneActivity.class).putExtra("regioncode", "0").putExtra("bindingphonenumber", "13800000001"))
				.setup().get();
		smsCodeTo(a, R.id.binding_phone_reset_get_verification_code, "13800000001",
				R.id.binding_phone_reset_edit_verification_code);
		nextClick();
		a.findViewById(R.id.btn_public_topbar_next).performClick();
		// The new-number layout appears only after the server accepts the old number's code.
		await("new-number step", () -> a.findViewById(R.id.binding_phone_verification_layout).isShown());
		nextClick();
		a.findViewById(R.id.btn_public_topbar_back).performClick();
		// Back on the second step must return to the first step, not close the activity.
		assertTrue(!a.isFinishing());
		assertTrue(a.findViewById(R.id.binding_phone_reset_layout).isShown());
	}

	@Test
	public void unbindPhoneConfirmSmsStepDone() throws Exception {
		JSONObject u = loginAs("player1");
		// Unbinding starts from the bind screen of a user who already has a phone.
		BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, new Intent(app,
				BindingPhoneActivity.class).putExtra("regioncode", "0").putExtra("bindingphonenumber", "13800000001"))
				.setup().get();
		nextClick();
		bind.findViewById(R.id.btn_text_unbind).performClick();
		UnbindPhoneConfirmActivity confirm = next(bind, UnbindPhoneConfirmActivity.class);
		nextClick();
		confirm.findViewById(R.id.btn_unbind_phone_confirm).performClick();
		UnbindPhoneActivity a = next(confirm, UnbindPhoneActivity.class);
		// an empty code is refused with the screen's own message, and nothing is sent
		nextClick();
		// Clicked with the code field still empty.
		a.findViewById(R.id.btn_unbind_phone_next).performClick();
		assertEquals(app.getString(R.string.login_SMS_hint_input_verification_code),
				((EditText) a.findViewById(R.id.unbind_phone_edit_verification_code)).getError().toString());

		// After the refusal, a real code sent to the bound number lets the same Next click
		// through.
		smsCodeTo(a, R.id.btn_unbind_phone_get_verification_code, "13800000001", R.id.unbind_phone_edit_verification_code);
		nextClick();
		a.findViewById(R.id.btn_unbind_phone_next).performClick();
		UnbindPhoneSuccessActivity done = next(a, UnbindPhoneSuccessActivity.class);
		// An unbound phone is stored as an empty string, on the server and in the app's account.
		assertEquals("", u.getString("phone"));
		assertEquals("", GameBoxApplication.getUserAccount().getPhone());
		nextClick();
		done.findViewById(R.id.btn_unbind_back).performClick();
		assertTrue(done.isFinishing());
	}

	@Test
	public void payPasswordNeedsABoundPhone() throws Exception {
		loginAs("player2");
		PayPasswordActivity a = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
		// The open-status item exists only after the pay-password status has loaded.
		await("status", () -> a.findViewById(R.id.layout_open_status_item) != null);
		nextClick();
		a.findViewById(R.id.layout_open_status_item).performClick();
		// player2 has no phone, so opening pay password leads to the bind-phone popup instead of
		// the form.
		BindPhonePopupActivity popup = next(a, BindPhonePopupActivity.class);
		popup.findViewById(R.id.popup_btn_submit).performClick();
		next(popup, BindingPhoneActivity.class);
		// The popup closes itself once it has started the binding screen.
		assertTrue(popup.isFinishing());
	}

	@Test
	public void payPasswordSetModifyClose() throws Exception {
		JSONObject u = loginAs("player1");
		final PayPasswordActivity set = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
		await("status", () -> set.findViewById(R.id.layout_open_status_item) != null);
		nextClick();
		set.findViewById(R.id.layout_open_status_item).performClick();
		type(set, R.id.paypwd_opening_status_edit_password_et, "pay111");
		type(set, R.id.paypwd_opening_status_edit_confirm_password_et, "pay111");
		// The code goes to player1's bound number; the form has no phone field.
		smsCodeTo(set, R.id.paypwd_opening_status_get_verification_code_tv, "13800000001",
				R.id.paypwd_opening_status_edit_verification_code_et);
		nextClick();
		set.findViewById(R.id.paypwd_opening_status_open_btn_tv).performClick();
		await("set", set::isFinishing);

		// A new instance shows the modify form because the server now reports a pay password.
		final PayPasswordActivity modify = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
		await("modify form", () -> modify.findViewById(R.id.paypwd_modify_status_edit_old_password_et) != null);
		// The wrong old pay password is tried first, to check the refusal before the real change.
		type(modify, R.id.paypwd_modify_status_edit_old_password_et, "pay999");
		type(modify, R.id.paypwd_modify_status_edit_new_password_et, "pay222");
		type(modify, R.id.paypwd_modify_status_edit_confirm_new_password_et, "pay222");
		nextClick();
		modify.findViewById(R.id.paypwd_modify_status_modify_btn_tv).performClick();
		await("refusal", () -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.paypwd_modify_status_edit_old_password_et, "pay111");
		nextClick();
		modify.findViewById(R.id.paypwd_modify_status_modify_btn_tv).performClick();
		await("modified", modify::isFinishing);

		final PayPasswordActivity close = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
		// The close link lives on the modify form, so a third instance waits for that form too.
		await("modify form", () -> close.findViewById(R.id.paypwd_modify_status_close_tv) != null);
		nextClick();
		close.findViewById(R.id.paypwd_modify_status_close_tv).performClick();
		type(close, R.id.paypwd_close_status_edit_password_et, "pay222");
		smsCodeTo(close, R.id.paypwd_close_status_get_verification_code_tv, "13800000001",
				R.id.paypwd_close_status_edit_verification_code_et);
		nextClick();
		close.findViewById(R.id.paypwd_close_status_open_btn_tv).performClick();
		await("closed", close::isFinishing);
		// Closing stores an empty pay password on the server.
		assertEquals("", u.getString("paypassword"));
	}

	@Test
	public void resetPayPasswordWithTheCodeOfTheBoundPhone() throws Exception {
		JSONObject u = loginAs("player1");
		final FindPayPasswordActivity a = Robolectric.buildActivity(FindPayPasswordActivity.class).setup().get();
		// The code goes to the bound number, the only way this screen verifies the user.
		smsCodeTo(a, R.id.find_pay_password_get_verification_code, "13800000001",
				R.id.find_pay_password_edit_verification_code);
		nextClick();
		a.findViewById(R.id.find_pay_password_next_btn_tv).performClick();
		// The reset step shows only after the server accepts the code.
		await("reset step", () -> a.findViewById(R.id.find_pay_password_reset_layout).isShown());
		// a confirmation that differs is refused with the screen's own message, and nothing is sent
		type(a, R.id.find_pay_password_edit_password, "pay333");
		type(a, R.id.find_pay_password_edit_confirm_password, "pay334");
		nextClick();
		a.findViewById(R.id.find_pay_password_done_btn_tv).performClick();
		assertEquals(app.getString(R.string.find_password_edit_password_error_match),
				((EditText) a.findViewById(R.id.find_pay_password_edit_confirm_password)).getError().toString());

		type(a, R.id.find_pay_password_edit_confirm_password, "pay333");
		nextClick();
		a.findViewById(R.id.find_pay_password_done_btn_tv).performClick();
		await("reset", a::isFinishing);
		// The server stores the pay password hashed with the user's salt, so the expected value is
		// hashed the same way.
		assertEquals(ServerData.hashPassword(u.getString("salt"), "pay333"), u.getString("paypassword"));
	}

	@Test
	public void logoutOnTheAccountPageVoidsTheToken() throws Exception {
		JSONObject u = loginAs("player1");
		// Kept to check afterwards that the server no longer accepts it.
		String token = GameBoxApplication.getToken();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class,
				new Intent(app, AccountActivity.class).putExtra("regioncode", "0")).setup().get();
		nextClick();
		a.findViewById(R.id.btn_account_exit).performClick();
		await("logged out", a::isFinishing);
		// Logging out empties the app's token and drops its account.
		assertEquals("", GameBoxApplication.getToken());
		assertNull(GameBoxApplication.getUserAccount());
		// The old token no longer resolves to a user on the server.
		assertNull(server.getData().userByToken(token));
		// tokenOf still yields a token that resolves, so only the session was voided, not the
		// user.
		assertNotNull(server.getData().userByToken(server.getData().tokenOf(u)));
	}

	@Test
	public void registerSuccessOffersBindingThePhone() throws Exception {
		loginAs("player2");
		RegisterSuccessActivity a = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
		nextClick();
		a.findViewById(R.id.register_success_binding_now).performClick();
		// Binding now opens the bind screen and closes the register-success screen behind it.
		next(a, BindingPhoneActivity.class);
		assertTrue(a.isFinishing());
	}
}
