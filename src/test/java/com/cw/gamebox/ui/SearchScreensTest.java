package com.cw.gamebox.ui;

import static org.junit.Assert.assertEquals;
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

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.mibetia.common.utility.ServerHost;

/** Both search screens: the main screen's (games, gift packs, strategies) and the newer one with result tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class SearchScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = new GameBoxServer();
		System.setProperty(ServerHost.PROPERTY, server.start(0));
		GameBoxApplication.setChannel(server.getData().settings().getString("encryptkey"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Field last = ClickGuard.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, Long.MIN_VALUE / 2);
	}

	@After
	public void tearDown() {
		Glide.tearDown();
		GameBoxApplication.getInstance().setLocationProvince(null);
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	private static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void search(Activity activity, String words) {
		((EditText) activity.findViewById(R.id.edit_search)).setText(words);
		click(activity.findViewById(R.id.btn_search_id));
	}

	@Test
	public void searchGameFindsAGameByPartOfItsName() throws Exception {
		final SearchGameActivity activity = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		search(activity, "消消");
		await("game found", () -> shows(activity.getWindow().getDecorView(), "开心消消乐园"));
		assertTrue(!shows(activity.getWindow().getDecorView(), "三国群英传"));
	}

	/** An empty box is not searched as such: the default keyword (the box's hint) is searched instead. */
	@Test
	public void emptyBoxSearchesTheDefaultKeyword() throws Exception {
		GameBoxApplication.getInstance().setLocationProvince("三国");
		final SearchGameActivity activity = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		search(activity, "");
		await("default keyword searched", () -> shows(activity.getWindow().getDecorView(), "三国群英传"));
		assertEquals("三国", ((EditText) activity.findViewById(R.id.edit_search)).getText().toString());
	}

	@Test
	public void newSearchShowsTheGameInItsFirstTab() throws Exception {
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(activity, "赛车");
		await("game tab result", () -> shows(activity.getWindow().getDecorView(), "极速赛车"));
	}

	/** The gift pack tab lists the packs of each game the answer groups them under. */
	@Test
	public void newSearchListsTheGiftPacksInItsGiftPackTab() throws Exception {
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(activity, "三国");
		activity.findViewById(R.id.search_tab_giftpack).performClick();
		await("gift pack tab result", () -> shows(activity.getWindow().getDecorView(), "三国群英传至尊礼包"));
	}
}
