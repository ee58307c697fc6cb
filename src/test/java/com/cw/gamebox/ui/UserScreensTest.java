/*
 * Drives the profile screen and the screens it opens, with player1 logged in on the test server:
 * nickname and gender dialogs, portrait pick, crop and upload, real-name submission, WeChat
 * binding when the WeChat app is absent, and calls from the server's bridge page in the web
 * screen. Each screen is built from the intent the previous one recorded, so extras reach it as in
 * the app. Results are checked in up to three places: the account JSON the server holds (user),
 * the text on screen, and GameBoxApplication's account. tearDown clears WechatManager.api, which
 * the binding test sets, before stopping the server.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.EWJavascriptClient;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.wxapi.WechatManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.mibetia.common.utility.ServerHost;

/**
 * The profile edit, real-name, WeChat binding screens and the web page bridge, each opened the way
 * the app opens it, against the stand-in server with player1 logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class UserScreensTest {

	private GameBoxServer server;
	/**
	 * The account JSON that login returns; the waits below poll it until the screens' requests
	 * have changed it.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		user = login(server, "player1");
		GameBoxApplication.setLoginName("player1");
	}

	@After
	public void tearDown() {
		// api is static and set by bindWechatWithoutTheAppSaysSo, so clearing it keeps that
		// interface out of later tests.
		WechatManager.api = null;
		stopServer(server);
	}

	/** The profile screen as the homepage's edit button opens it. */
	private UserInfoActivity openProfile() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("regioncode", "0");
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
	}

	/**
	 * Unlike a null-checking helper, this throws if the view is missing, so the await lambdas
	 * below assume the view already exists.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameIsSavedAndAnEmptyOneRefused() throws Exception {
		final UserInfoActivity profile = openProfile();
		assertEquals("玩家一号", text(profile, R.id.item_nickname));
		click(profile.findViewById(R.id.item_nickname_layout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.dialog_content);

		// An empty nickname is refused inside the dialog: it stays open and the input shows the
		// minimum-length tip, so no request is sent.
		input.setText("");
		click(dialog.findViewById(R.id.btn_dialog_positive));
		assertTrue(dialog.isShowing());
		assertEquals(profile.getString(R.string.tips_set_nickname_min), input.getError().toString());

		input.setText("三国老将");
		click(dialog.findViewById(R.id.btn_dialog_positive));
		// A valid name closes the dialog at once, while saving continues in the background; the
		// waits follow the value to the server, the screen and the app account in turn.
		assertFalse(dialog.isShowing());
		await("nickname not saved", () -> "三国老将".equals(user.optString("nickname")));
		await("nickname not shown", () -> "三国老将".equals(text(profile, R.id.item_nickname)));
		assertEquals("三国老将", GameBoxApplication.getUserAccount().getNickname());
	}

	@Test
	public void genderChoiceIsSaved() throws Exception {
		final UserInfoActivity profile = openProfile();
		assertEquals("男", text(profile, R.id.item_gender));
		click(profile.findViewById(R.id.item_gender_layout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_gender_female));
		// Choosing female is expected to be stored on the server as gender 2 and shown again as
		// "女".
		await("gender not saved", () -> user.optInt("gender") == 2);
		await("gender not shown", () -> "女".equals(text(profile, R.id.item_gender)));
	}

	/** With the device's real graphics, as the start command draws: its decodeFile reads the file's descriptor. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void portraitPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
		// Points the content provider defined in PostScreensTest at a real photo file, and
		// registers it under MediaStore's authority so the picker's gallery query is answered with
		// that one image.
		PostScreensTest.FakeMediaStore.path = PostScreensTest.photoFile("portrait.jpg").getAbsolutePath();
		Robolectric.setupContentProvider(PostScreensTest.FakeMediaStore.class, MediaStore.AUTHORITY);
		UserInfoActivity profile = openProfile();
		click(profile.findViewById(R.id.item_portrait_layout));
		SelectPhotoSingleActivity picker = Robolectric.buildActivity(SelectPhotoSingleActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		final ListView grid = picker.findViewById(R.id.select_photo_gridview);
		// Exactly one gallery entry, the photo registered above.
		await("gallery not listed", () -> grid.getAdapter().getCount() == 1);
		// the tapped photo is read from its file (BitmapFactory.decodeFile) for the crop screen
		click(((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).findViewById(R.id.media_image));
		// The crop screen's intent is read from the profile's shadow, not the picker's, because
		// that is where the next started activity is recorded.
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		click(crop.findViewById(R.id.btn_topbar_right_txt));
		// Passes once the server has exactly one upload and player1's iconurl equals that upload's
		// url.
		await("portrait not uploaded", () -> server.getData().array("uploads").length() == 1
				&& user.optString("iconurl").equals(server.getData().array("uploads").getJSONObject(0).optString("url")));
	}

	/** Turned sideways, the crop window is fitted to the screen's height and still gives the square. */
	@Test
	@Config(qualifiers = "land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void landscapeCropGivesTheSquare() {
		// A one-element array lets the lambda hand the cropped bitmap back to the test.
		final Bitmap[] cropped = new Bitmap[1];
		// The pending crop and its callback are set before the activity is built, so it is created
		// without an intent and uses this 600 x 400 bitmap.
		CropPhotoActivity.setPendingCrop(Bitmap.createBitmap(600, 400, Bitmap.Config.RGB_565), (bitmap, name) -> cropped[0] = bitmap);
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class).setup().get();
		click(crop.findViewById(R.id.btn_topbar_right_txt));
		// Even with a wide 600 x 400 source in landscape, the result is a 256 x 256 square.
		assertEquals(256, cropped[0].getWidth());
		assertEquals(256, cropped[0].getHeight());
	}

	@Test
	public void realNameIsSubmitted() throws Exception {
		UserInfoActivity profile = openProfile();
		click(profile.findViewById(R.id.item_certification_layout));
		Intent started = shadowOf(profile).getNextStartedActivity();
		final UserInfoSetPrivateActivity form = Robolectric.buildActivity(UserInfoSetPrivateActivity.class, started)
				.setup().get();
		// the form takes input once the saved (here: none) real-name info has loaded
		await("real-name info not loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) form.findViewById(R.id.user_info_name_value)).setText("张三");
		((EditText) form.findViewById(R.id.user_info_id_card_value)).setText("11010519491231002X");
		click(form.findViewById(R.id.set_private_btn_submit));
		// Waits for the server to store the real-name object, then checks the ID number was sent
		// unchanged.
		await("real name not saved", () -> user.optJSONObject("realname") != null);
		assertEquals("11010519491231002X", user.getJSONObject("realname").getString("idnumber"));
		await("form not closed", form::isFinishing);
		// State 1 on the app's account after a successful submission.
		assertEquals(1, GameBoxApplication.getUserAccount().getCertificationState());
	}

	@Test
	public void bindWechatWithoutTheAppSaysSo() throws Exception {
		UserInfoActivity profile = openProfile();
		click(profile.findViewById(R.id.item_bindwechat_layout));
		Intent started = shadowOf(profile).getNextStartedActivity();
		BindWechatActivity bind = Robolectric.buildActivity(BindWechatActivity.class, started).setup().get();
		// the WeChat interface as the share board registers it; there is no WeChat app on this device
		WechatManager.api = WXAPIFactory.createWXAPI(bind, "wx0000000000000000", true);
		// The bind button checks that WeChat is installed before anything else, so it only shows
		// the toast.
		click(bind.findViewById(R.id.bind_btn));
		assertEquals("请先安装微信客户端~", ShadowToast.getTextOfLatestToast());
		// No binding request is left in progress and the server has no WeChat data.
		assertFalse(WechatManager.isBindingAuth());
		assertNull(user.optJSONObject("wechat"));
	}

	/**
	 * The stand-in's bridge page in the web screen. Robolectric's WebView runs no JavaScript, so the
	 * page's calls are made here as the page makes them: EWItemClickListener.JS2And(type, json), on the
	 * bridge attached the way the home web tab attaches it.
	 */
	@Test
	public void bridgePageCallsReachTheApp() throws Exception {
		// The test server's base URL is read from the ServerHost.PROPERTY system property.
		String page = System.getProperty(ServerHost.PROPERTY) + "/web/bridge.html";
		try (InputStream in = new URL(page).openStream()) {
			// A Scanner with the "\\A" delimiter returns the whole stream as one token, so html is
			// the full page.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// Confirms that the served page calls the interface the way the calls below imitate.
			assertTrue(html.contains("EWItemClickListener.JS2And(type, JSON.stringify(param))"));
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		WebActivity.start(from, page, "0", null, 0, false);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		WebView view = web.findViewById(R.id.webview);
		// The web screen loaded exactly the URL passed to start.
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		EWJavascriptClient bridge = new EWJavascriptClient(web, view);
		// Registered under JAVASCRIPT_INTERFACE, as a page would reach it.
		view.addJavascriptInterface(bridge, EWJavascriptClient.JAVASCRIPT_INTERFACE);

		// getUserInfo returns its answer as a JSON string right away, which is parsed here.
		JSONObject info = new JSONObject(bridge.JS2And("getUserInfo", "{}"));
		assertEquals(1, info.getInt("isLogin"));
		assertEquals("玩家一号", info.getString("userNickName"));
		// The same answer is also sent back to the page as a javascript: URL load, which the web
		// screen posts to the main looper; idling runs it so the last loaded URL can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:And2JS('retFromGetUserInfo'"));

		bridge.JS2And("jumpToUserInfoActivity", "{\"curRegionCode\":\"0\"}");
		// jumpToUserInfoActivity starts the profile screen from the web screen.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		bridge.onDestroy();
	}
}
