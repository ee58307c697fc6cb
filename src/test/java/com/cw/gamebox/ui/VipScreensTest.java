package com.cw.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.AppPrefs;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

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

import java.time.Duration;

import cn.mibetia.common.utility.ServerHost;

/**
 * VIP: the privilege overview shows the server's member levels (/vip/privilegeinfo); the
 * week/month card shop lists the cards on sale (/ticket/weekmonthcards).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class VipScreensTest {

	private GameBoxServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = new GameBoxServer();
		System.setProperty(ServerHost.PROPERTY, server.start(0));
		GameBoxApplication.setChannel(server.getData().settings().getString("encryptkey"));
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		JSONObject user = server.getData().find("users", "username", "player1");
		GameBoxApplication.setToken(server.getData().tokenOf(user));
		GameBoxApplication.setUserAccount(new UserAccount(user));
		AppPrefs.setUsername(app, "player1");
	}

	@After
	public void tearDown() {
		GameBoxApplication.setToken("");
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	@Test
	public void privilegeOverviewShowsTheServersLevels() throws Exception {
		VipPrivilegeActivity a = Robolectric.buildActivity(VipPrivilegeActivity.class,
				new Intent(app, VipPrivilegeActivity.class)).setup().get();
		final LinearLayout levels = (LinearLayout) a.findViewById(R.id.vip_level_layout);
		VoucherScreensTest.await("levels shown", () -> levels.getChildCount() > 0);
		assertEquals(server.getData().list("viplevels").size(), levels.getChildCount());
	}

	@Test
	public void memberCentreStopsSpinningOnceItsModulesLoad() throws Exception {
		VipCenterActivity a = Robolectric.buildActivity(VipCenterActivity.class,
				new Intent(app, VipCenterActivity.class)).setup().get();
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_layout);
		VoucherScreensTest.await("spinner stopped", () -> !refresh.isRefreshing());
	}

	@Test
	public void weekMonthShopListsTheCards() throws Exception {
		final WeekMonthCardTabActivity a = Robolectric.buildActivity(WeekMonthCardTabActivity.class,
				new Intent(app, WeekMonthCardTabActivity.class)).setup().get();
		// the shop loads 200 ms after the tab shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		VoucherScreensTest.await("cards shown", () -> {
			TextView second = (TextView) a.findViewById(R.id.item_week_month_card_title_2);
			return second != null && second.getText().length() > 0;
		});
		assertEquals("周卡", ((TextView) a.findViewById(R.id.item_week_month_card_title_1)).getText().toString());
		assertEquals("月卡", ((TextView) a.findViewById(R.id.item_week_month_card_title_2)).getText().toString());
		// the first card's first option is chosen
		assertEquals("1", ((TextView) a.findViewById(R.id.btn_choose_quantity)).getText().toString());
	}
}
