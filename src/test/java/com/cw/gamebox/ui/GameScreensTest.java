/*
 * Exercises the game detail, game list, download manager and share flows against a GameBoxServer
 * started for each test. The download tests follow one pattern: tap a button, take the service
 * intent the app started from the shadow application, and check its Str_DownLoad_Types command
 * (here 6 new, 3 pause, 5 resume, 4 delete). When the service must act on it, the intent is
 * delivered by hand to a DownloadService built with a ServiceController. DownloadManager's static
 * running and finished task lists are the shared state the tests wait on, so setUp clears them
 * along with the services started at application launch.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadService;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.server.ApkFileHandler;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.ui.home.DownloadManageFragment;
import com.example.ewansocialsdk.activity.ShareBoardActivity;
import com.example.ewansocialsdk.share.ShareManager;
import com.example.ewansocialsdk.share.ShareType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.mibetia.common.utility.ServerHost;

/** The game screens the main screen opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GameScreensTest {

	/**
	 * A fresh server for each test, started in setUp and stopped in tearDown.
	 */
	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		DownloadManager.runningTasks.clear();
		DownloadManager.finishedTasks.clear();
		// the app's own onCreate starts the download service (no command) and the push poll; the device has an SD card
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing after the idle means peekNextStartedService in each test only sees starts that
		// the test itself caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * Builds the Game extra from a copy of the server's record, looked up by the string form of
	 * appId.
	 */
	private Game game(int appId) throws Exception {
		return new Game(new JSONObject(server.getData().find("games", "appid", String.valueOf(appId)).toString()));
	}

	/** Detail: the server's data fills the header; the download button asks the download service for a new task. */
	@Test
	public void detailShowsGameAndDownloadStarts() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class)
				.putExtra("regioncode", "0").putExtra("gameinfokey", game(101));
		GameInfoActivity detail = Robolectric.buildActivity(GameInfoActivity.class, start).setup().get();
		final TextView size = detail.findViewById(R.id.item_size);
		// Waits until the activity's bootstrap field is set before reading the header.
		await(() -> detail.bootstrap != null);
		assertEquals("三国群英传", ((TextView) detail.findViewById(R.id.item_name)).getText().toString());
		// Only the 1KB figure is checked, not the whole size text.
		assertTrue(size.getText().toString().contains("1KB"));

		detail.findViewById(R.id.btn_game_info_download).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Command 6 asks the service for a new task.
		assertEquals(6, service.getIntExtra("Str_DownLoad_Types", -1));
		DownloadBean bean = (DownloadBean) service.getSerializableExtra("Down_load_Bean");
		assertEquals(101, bean.getAppId());
		// The download URL must start with the host held in the ServerHost system property; the
		// URL doubles as the failure message.
		assertTrue(bean.getFinalUrl(), bean.getFinalUrl().startsWith(System.getProperty(ServerHost.PROPERTY)));
	}

	/** Lists: the game list pages by the last app id until a short page ends it; it shows the released games. */
	@Test
	public void gameListPages() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)
				.putExtra("TopbarTitle", "全部游戏");
		GameListActivity list = Robolectric.buildActivity(GameListActivity.class, start).setup().get();
		// Waits for a first page and for the refresh flag to drop, so gameList is settled before
		// its size is taken.
		await(() -> list.gameList.size() > 0 && !list.isRefreshing);
		assertEquals("全部游戏", ((TextView) list.findViewById(R.id.topbar_title)).getText().toString());
		int first = list.gameList.size();
		// When hasMore is false, one more loadMore is tried and must not shrink the list.
		if (!list.hasMore) {
			list.loadMore();
			await(() -> !list.isLoadingMore);
			assertTrue(list.gameList.size() >= first);
		}
		// a game not out yet (released 0) is left out: this list has no reserve state
		int released = 0;
		for (JSONObject g : server.getData().list("games")) {
			// A missing released field counts as 1, so the sum counts released games; for example,
			// five games with one released 0 give 4.
			released += g.optInt("released", 1);
		}
		assertEquals(released, list.gameList.size());
	}

	/** Download manager: a running download is listed; its button pauses it, then resumes it; delete drops it. */
	@Test
	public void downloadManagerPausesResumesDeletes() throws Exception {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// the stand-in's 1 KB apk would be done before the list opens: hold its answer until paused
		final CountDownLatch held = new CountDownLatch(1);
		// The wrapper hands over to the normal apk handler once the latch opens, or after at most
		// 10 seconds, so the request still ends if the count-down is never reached.
		final ApkFileHandler apk = new ApkFileHandler(server.getData());
		server.register(ApkFileHandler.PATH, exchange -> {
			try {
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			apk.handle(exchange);
		});
		// This detail is opened without a regioncode extra.
		GameInfoActivity detail = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class).putExtra("gameinfokey", game(101)))
				.setup().get();
		detail.findViewById(R.id.btn_game_info_download).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
		// The task stays in runningTasks while the server holds the answer, so the manager screen
		// can list it.
		await(() -> DownloadManager.runningTasks.size() == 1);

		DownloadManageActivity manage = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
		ExpandableListView list = manage.findViewById(R.id.download_manage_list);
		await(() -> list.getChildCount() > 0);
		TextView button = list.getChildAt(0).findViewById(R.id.down_load_item_btn_id);
		assertEquals("暂停", button.getText().toString());
		// The pause command is only recorded, so it is delivered by hand with start id 2 before
		// the server is released; the task then shows 继续 instead of finishing.
		button.performClick();
		Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(3, pause.getIntExtra("Str_DownLoad_Types", -1));
		service.withIntent(pause).startCommand(0, 2);
		held.countDown();
		await(() -> ((TextView) list.getChildAt(0).findViewById(R.id.down_load_item_btn_id)).getText().toString().equals("继续"));

		list.getChildAt(0).findViewById(R.id.down_load_item_btn_id).performClick();
		Intent resume = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Command 5 is recorded as the resume request; the test does not deliver it to the
		// service.
		assertEquals(5, resume.getIntExtra("Str_DownLoad_Types", -1));

		// Tapping the row expands it, adding a child view at index 1 that holds the delete button.
		list.getChildAt(0).performClick();
		await(() -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.item_btn_uninstall).performClick();
		Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(4, delete.getIntExtra("Str_DownLoad_Types", -1));
		// Delivered with start id 3; the task then leaves runningTasks and the empty view must
		// show.
		service.withIntent(delete).startCommand(0, 3);
		await(() -> DownloadManager.runningTasks.isEmpty());
		await(() -> manage.findViewById(R.id.download_manage_list_empty_id).getVisibility() == android.view.View.VISIBLE);
	}

	/**
	 * Two installation packages: opening the first and then the second closes the first, and its
	 * row shows the closed arrow again.
	 */
	@Test
	public void packageRowsShowTheirArrows() throws Exception {
		// Sets up two finished tasks, each with an empty file at the apk path derived from its
		// URL.
		for (int i = 1; i <= 2; i++) {
			DownloadBean bean = new DownloadBean();
			bean.setName("包" + i);
			bean.setFinalUrl("http://127.0.0.1/arrow" + i + ".apk");
			new File(DownloadUtils.getApkPath(bean.getFinalUrl())).createNewFile();
			DownloadManager.finishedTasks.add(bean);
		}
		DownloadManageActivity manage = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
		DownloadManageFragment tab = null;
		// Takes the list from the DownloadManageFragment tab's own view.
		for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
			if (f instanceof DownloadManageFragment) {
				tab = (DownloadManageFragment) f;
			}
		}
		ExpandableListView list = tab.getView().findViewById(R.id.download_manage_list);
		// Two group rows, one per package, before anything is expanded.
		await(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.list_item_game_layout_id).performClick();
		// Expanding the first group adds its child row, giving 3 views: group 1, its child, then
		// group 2.
		await(() -> list.getChildCount() == 3);
		// Index 2 is the second group; opening it closes the first, so the count stays 3 with a
		// group layout back at index 1.
		list.getChildAt(2).findViewById(R.id.list_item_game_layout_id).performClick();
		await(() -> list.getChildCount() == 3 && list.getChildAt(1).findViewById(R.id.list_item_game_layout_id) != null);
		View first = list.getChildAt(0);
		// A closed row shows the down arrow and hides the up arrow.
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_downloaded_item_down_btn_id).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.list_downloaded_item_up_btn_id).getVisibility());
	}

	/** Share on a game without images opens the share board, with no cover picture to pass. */
	@Test
	public void gameWithoutImagesIsShared() throws Exception {
		// the Application's share init, against the stand-in
		ShareManager.getInstance().init(RuntimeEnvironment.getApplication(), "10003",
				PacketConfig.loadPacketId(RuntimeEnvironment.getApplication()), 1, ShareType.vertical);
		// Waits until ShareManager reports that its init finished, before the share button is
		// used.
		await("share init", () -> ShareManager.getInstance().isShared());
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class)
				.putExtra("regioncode", "0").putExtra("gameinfokey", game(102));
		GameInfoActivity detail = Robolectric.buildActivity(GameInfoActivity.class, start).setup().get();
		// hasLoaded is private, so it is read by reflection; the share tap waits until the detail
		// data has arrived.
		await("game loaded", () -> ReflectionHelpers.<Boolean>getField(detail, "hasLoaded"));
		detail.findViewById(R.id.btn_public_topbar_share_zq).performClick();
		// The share board start is read from the detail activity's shadow, since the tap starts it
		// from the activity.
		Intent board = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareBoardActivity.class.getName(), board.getComponent().getClassName());
	}
}
