/*
 * Drives the game detail screen through the install path with Robolectric, against a GameBoxServer
 * started for each test. Each test opens GameInfoActivity through detail() and taps the download
 * button. Robolectric only records startService, so the test takes the recorded service intent
 * from the shadow application and delivers it by hand to a DownloadService built with a
 * ServiceController. setUp clears the static DownloadManager task lists and the app's recorded
 * service starts, so waits only see this test's work. tearDown resets the Wi-Fi-only flag and
 * stops the server.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cw.download.manager.DownloadBean;
import com.cw.download.manager.DownloadManager;
import com.cw.download.manager.DownloadService;
import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.server.GameBoxServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A game's apk from the detail screen to "open" (none for a game not out yet), and the download start on a mobile network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GameInstallScreensTest {

	/**
	 * A fresh server for each test, started in setUp and stopped in tearDown; the tests read their
	 * game records from its data.
	 */
	private GameBoxServer server;
	private GameBoxApplication app;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = (GameBoxApplication) RuntimeEnvironment.getApplication();
		// Reports a mounted external storage with registered StatFs figures, so the storage checks
		// on the download path see a card with free blocks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// DownloadManager's task lists are static and outlive a test, so clearing them keeps the
		// finishedTasks.size() == 1 wait below from matching an earlier task.
		DownloadManager.runningTasks.clear();
		DownloadManager.finishedTasks.clear();
		// Runs the work that application startup posted to the main looper first, so the services
		// it starts are recorded before the next line clears them.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearStartedServices(); // the app's own start of the download service and push poll
	}

	@After
	public void tearDown() {
		// setWifiOnly is static app state; resetting it keeps the true value set in
		// mobileNetworkAsksBeforeDownloading out of later tests.
		GameBoxApplication.setWifiOnly(false);
		stopServer(server);
	}

	/**
	 * Makes the ConnectivityManager report a connected active network of the given
	 * ConnectivityManager type, such as TYPE_WIFI or TYPE_MOBILE, which the tests use to steer a
	 * download tap.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Passes a Game built from a copy of the JSON record, so the screen cannot change the server's
	 * stored object, and returns only after the activity's bootstrap field is set.
	 */
	private GameInfoActivity detail(JSONObject game) throws Exception {
		Intent start = new Intent(app, GameInfoActivity.class).putExtra("regioncode", "0")
				.putExtra("gameinfokey", new Game(new JSONObject(game.toString())));
		GameInfoActivity detail = Robolectric.buildActivity(GameInfoActivity.class, start).setup().get();
		await(() -> detail.bootstrap != null);
		return detail;
	}

	/**
	 * The downloaded apk (MD5 verified) goes to the package installer; once the package manager has
	 * it, the detail's button reads "打开".
	 */
	@Test
	public void downloadedGameInstallsAndOpens() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		app.registerPackageReceiver();
		// Game 101's packagename and gamever are reused below to build the PackageInfo that fakes
		// its install.
		JSONObject game = server.getData().find("games", "appid", "101");
		// The service is created before the tap but gets no command until the recorded intent is
		// delivered further down.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		GameInfoActivity detail = detail(game);
		TextView button = detail.findViewById(R.id.btn_game_info_download);
		button.performClick();
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent command = shadowOf(app).getNextStartedService();
		// The bean in the start command carries the download URL; both the download and the
		// installer intent use the apk path derived from it.
		String url = ((DownloadBean) command.getSerializableExtra("Down_load_Bean")).getFinalUrl();
		// Removes any apk already at that path, so the service must download the file again
		// instead of finding it in place.
		DownloadUtils.deleteApk(url);
		// Flags 0 and start id 1, the values the system would pass for a first start.
		service.withIntent(command).startCommand(0, 1);
		await(() -> DownloadManager.finishedTasks.size() == 1);

		// A finished download is expected to have started the installer activity with the apk's
		// file URI as its data.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		String apk = installer.getData().getPath();
		assertEquals(DownloadUtils.getApkPath(url), apk);

		// Fakes the install in two steps: the shadow package manager learns the package, then
		// ACTION_PACKAGE_ADDED is broadcast to the receiver registered above.
		PackageInfo installed = new PackageInfo();
		installed.packageName = game.getString("packagename");
		installed.versionName = game.getString("gamever");
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.sourceDir = apk;
		shadowOf(app.getPackageManager()).installPackage(installed);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
		// Waits on the same button view captured before the download, so the screen must update
		// that view in place.
		await(() -> "打开".equals(button.getText().toString()));
	}

	/** A game not out yet (105) has no apk file: its download is refused (404) and nothing goes to the installer. */
	@Test
	public void unreleasedGameHasNoPackage() throws Exception {
		// Wi-Fi is active here, so the tap goes straight to the service without the mobile-network
		// dialog.
		network(ConnectivityManager.TYPE_WIFI);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		GameInfoActivity detail = detail(server.getData().find("games", "appid", "105"));
		detail.findViewById(R.id.btn_game_info_download).performClick();
		await(() -> shadowOf(app).peekNextStartedService() != null);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// The refusal surfaces only as this toast text, which the wait polls for.
		await(() -> "获取下载文件大小出错".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DownloadManager.finishedTasks.isEmpty());
		// No installer activity may have been started, because no file was downloaded.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * On a mobile network a new download waits for the user: with "Wi-Fi only" set the dialog only
	 * leads to the settings; otherwise its confirm starts the download (command 6).
	 */
	@Test
	public void mobileNetworkAsksBeforeDownloading() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		GameInfoActivity detail = detail(server.getData().find("games", "appid", "101"));

		// With Wi-Fi only on, the dialog's positive button opens SettingActivity and no service is
		// started.
		GameBoxApplication.setWifiOnly(true);
		detail.findViewById(R.id.btn_game_info_download).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		tips.findViewById(R.id.btn_dialog_positive).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedService());

		GameBoxApplication.setWifiOnly(false);
		Thread.sleep(600); // InitThreadLauncher lets one tap through per 500 ms
		detail.findViewById(R.id.btn_game_info_download).performClick();
		tips = ShadowDialog.getLatestDialog();
		// With the flag off, the positive button shows 我是土豪 and confirms the download instead of
		// opening settings.
		assertEquals("我是土豪", ((TextView) tips.findViewById(R.id.btn_dialog_positive)).getText().toString());
		tips.findViewById(R.id.btn_dialog_positive).performClick();
		await(() -> shadowOf(app).peekNextStartedService() != null);
		// Command 6 is the same new-download command that GameScreensTest sees on the direct
		// detail tap.
		assertEquals(6, shadowOf(app).getNextStartedService().getIntExtra("Str_DownLoad_Types", -1));
	}
}
