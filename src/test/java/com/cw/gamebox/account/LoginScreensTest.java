/*
 * Runs the login, SMS-login and registration screens through Robolectric against a GameBoxServer
 * started per test and stopped after it. Each test types into the real fields and clicks the real
 * buttons. It then waits for server-driven results: a toast, the activity finishing, a started
 * activity, or a record in the server's data. Success is judged on both sides, by
 * GameBoxApplication's stored account and token and by the server's users. Some tests seed state
 * directly: saved accounts from two earlier logins, or a phone-registered user added to the server
 * data with its account JSON saved locally.
 */
package com.cw.gamebox.account;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.nextClick;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static com.cw.gamebox.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.activity.LoginBySMSActivity;
import com.cw.gamebox.account.activity.PhoneRegisterActivity;
import com.cw.gamebox.account.activity.RegisterActivity;
import com.cw.gamebox.account.activity.SettingRegisterPwdActivity;
import com.cw.gamebox.account.util.AccountHelper;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.dialog.TipsEditDialog;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.RegisterVerficationCodePopupActivity;
import com.cw.gamebox.ui.VipLevelUpPopupActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login by account and password and register by phone, as the app starts these screens, against the
 * stand-in server (users player1/secret123, player4/grow789 with a VIP level-up; SMS codes read from its outbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class LoginScreensTest {

	/**
	 * Replaced in each setUp, so users added here, such as namedplayer8, and the SMS codes sent
	 * are gone by the next test.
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

	/**
	 * Builds LoginActivity with the "regioncode" extra "0" and takes it through setup() to a
	 * resumed, visible screen.
	 */
	private LoginActivity startLogin() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("regioncode", "0")).setup().get();
	}

	@Test
	public void loginWithWrongThenRightPassword() throws Exception {
		final LoginActivity a = startLogin();
		type(a, R.id.login_edit_username, "player1");
		type(a, R.id.login_edit_password, "wrong-one");
		nextClick();
		a.findViewById(R.id.login_btn_login).performClick();
		// The refusal text is the server's own message, shown as a toast, and it arrives
		// asynchronously, hence the await.
		await("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused login stores no account at all.
		assertNull(GameBoxApplication.getUserAccount());

		type(a, R.id.login_edit_password, "secret123");
		nextClick();
		a.findViewById(R.id.login_btn_login).performClick();
		await("logged in", a::isFinishing);
		assertNotNull(GameBoxApplication.getUserAccount());
		assertEquals("player1", GameBoxApplication.getUserAccount().getUserName());
		// The stored token must equal the one the server derives for player1's record, not just be
		// non-null.
		assertEquals(server.getData().tokenOf(server.getData().find("users", "username", "player1")),
				GameBoxApplication.getToken());
		// the users player1 follows (player2) are known once signed in
		await("followed users", () -> FollowManager.followedUserIds.contains(1002));
	}

	/** A sign-in that brings a VIP level-up (player4) shows its popup over the main screen. */
	@Test
	public void loginWithAPendingLevelUpShowsItsPopup() throws Exception {
		// MainActivity is created first so the level-up popup has the main screen under it, and it
		// is destroyed at the end to close its lifecycle.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final LoginActivity a = startLogin();
		type(a, R.id.login_edit_username, "player4");
		type(a, R.id.login_edit_password, "grow789");
		nextClick();
		a.findViewById(R.id.login_btn_login).performClick();
		await("logged in", a::isFinishing);
		// Consumes the started intent so it can be used to build the popup activity itself.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(VipLevelUpPopupActivity.class.getName(), started.getComponent().getClassName());
		// the level image is shown at its own aspect (240x400)
		final View image = Robolectric.buildActivity(VipLevelUpPopupActivity.class, started).setup().get()
				.findViewById(R.id.level_up_img);
		// An aspect of 240x400 means width times 5 equals height times 3. For example, a width of
		// 240 and a height of 400 give 1200 on both sides.
		await("level image not shown", () -> image.getHeight() * 3 == image.getWidth() * 5);
		main.pause().stop().destroy();
	}

	@Test
	public void loginRefusesAnEmptyPassword() throws Exception {
		final LoginActivity a = startLogin();
		type(a, R.id.login_edit_username, "player1");
		nextClick();
		a.findViewById(R.id.login_btn_login).performClick();
		// The empty password is caught on the screen: the field's own hint becomes its error
		// immediately, with no await, and the activity stays open.
		assertEquals(app.getString(R.string.login_edit_hint_password),
				((EditText) a.findViewById(R.id.login_edit_password)).getError().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerByPhoneWithTheSmsCodeReachesSetPassword() throws Exception {
		final PhoneRegisterActivity a = Robolectric.buildActivity(PhoneRegisterActivity.class,
				new Intent(app, PhoneRegisterActivity.class).putExtra("regioncode", "0")).setup().get();
		// 《用户协议》 opens the agreement page
		a.findViewById(R.id.btn_register_agreement).performClick();
		// The agreement link starts an activity whose "weburlkey" extra is the agreement URL taken
		// from AppPrefs.
		assertEquals(AppPrefs.getUserProUrl(app), shadowOf(a).getNextStartedActivity().getStringExtra("weburlkey"));
		type(a, R.id.phone_register_edit_username, "13900000007");
		nextClick();
		a.findViewById(R.id.phone_register_get_verification_code).performClick();
		await("sms code", () -> ApiHandler.lastSmsCode(server.getData(), "13900000007") != null);
		type(a, R.id.phone_register_verification_code, ApiHandler.lastSmsCode(server.getData(), "13900000007"));
		nextClick();
		a.findViewById(R.id.phone_regist_btn).performClick();
		// the server wants the image code first (101): the popup shows it and the register is sent again with it
		await("image-code popup", () -> shadowOf(a).peekNextStartedActivity() != null);
		final RegisterVerficationCodePopupActivity popup = Robolectric.buildActivity(
				RegisterVerficationCodePopupActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Waits for exactly one image code on the server, the one the popup requested, and types
		// it in.
		await("image code", () -> server.getData().list("imagecodes").size() == 1);
		type(popup, R.id.popup_edit, server.getData().list("imagecodes").get(0).getString("code"));
		popup.findViewById(R.id.popup_btn_submit).performClick();
		// After the image code is accepted the registration is completed: the screen finishes,
		// opens SettingRegisterPwdActivity, and the server now holds a user with this phone.
		await("set-password step", a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingRegisterPwdActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(server.getData().find("users", "phone", "13900000007"));
	}

	@Test
	public void smsLoginRefusesAWrongCodeThenLogsIn() throws Exception {
		final LoginBySMSActivity a = Robolectric.buildActivity(LoginBySMSActivity.class,
				new Intent(app, LoginBySMSActivity.class).putExtra("regioncode", "0")).setup().get();
		nextClick();
		a.findViewById(R.id.login_sms_login_btn).performClick();
		// An empty phone is refused with the phone hint as the field's error before any code is
		// requested.
		assertEquals(app.getString(R.string.register_edit_hint_input_phone),
				((EditText) a.findViewById(R.id.login_sms_edit_username)).getError().toString());

		type(a, R.id.login_sms_edit_username, "13800000001");
		nextClick();
		a.findViewById(R.id.login_sms_get_verification_code).performClick();
		await("sms code", () -> ApiHandler.lastSmsCode(server.getData(), "13800000001") != null);
		String code = ApiHandler.lastSmsCode(server.getData(), "13800000001");
		// Types a code certain to be wrong: "111111" if the real code happens to be "000000",
		// otherwise "000000".
		type(a, R.id.login_sms_edit_verificationcode, code.equals("000000") ? "111111" : "000000");
		nextClick();
		a.findViewById(R.id.login_sms_login_btn).performClick();
		await("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong SMS code signs nobody in.
		assertNull(GameBoxApplication.getUserAccount());

		type(a, R.id.login_sms_edit_verificationcode, code);
		nextClick();
		a.findViewById(R.id.login_sms_login_btn).performClick();
		await("logged in", a::isFinishing);
		// Phone 13800000001 is player1's, so the SMS login signs in as player1 with that user's
		// server token.
		assertEquals("player1", GameBoxApplication.getUserAccount().getUserName());
		assertEquals(server.getData().tokenOf(server.getData().find("users", "username", "player1")),
				GameBoxApplication.getToken());
	}

	@Test
	public void savedAccountsAreListedPickedAndDeleted() throws Exception {
		// Signs in as player1 and then player2 so both end up in the saved accounts.
		// clearLoginInfo runs after each sign-in, and the list below still holds both names.
		for (String[] user : new String[][] { { "player1", "secret123" }, { "player2", "hello456" } }) {
			LoginActivity login = startLogin();
			type(login, R.id.login_edit_username, user[0]);
			type(login, R.id.login_edit_password, user[1]);
			nextClick();
			login.findViewById(R.id.login_btn_login).performClick();
			await("logged in", login::isFinishing);
			AccountHelper.clearLoginInfo(app);
		}
		// the list is built once the window has focus and the name field its width
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("regioncode", "0")).setup().windowFocusChanged(true).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_select).getVisibility());
		nextClick();
		a.findViewById(R.id.btn_select).performClick();
		// The account list lives in a popup window, taken as the latest one the shadow application
		// saw.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.option_list);
		// Item order is not asserted, so names are collected and looked up by index.
		java.util.List<Object> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i));
		}
		assertTrue(names.toString(), names.contains("player1") && names.contains("player2"));
		// Clicking an item's name fills both fields with that saved account's name and password.
		list.getAdapter().getView(names.indexOf("player1"), null, list).findViewById(R.id.account_item_name)
				.performClick();
		// Runs whatever the click posted to the main looper before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("player1", ((EditText) a.findViewById(R.id.login_edit_username)).getText().toString());
		assertEquals("secret123", ((EditText) a.findViewById(R.id.login_edit_password)).getText().toString());

		list.getAdapter().getView(names.indexOf("player2"), null, list).findViewById(R.id.account_item_delete)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting player2 shrinks the list by exactly one, and the loop checks that player2 is no
		// longer in it.
		assertEquals(names.size() - 1, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(!"player2".equals(list.getAdapter().getItem(i)));
		}
		// gone from the saved file too
		assertEquals(names.size() - 1, new com.cw.gamebox.common.AccountFileReader(app).readAccountInfo().length);
	}

	/** A registration by name signs the new account in before it offers binding a phone. */
	@Test
	public void registerByNameSignsIn() throws Exception {
		// RegisterActivity also gets the "regioncode" extra "0", and the account it creates is
		// checked by name and by its server token.
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("regioncode", "0")).setup().get();
		type(a, R.id.register_edit_username, "namedplayer8");
		type(a, R.id.register_edit_password, "pass8888");
		type(a, R.id.register_edit_confirm_password, "pass8888");
		nextClick();
		a.findViewById(R.id.login_btn_regist).performClick();
		await("registered", a::isFinishing);
		assertEquals("namedplayer8", GameBoxApplication.getUserAccount().getUserName());
		assertEquals(server.getData().tokenOf(server.getData().find("users", "username", "namedplayer8")),
				GameBoxApplication.getToken());
	}

	@Test
	public void setNameAndPasswordAfterAPhoneRegistration() throws Exception {
		// the account a phone registration leaves: named by its phone, without a password yet
		JSONObject u = new JSONObject().put("userid", 9007).put("username", "13900000007").put("salt", "5a")
				.put("password", "").put("phone", "13900000007");
		// Added straight into the server data, so the screen finds a user with this phone and no
		// password.
		server.getData().add("users", u);
		// Saving this account JSON with the user's server token makes the screen act as this
		// signed-in user.
		AccountHelper.saveAccountJson(app, new JSONObject().put("userid", 9007).put("username", "13900000007")
				.put("token", server.getData().tokenOf(u)).toString());
		SettingRegisterPwdActivity a = Robolectric.buildActivity(SettingRegisterPwdActivity.class,
				new Intent(app, SettingRegisterPwdActivity.class).putExtra("regioncode", "0")).setup().get();
		type(a, R.id.register_edit_password, "newpass77");
		nextClick();
		a.findViewById(R.id.activity_setting_login_open_btn_tv).performClick();
		// The name is still the all-digit phone, so setting a password is refused at once with a
		// toast.
		assertEquals("账号不能为纯数字", ShadowToast.getTextOfLatestToast());

		nextClick();
		a.findViewById(R.id.phone_register_edit_username_btn).performClick();
		// The rename button opens a TipsEditDialog, taken as the latest dialog shown.
		TipsEditDialog edit = (TipsEditDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_content)).setText("phoneuser7");
		nextClick();
		edit.findViewById(R.id.btn_dialog_positive).performClick();
		// Confirming the new name closes the dialog.
		assertTrue(!edit.isShowing());
		nextClick();
		a.findViewById(R.id.activity_setting_login_open_btn_tv).performClick();
		await("set", a::isFinishing);
		// Both the new name and the new password reach the server, and the signed-in account takes
		// the new name.
		assertNotNull(server.getData().checkLogin("phoneuser7", "newpass77"));
		assertEquals("phoneuser7", GameBoxApplication.getUserAccount().getUserName());
	}
}
