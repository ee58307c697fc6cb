/*
 * Checks the fragment-based list screens and the package cleaner against a GameBoxServer started
 * for each test. Most tests build an activity with regioncode "0" and then poll with this class's
 * own await, which moves the shadow SystemClock forward 50 ms on every try so delayed list loads
 * come due. While polling, they scan the activity's fragments for a ListView that already has
 * rows. Rows are read as adapter items when game ids matter (appIds collects GameInfo2 ids) or as
 * visible child views when button labels matter. installSanguo keeps the shadow package manager
 * and the server's game reports in step, and setUp clears the static installed-game state of
 * MyGameListInstalledFragment.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.Screens;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.download.manager.open.DownloadTask;
import com.cw.gamebox.model.NewGameBean;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.fragment.MyGameListInstalledFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The game list screens: tag and rank tabs, my games, updates, new servers, and the installation-package cleaner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GameListScreensTest {

	/**
	 * A fresh server for each test, started in setUp and stopped in tearDown.
	 */
	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// The installed-games state is static and would carry an earlier test's games into the
		// my-games and update checks.
		MyGameListInstalledFragment.clearInstalledGames();
	}

	/** Installs sanguo (game 101, server version code 120) at this version code, as the device reported it to the server. */
	private void installSanguo(int versionCode) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.sanguo.cw";
		info.versionCode = versionCode;
		info.versionName = "1.0.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// Adds a gamereports entry that names only the package; the version code lives in the
		// shadow package manager.
		server.getData().add("gamereports", new JSONObject().put("games",
				new JSONArray().put(new JSONObject().put("packagename", info.packageName))));
	}

	/** The game ids a list shows. */
	private static List<Integer> appIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items of other types are skipped, so only game rows give ids.
			if (item instanceof GameInfo2) {
				ids.add(((GameInfo2) item).getAppId());
			}
		}
		return ids;
	}

	/** A tag list (opened as the web pages open it) shows the server's games of that tag (type 1: games 101, 102, 105). */
	@Test
	public void tagListShowsServerGames() throws Exception {
		// Tag 1 is the tag whose games are expected below; TopbarTitle and regioncode are the
		// extras passed on opening.
		final GameListTabActivity screen = Robolectric.buildActivity(GameListTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameListTabActivity.class)
						.putExtra("GameTagCheckedKey", 1).putExtra("TopbarTitle", "角色扮演").putExtra("regioncode", "0"))
				.setup().get();
		final List<ListView> lists = new ArrayList<ListView>();
		// Polls every fragment because the tab pages are created by the activity and any of them
		// may hold the loaded list; a page counts only once it has game rows.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
					View list = f.getView() == null ? null : f.getView().findViewById(R.id.result_list);
					if (list != null && !appIds((ListView) list).isEmpty()) {
						lists.add((ListView) list);
					}
				}
				return !lists.isEmpty();
			}
		});
		// lists.get(0) is the first fragment found with rows, and its ids must come in the
		// server's order for tag 1.
		assertEquals(java.util.Arrays.asList(101, 102, 105), appIds(lists.get(0)));
	}

	/** In a tag list a released game offers its download and the game player1 reserved (105) shows it is reserved. */
	@Test
	public void tagListButtonsShowDownloadAndReserved() throws Exception {
		// Sets player1's token so the server answers with that user's reserves, which decide game
		// 105's label.
		GameBoxApplication.setToken(server.getData().tokenOf(server.getData().find("users", "username", "player1")));
		final GameListTabActivity screen = Robolectric.buildActivity(GameListTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameListTabActivity.class)
						.putExtra("GameTagCheckedKey", 1).putExtra("regioncode", "0")).setup().get();
		final java.util.Map<String, String> buttons = new java.util.HashMap<String, String>();
		// Reads the label of each visible row, keyed by game name; the wait ends once the 星际远征 row
		// has been seen, and a later row with the same name overwrites an earlier one.
		await(() -> {
			for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
				ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.result_list);
				for (int i = 0; list != null && i < list.getChildCount(); i++) {
					TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_name);
					if (name != null) {
						buttons.put(name.getText().toString(), ((TextView) list.getChildAt(i).findViewById(R.id.item_btn)).getText().toString());
					}
				}
			}
			return buttons.containsKey("星际远征");
		});
		assertEquals("下载", buttons.get("三国群英传"));
		assertEquals("已预约", buttons.get("星际远征"));
	}

	/** In the new games' rank list, tapping 预约 on a game not out yet (105) reserves it and the row says 已预约; nothing downloads. */
	@Test
	public void reserveButtonReservesWithoutDownloading() throws Exception {
		// Empties player1's reserves so 105 starts unreserved; this same object is read after the
		// tap to see what the server stored.
		JSONObject user = server.getData().find("users", "username", "player1").put("reserves", new JSONArray());
		GameBoxApplication.setToken(server.getData().tokenOf(user));
		GameBoxApplication.setUserAccount(new UserAccount(user));
		final GameRankListTabActivity screen = Robolectric.buildActivity(GameRankListTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameRankListTabActivity.class)
						.putExtra("GameTagCheckedKey", 2).putExtra("regioncode", "0")).setup().get();
		// A one-element array lets the lambda hand the found button out.
		final TextView[] button = new TextView[1];
		await(() -> {
			for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
				ListView list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.result_list);
				for (int i = 0; list != null && i < list.getChildCount(); i++) {
					TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_name);
					if (name != null && name.getText().toString().equals("星际远征")) {
						button[0] = (TextView) list.getChildAt(i).findViewById(R.id.item_btn);
					}
				}
			}
			return button[0] != null;
		});
		assertEquals("预约", button[0].getText().toString());
		// Drains every service started so far, so the null check at the end only sees a start
		// caused by the tap.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		button[0].performClick();
		await(() -> "已预约".equals(button[0].getText().toString()));
		// The server stored 105 as the first reserve, so the tap went through as a reserve
		// request.
		assertEquals(105, user.getJSONArray("reserves").getLong(0));
		// No service start means the tap did not begin a download.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/** The reserve list is asked again when its screen comes back: a game player2 reserved meanwhile (105) shows. */
	@Test
	public void reserveListShowsAGameReservedWhileAway() throws Exception {
		// Screens.login returns the user's server record, which the test then changes directly.
		JSONObject user = Screens.login(server, "player2");
		org.robolectric.android.controller.ActivityController<ReserveGameListActivity> controller = Robolectric.buildActivity(
				ReserveGameListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReserveGameListActivity.class)
						.putExtra("regioncode", "0")).setup();
		// Waits for the activity's static loading flag to drop before reading the first content.
		await(() -> !ReserveGameListActivity.loading);
		final View shown = controller.get().getWindow().getDecorView();
		assertFalse(Screens.shows(shown, "星际远征"));

		// Adds 105 only to the server's record; the screen can learn of it only by asking again.
		user.getJSONArray("reserves").put(105);
		// Takes the activity through a full leave-and-return cycle; shown is the same decor view,
		// so the wait sees the reloaded content.
		controller.pause().stop().restart().start().resume();
		await(() -> Screens.shows(shown, "星际远征"));
	}

	/** My games lists the installed game the device reported, and no other. */
	@Test
	public void myGamesListsInstalledGame() throws Exception {
		// 120 matches the server's version code, so the game is installed and up to date.
		installSanguo(120);
		final MyGameListTabActivity screen = Robolectric.buildActivity(MyGameListTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGameListTabActivity.class).putExtra("regioncode", "0"))
				.setup().get();
		final List<ListView> lists = new ArrayList<ListView>();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
					// Only the installed-games fragment is searched, and its list id is game_list
					// rather than result_list.
					View list = f instanceof MyGameListInstalledFragment && f.getView() != null
							? f.getView().findViewById(R.id.game_list) : null;
					if (list != null && !appIds((ListView) list).isEmpty()) {
						lists.add((ListView) list);
					}
				}
				return !lists.isEmpty();
			}
		});
		// Game 101 is the only game in the list.
		assertEquals(java.util.Arrays.asList(101), appIds(lists.get(0)));
	}

	/** A game installed at an older version than the server's is in the update list; the list closes when nothing is left. */
	@Test
	public void updateListShowsOlderInstalledGame() throws Exception {
		// Version code 100 is below the server's 120, which makes the game an update candidate.
		installSanguo(100);
		// Requests the installed list through the fragment's static call, with no screen; the wait
		// below ends once installedGamesBackup holds a result, before the update screen is built.
		MyGameListInstalledFragment.requestGameList("0");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MyGameListInstalledFragment.installedGamesBackup.isEmpty();
			}
		});
		// The update screen uses the clear_game_pack_list id, and its rows are DownloadTask items.
		UpdateGameListActivity screen = Robolectric.buildActivity(UpdateGameListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.clear_game_pack_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("三国群英传", ((DownloadTask) list.getAdapter().getItem(0)).getName());
		assertFalse(screen.isFinishing());

		// Reinstalling at 120 leaves nothing to update, so a new update screen is already
		// finishing after setup.
		installSanguo(120);
		assertTrue(Robolectric.buildActivity(UpdateGameListActivity.class).setup().get().isFinishing());
	}

	/** The oldest generation's new games list shows the server's new servers, newest first, with the list title. */
	@Test
	public void newGameListShowsServerList() throws Exception {
		final NewGameListActivity screen = Robolectric.buildActivity(NewGameListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewGameListActivity.class).putExtra("regioncode", "0"))
				.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.newgame_list);
		// At least two rows are needed for the two row checks below.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		assertEquals("新游开服", ((TextView) screen.findViewById(R.id.topbar_title)).getText().toString());
		// Row 0 is read by its server name and row 1 by its game name, two different NewGameBean
		// fields.
		assertEquals("双线2服 青云", ((NewGameBean) list.getAdapter().getItem(0)).getServiceName());
		assertEquals("三国群英传", ((NewGameBean) list.getAdapter().getItem(1)).getAppName());
		// the footer under the items is blank, not "暂无数据"
		assertEquals("", ((TextView) screen.findViewById(R.id.recommend_title)).getText().toString());
	}

	/**
	 * Stops the server started in setUp.
	 */
	@After
	public void tearDown() {
		stopServer(server);
	}

	/** The shared wait, with the clock going on: the tab pages load their lists after a delay. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Passes an empty label to Screens.await; each poll moves the clock 50 ms before checking,
		// so work scheduled with a delay becomes due.
		Screens.await("", () -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return done.call();
		});
	}

	/** The first rank tab ("热门榜", id 1) lists its games as the server ranks them: most downloads first. */
	@Test
	public void rankListShowsServerOrder() throws Exception {
		// No GameTagCheckedKey is passed, so the screen opens on its first rank tab.
		final GameRankListTabActivity screen = Robolectric.buildActivity(GameRankListTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameRankListTabActivity.class)
						.putExtra("regioncode", "0")).setup().get();
		final List<ListView> lists = new ArrayList<ListView>();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Cleared on every poll so that lists holds only the current poll's matches.
				lists.clear();
				for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
					View list = f.getView() == null ? null : f.getView().findViewById(R.id.result_list);
					// Needs more than one row; non-game items count here and are filtered out when
					// ids are collected below.
					if (list != null && ((ListView) list).getAdapter().getCount() > 1) {
						lists.add((ListView) list);
					}
				}
				return !lists.isEmpty();
			}
		});
		ListView list = lists.get(0);
		// Keeps only GameInfo2 items, in adapter order, as appIds does.
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof GameInfo2) {
				shown.add(((GameInfo2) item).getAppId());
			}
		}
		// games 103 (30000 downloads) and 101 (12000) carry rank tag 1
		assertEquals(java.util.Arrays.asList(103, 101), shown);
	}

	/** A package picked and deleted leaves storage and the list; the empty notice shows. */
	@Test
	public void removingPackageDeletesFile() throws Exception {
		// The cleaner lists apk files found in this folder on external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "yiwan/download");
		// mkdirs returns false when the folder already exists, so isDirectory covers that case.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		File apk = new File(dir, "old_game.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[] {1, 2, 3});
		out.close();

		RemoveGamePackActivity screen = Robolectric.buildActivity(RemoveGamePackActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.clear_game_pack_list);
		assertEquals(1, list.getAdapter().getCount());
		// Runs pending main-looper work, then measures and lays out the list at 1080x1920 so that
		// getChildAt(0) returns a row view.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		// Picking the row makes the topbar complete button visible, and that button performs the
		// delete.
		list.performItemClick(list.getChildAt(0), 0, 0);
		View delete = screen.findViewById(R.id.btn_public_topbar_complete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();

		// The file is gone from storage, the adapter is empty and the empty view shows.
		assertFalse(apk.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_game_pack_list_empty).getVisibility());
	}
}
