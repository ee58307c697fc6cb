/*
 * Drives the VIP screens against the test server with player1 logged in. The tests check that the
 * privilege overview shows one row per member level in the server data, and that tapping a
 * privilege opens the centre on it with readable names on its strip. They also check that the
 * member centre's refresh spinner stops, and that the week/month card shop lists its cards. Two
 * shop tests change the server first: one holds back the card reply until the shop is gone, and
 * one gives a card no options. The shop loads its cards 200 ms after showing, so those tests move
 * the main looper 300 ms ahead before waiting.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.server.ApiHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VIP: the privilege overview shows the server's member levels (/vip/privilegeinfo) and opens the
 * privilege centre on the tapped privilege, whose name reads on the strip; the week/month card shop
 * lists the cards on sale (/ticket/weekmonthcards).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class VipScreensTest {

	private GameBoxServer server;
	/**
	 * The application context, used to build the activity intents.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		login(server, "player1");
		// The username is also stored in AppPrefs, where these screens read it.
		AppPrefs.setUsername(app, "player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void privilegeOverviewShowsTheServersLevels() throws Exception {
		VipPrivilegeActivity a = Robolectric.buildActivity(VipPrivilegeActivity.class,
				new Intent(app, VipPrivilegeActivity.class)).setup().get();
		final LinearLayout levels = (LinearLayout) a.findViewById(R.id.vip_level_layout);
		await("levels shown", () -> levels.getChildCount() > 0);
		// One child view per "viplevels" entry in the server data.
		assertEquals(server.getData().list("viplevels").size(), levels.getChildCount());
	}

	@Test
	public void privilegeCentreOpensOnTheTappedPrivilegeWithItsNameReadable() throws Exception {
		VipPrivilegeActivity a = Robolectric.buildActivity(VipPrivilegeActivity.class,
				new Intent(app, VipPrivilegeActivity.class)).setup().get();
		// findViewById returns the first privilege name, so the waits and the click below act on
		// the first privilege.
		await("privileges shown", () -> a.findViewById(R.id.item_privilege_name) != null);
		TextView name = (TextView) a.findViewById(R.id.item_privilege_name);
		assertEquals("专属礼包", name.getText().toString());
		// The click goes to the name's parent, the whole privilege cell.
		click((View) name.getParent());
		VipPrivilegeCenterActivity centre = Robolectric.buildActivity(VipPrivilegeCenterActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("专属礼包", ((TextView) centre.findViewById(R.id.txt_privilege_info_title)).getText().toString());
		// the selected name (white) and the others (grey) on the strip's background
		LinearLayout strip = (LinearLayout) centre.findViewById(R.id.vip_privilege_layout);
		// The strip's container paints its background with a plain ColorDrawable, so its colour
		// can be read directly.
		int background = ((ColorDrawable) centre.findViewById(R.id.vip_privilege_layout_cont).getBackground()).getColor();
		for (int i = 0; i < 2; i++) {
			TextView title = (TextView) strip.getChildAt(i).findViewById(R.id.item_privilege_title);
			// Both the selected title and an unselected one must reach a contrast ratio of at
			// least 4.5 to 1 against that background.
			assertTrue(title.getText() + " unreadable", ColorUtils.calculateContrast(title.getCurrentTextColor(), background) >= 4.5);
		}
	}

	@Test
	public void memberCentreStopsSpinningOnceItsModulesLoad() throws Exception {
		VipCenterActivity a = Robolectric.buildActivity(VipCenterActivity.class,
				new Intent(app, VipCenterActivity.class)).setup().get();
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_layout);
		// Passes once the refresh layout stops refreshing after the modules have loaded.
		await("spinner stopped", () -> !refresh.isRefreshing());
	}

	@Test
	public void weekMonthShopListsTheCards() throws Exception {
		final WeekMonthCardTabActivity a = Robolectric.buildActivity(WeekMonthCardTabActivity.class,
				new Intent(app, WeekMonthCardTabActivity.class)).setup().get();
		// the shop loads 200 ms after the tab shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await("cards shown", () -> {
			// The second card's title is checked, so both cards have been bound before the
			// assertions.
			TextView second = (TextView) a.findViewById(R.id.item_week_month_card_title_2);
			return second != null && second.getText().length() > 0;
		});
		assertEquals("周卡", ((TextView) a.findViewById(R.id.item_week_month_card_title_1)).getText().toString());
		assertEquals("月卡", ((TextView) a.findViewById(R.id.item_week_month_card_title_2)).getText().toString());
		// the first card's first option is chosen
		assertEquals("1", ((TextView) a.findViewById(R.id.btn_choose_quantity)).getText().toString());
	}

	/** Leaving the shop before its cards arrive is no crash when they come. */
	@Test
	public void shopLeftBeforeItsCardsArrive() throws Exception {
		// The latch holds the card reply until the shop has been destroyed, and answered records
		// that the reply was written.
		final CountDownLatch left = new CountDownLatch(1);
		final AtomicBoolean answered = new AtomicBoolean();
		// An ApiHandler over the same server data, so the held reply has the usual content once it
		// is released.
		final ApiHandler api = new ApiHandler(server.getData());
		server.register("/ticket/weekmonthcards", exchange -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				// An interrupted wait ends the request with an IOException instead of answering.
				throw new IOException(e);
			}
			api.handle(exchange);
			answered.set(true);
		});
		ActivityController<WeekMonthCardTabActivity> shop = Robolectric.buildActivity(
				WeekMonthCardTabActivity.class, new Intent(app, WeekMonthCardTabActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Back and then pause, stop and destroy end the shop while its card request is still
		// blocked.
		shop.get().onBackPressed();
		shop.pause().stop().destroy();
		left.countDown();
		await("cards answered", () -> answered.get());
		// About 400 ms of sleeping and idling let the late reply's callback reach the destroyed
		// shop on the main looper; the test passes if none of it throws.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A card with no options, chosen after another card, is not bought with that card's option. */
	@Test
	public void cardWithoutOptionsIsNotBoughtWithTheLastCardsOption() throws Exception {
		// Gives the second month card an empty options array before the shop loads.
		server.getData().object("monthcards").getJSONArray("cards").getJSONObject(1).put("options", new JSONArray());
		final WeekMonthCardTabActivity a = Robolectric.buildActivity(WeekMonthCardTabActivity.class,
				new Intent(app, WeekMonthCardTabActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await("cards shown", () -> a.findViewById(R.id.item_week_month_card_title_2) != null
				&& ((TextView) a.findViewById(R.id.item_week_month_card_title_2)).getText().length() > 0);
		// Selects the second card after the first, whose first option was chosen on load, then
		// presses buy.
		click(a.findViewById(R.id.item_week_month_card_layout_2));
		click(a.findViewById(R.id.item_buy_btn));
		// The purchase is refused with this toast, so the first card's option is not used.
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
	}
}
