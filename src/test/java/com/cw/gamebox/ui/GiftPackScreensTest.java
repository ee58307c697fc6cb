/*
 * Exercises the gift pack claim flow against the local server. claimOnInfo builds a detail screen
 * from a GiftPack extra and presses its receive button. popupOf takes the activity that the detail
 * screen started and builds it. Each test then checks the popup title or content, or a toast, for
 * one seeded pack id, because the pack id selects the server's answer. Claims persist in the
 * server's data within a test, so a second claim of the same pack is refused. Every press has to
 * come after the screen's 500 ms tap guard.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.server.GameBoxServer;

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
 * Gift packs of the running generation: the detail screen claims (110009) and the popup shows
 * each status the server answers (code, captcha 110024, points, bind phone, download, version,
 * exchange code); my gift packs (210003) list the claimed ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GiftPackScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// player1 is signed in by default; the tests that need another account call login again
		// before they build any screen.
		login(server, "player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/** The detail screen as a list hands it a pack; its receive button pressed (after the tap guard). */
	private GiftPackInfoActivity claimOnInfo(long packId) throws Exception {
		// The pack is built locally, the way a list hands it to the detail screen; only giftpackid
		// decides which answer the server gives to the claim.
		GiftPack pack = new GiftPack(new JSONObject().put("giftpackid", packId).put("packname", "礼包" + packId)
				.put("gettype", 0).put("totalnums", 3).put("expnums", 3));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GiftPackInfoActivity.class)
				.putExtra("GiftPackinfokey", pack);
		// the screen's tap guard lets one tap through each 500 ms
		Thread.sleep(600);
		// setup() runs the full create/start/resume cycle, so the button is laid out and clickable
		// at once.
		GiftPackInfoActivity info = Robolectric.buildActivity(GiftPackInfoActivity.class, start).setup().get();
		// performClick runs the handler synchronously, but the claim's answer arrives later;
		// callers therefore wait for it through popupOf or through a toast.
		info.findViewById(R.id.item_btn).performClick();
		return info;
	}

	/** The popup the screen starts for the claim's answer. */
	private GiftPackReceivePopupActivity popupOf(final GiftPackInfoActivity info) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes the intent it returns, so reading it a second time would find nothing.
		await(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null);
		assertEquals(GiftPackReceivePopupActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(GiftPackReceivePopupActivity.class, next[0]).setup().get();
	}

	/**
	 * Reads the text of the view with the given id on any activity; an id that is not a TextView
	 * fails with a ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void claimShowsCodeCopiesItAndSecondClaimIsRefused() throws Exception {
		// a second detail screen of the same pack, open and loaded before the claim
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GiftPackInfoActivity.class)
				.putExtra("GiftPackinfokey", new GiftPack(new JSONObject().put("giftpackid", 9001)));
		// This second screen is built and finishes loading while pack 9001 is still unclaimed, so
		// its button still offers the claim later.
		final GiftPackInfoActivity other = Robolectric.buildActivity(GiftPackInfoActivity.class, start).setup().get();
		// requestStarted turning false marks this screen's load as finished.
		await(() -> !other.requestStarted);

		// This is the first claim of 9001 by player1, so the server answers with the pack's code.
		GiftPackInfoActivity info = claimOnInfo(9001);
		GiftPackReceivePopupActivity popup = popupOf(info);
		assertTrue(text(popup, R.id.popup_content).contains("礼包码: SG-NEW-0001"));
		assertEquals("复制礼包码", text(popup, R.id.popup_btn_submit));
		// the detail screen shows the code too
		assertTrue(text(info, R.id.giftpack_code_txt).contains("SG-NEW-0001"));

		popup.findViewById(R.id.popup_btn_submit).performClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SG-NEW-0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the code also closes the popup.
		assertTrue(popup.isFinishing());

		// the other screen still offers the pack: the server refuses the second claim
		Thread.sleep(600);
		other.findViewById(R.id.item_btn).performClick();
		await(() -> "礼包已经领取过".equals(ShadowToast.getTextOfLatestToast()));
		// A refused claim only shows a toast; no popup activity is started.
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void myGiftPacksListTheClaimedPack() throws Exception {
		// The claim is awaited through popupOf, so the list opens only after the server has stored
		// the claim.
		popupOf(claimOnInfo(9003));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GiftPackListActivity.class)
				.putExtra("ismygiftpack", true);
		GiftPackListActivity mine = Robolectric.buildActivity(GiftPackListActivity.class, start).setup().get();
		final ListView list = mine.findViewById(R.id.giftpack_list);
		// The adapter starts with a single item, so waiting for more than one means the claimed
		// packs have arrived.
		await(() -> list.getAdapter().getCount() > 1);
		assertEquals("我的礼包", text(mine, R.id.topbar_title));
		GiftPack first = (GiftPack) list.getAdapter().getItem(0);
		assertEquals(9003, first.getGiftPackId());
		// The expected code is the one stored under user 1001, player1, in the pack's claims map.
		// This shows that the list carries this claim's own code.
		assertEquals(server.getData().find("giftpacks", "giftpackid", "9003").getJSONObject("claims").getString("1001"),
				first.getPackCode());
	}

	/** The last image code 110024 gave out, once there are n. */
	private String imageCode(final int n) throws Exception {
		// The server appends each image code it hands out to imagecodes in order. imageCode(1) is
		// therefore the first image's code, and imageCode(2) is the code of the image fetched
		// after a refusal.
		await(() -> server.getData().list("imagecodes").size() >= n);
		return server.getData().list("imagecodes").get(n - 1).getString("code");
	}

	@Test
	public void captchaIsAskedThenTheTypedCodeClaims() throws Exception {
		final GiftPackReceivePopupActivity popup = popupOf(claimOnInfo(9011));
		assertEquals("验证码", text(popup, R.id.popup_title));
		String code = imageCode(1);
		final ImageView image = popup.findViewById(R.id.popup_validcode);
		await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

		((EditText) popup.findViewById(R.id.popup_edit)).setText("0000".equals(code) ? "1111" : "0000");
		popup.findViewById(R.id.popup_btn_submit).performClick();
		await(() -> text(popup, R.id.popup_content).startsWith("验证码错误"));

		// a refused code brings a new image
		((EditText) popup.findViewById(R.id.popup_edit)).setText(imageCode(2));
		popup.findViewById(R.id.popup_btn_submit).performClick();
		await(() -> text(popup, R.id.popup_content).contains("礼包码: XJ-YZ-0001"));
	}

	@Test
	public void emptyOrWrongExchangeCodeIsAskedAgain() throws Exception {
		final GiftPackReceivePopupActivity popup = popupOf(claimOnInfo(9016));
		assertEquals("兑换码", text(popup, R.id.popup_title));
		popup.findViewById(R.id.popup_btn_submit).performClick();
		// An empty submit is stopped on the device with the field's error, without waiting on the
		// server.
		assertEquals("请输入兑换码", ((EditText) popup.findViewById(R.id.popup_edit)).getError().toString());

		((EditText) popup.findViewById(R.id.popup_edit)).setText("XJ2024");
		// Once a code is typed, the same button sends the claim again with that code.
		popup.findViewById(R.id.popup_btn_submit).performClick();
		await(() -> text(popup, R.id.popup_content).contains("礼包码: XJ-DH-0001"));
	}

	@Test
	public void pointsAreConfirmedThenSpent() throws Exception {
		final GiftPackReceivePopupActivity popup = popupOf(claimOnInfo(9012));
		assertEquals("消耗积分确认", text(popup, R.id.popup_title));
		// player1 starts with 300 points; this claim costs 100, so 200 remain after it.
		assertEquals(300, server.getData().find("users", "username", "player1").getInt("score"));
		popup.findViewById(R.id.popup_btn_submit).performClick();
		await(() -> text(popup, R.id.popup_content).contains("礼包码: XJ-JF-0001"));
		assertEquals(200, server.getData().find("users", "username", "player1").getInt("score"));
	}

	@Test
	public void unboundPhoneOpensBinding() throws Exception {
		// player2's record has no phone, so the claim answers with the bind-phone popup.
		login(server, "player2");
		GiftPackReceivePopupActivity popup = popupOf(claimOnInfo(9013));
		assertEquals("绑定手机", text(popup, R.id.popup_title));
		// The popup's button leads straight to the phone binding screen.
		popup.findViewById(R.id.popup_btn_submit).performClick();
		assertEquals(com.cw.gamebox.account.activity.BindingPhoneActivity.class.getName(),
				shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gameNotDownloadedAndAppTooOldAreShown() throws Exception {
		// Each claim builds its own detail screen and popup, so the two pack ids are checked
		// independently in one test.
		assertEquals("下载游戏", text(popupOf(claimOnInfo(9014)), R.id.popup_title));
		assertEquals("版本升级", text(popupOf(claimOnInfo(9015)), R.id.popup_title));
	}

	@Test
	public void lockedAccountOnlyToasts() throws Exception {
		login(server, "player3");
		// player3's account is locked, so the claim ends in a toast.
		final GiftPackInfoActivity info = claimOnInfo(9004);
		await(() -> "对不起，您的帐号被锁定".equals(ShadowToast.getTextOfLatestToast()));
		// No popup is started for a locked account.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
