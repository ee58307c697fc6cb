/*
 * Drives DownloadService with start commands built as Intents and watches the type codes it
 * broadcasts, collected by a receiver into events. awaitEvent pumps the main looper until a wanted
 * code appears, because DownloadTask works on its own thread and its broadcasts arrive through the
 * looper. Each test prepares files on a mounted storage card, and paused tasks are put straight
 * into the static DownloadManager.runningTasks, which setUp and tearDown clear so no task leaks
 * between tests. Expected bytes and MD5 values come from the server's game data.
 */
package com.cw.download.manager;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.common.GameUtils;
import com.cw.gamebox.database.download.DownloadRecordManager;
import com.cw.gamebox.server.ApkFileHandler;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The running download engine against the stand-in server: DownloadService commands (6 new, 5
 * resume, 4 delete) drive DownloadTask, which writes the apk, verifies its MD5 and broadcasts each
 * step on com.cw.gamobox.download.Boast.Action; the records go to the download database and come
 * back through GameUtils.restoreDownloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class DownloadServiceTest {

	/**
	 * Must match the action DownloadTask broadcasts on, spelling included, or the receiver hears
	 * nothing.
	 */
	private static final String ACTION = "com.cw.gamobox.download.Boast.Action";

	private GameBoxServer server;
	private Application app;
	private final List<Integer> events = new ArrayList<Integer>();
	private BroadcastReceiver receiver;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = RuntimeEnvironment.getApplication();
		// Without a mounted card and free blocks the engine cannot write the apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The task lists are static, so earlier tests' tasks would otherwise still be there.
		DownloadManager.runningTasks.clear();
		DownloadManager.finishedTasks.clear();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps only the type code; -1 marks a broadcast without one.
				events.add(intent.getIntExtra("Str_DownLoad_Types", -1));
			}
		};
		app.registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		// One service instance per test; every command goes to it.
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		app.unregisterReceiver(receiver);
		DownloadManager.runningTasks.clear();
		DownloadManager.finishedTasks.clear();
		stopServer(server);
	}

	private JSONObject game(int appId) throws Exception {
		return server.getData().find("games", "appid", Integer.toString(appId));
	}

	private DownloadBean beanOf(JSONObject game) {
		DownloadBean bean = new DownloadBean();
		bean.setAppId(game.optInt("appid"));
		bean.setName(game.optString("appname"));
		// The URL and the expected MD5 both come from the server's own data for this game.
		bean.setFinalUrl(ApkFileHandler.urlOf(server.getData(), game));
		// The file path field carries the expected MD5 here; newDownloadCompletesAndVerifies
		// compares it with the MD5 of the written file.
		bean.setFilePath(ApkFileHandler.md5Of(server.getData(), game.optString("apkfile")));
		return bean;
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until read returns -1 at end of stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void command(int type, DownloadBean bean) {
		Intent intent = new Intent("com.cw.download.manage.IDownloadService");
		Bundle bundle = new Bundle();
		bundle.putInt("Str_DownLoad_Types", type);
		bundle.putSerializable("Down_load_Bean", bean);
		intent.putExtras(bundle);
		// Start flags 0 and start id 1; the bundle carries the command type and the bean.
		service.withIntent(intent).startCommand(0, 1);
	}

	/** Idles the main looper until one of the events arrives; returns it. */
	private int awaitEvent(int... wanted) throws InterruptedException {
		// 20 seconds of real time, since the download runs on another thread and needs the
		// network.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Broadcasts are delivered on the main looper, so they reach events only when it is
			// idled.
			shadowOf(Looper.getMainLooper()).idle();
			for (int event : events) {
				for (int w : wanted) {
					if (event == w) {
						// Scans every event so far, so one that came before the call still counts.
						return event;
					}
				}
			}
			Thread.sleep(10);
		}
		fail("no event " + java.util.Arrays.toString(wanted) + " in " + events);
		// Not reached after fail; present only for the compiler.
		return -1;
	}

	/** A new download (6) runs to the file, its MD5 matches the server's and it is recorded as done. */
	@Test
	public void newDownloadCompletesAndVerifies() throws Exception {
		DownloadBean bean = beanOf(game(101));
		// Removes any apk or part file from an earlier run so the download starts from byte 0.
		DownloadUtils.deleteApk(bean.getFinalUrl());
		DownloadUtils.deleteTemp(bean.getFinalUrl());

		command(6, bean);

		// Waiting for either 1 or 9 returns as soon as the task ends either way; expecting 1 turns
		// an error into a clear failure.
		assertEquals(1, awaitEvent(1, 9));
		File apk = new File(DownloadUtils.getApkPath(bean.getFinalUrl()));
		// Byte-for-byte comparison with a fresh fetch of the same URL.
		assertArrayEquals(fetch(bean.getFinalUrl()), Files.readAllBytes(apk.toPath()));
		assertEquals(bean.getFilePath(), DownloadUtils.getFileMd5(bean.getFinalUrl()));
		assertTrue(DownloadManager.runningTasks.isEmpty());
		// A finished task leaves the running list and appears once in the finished list.
		assertEquals(1, DownloadManager.finishedTasks.size());
		List<DownloadBean> done = DownloadRecordManager.getInstance(app).getCompletedTasks();
		boolean recorded = false;
		for (DownloadBean d : done) {
			// Matched by URL, since the database may hold other completed rows.
			recorded |= d.getFinalUrl().equals(bean.getFinalUrl());
		}
		assertTrue(recorded);
	}

	/**
	 * A paused task (its part file on disk) resumes with command 5: the rest comes with
	 * "Range: bytes=<part length>-" and the whole file verifies.
	 */
	@Test
	public void pausedDownloadResumesWithRange() throws Exception {
		DownloadBean bean = beanOf(game(102));
		// Fetched before the part file is written, to know the whole length and content.
		byte[] whole = fetch(bean.getFinalUrl());
		DownloadUtils.deleteApk(bean.getFinalUrl());
		File temp = new File(DownloadUtils.getTempPath(bean.getFinalUrl()));
		FileOutputStream part = new FileOutputStream(temp);
		// Writes the first half, e.g. 500 of 1000 bytes, so the resume should request from byte
		// 500.
		part.write(whole, 0, whole.length / 2);
		part.close();
		bean.setInterrupted(true);
		// Registered as running and interrupted, as a paused task would be, so command 5 finds it.
		DownloadManager.runningTasks.add(new DownloadTask(app, bean));

		command(5, bean);

		assertEquals(1, awaitEvent(1, 9));
		// 5 is broadcast when the resume starts, alongside the final 1.
		assertTrue(events.contains(5));
		assertArrayEquals(whole, Files.readAllBytes(new File(DownloadUtils.getApkPath(bean.getFinalUrl())).toPath()));
		// A completed resume turns the part file into the apk, so the part file is gone.
		assertFalse(temp.exists());
	}

	/** Deleting (4) a paused task removes it and its part file, and broadcasts 4. */
	@Test
	public void deleteRemovesTaskAndFiles() throws Exception {
		DownloadBean bean = beanOf(game(103));
		File temp = new File(DownloadUtils.getTempPath(bean.getFinalUrl()));
		FileOutputStream part = new FileOutputStream(temp);
		part.write(new byte[] {1, 2, 3});
		part.close();
		bean.setInterrupted(true);
		DownloadManager.runningTasks.add(new DownloadTask(app, bean));

		command(4, bean);
		// Lets the delete's work posted to the main looper run before waiting.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, awaitEvent(4));
		assertTrue(DownloadManager.runningTasks.isEmpty());
		assertFalse(temp.exists());
	}

	/** A download whose server cannot be reached ends in the error state 9. */
	@Test
	public void unreachableUrlEndsInError() throws Exception {
		DownloadBean bean = new DownloadBean();
		bean.setAppId(999);
		// Port 1 on loopback has no listener, so the connection is refused at once.
		bean.setFinalUrl("http://127.0.0.1:1/missing.apk");

		command(6, bean);

		assertEquals(9, awaitEvent(1, 9));
		// An error must leave no apk behind.
		assertFalse(new File(DownloadUtils.getApkPath(bean.getFinalUrl())).exists());
	}

	/** Records in the download database come back at start: unfinished ones paused, finished ones done. */
	@Test
	public void restoreDownloadsRefillsBothLists() throws Exception {
		DownloadRecordManager records = DownloadRecordManager.getInstance(app);
		DownloadBean running = beanOf(game(101));
		// The query suffix gives a different URL, hence a different file name from other tests
		// that use this game.
		running.setFinalUrl(running.getFinalUrl() + "?restore=1");
		// 250 of 1000 bytes on disk makes the restored percentage 250 * 100 / 1000 = 25.
		running.setTotalSize(1000);
		running.setDownloadState(1);
		// Added while still unfinished (state 1).
		records.addTask(running);
		File temp = new File(DownloadUtils.getTempPath(running.getFinalUrl()));
		FileOutputStream part = new FileOutputStream(temp);
		part.write(new byte[250]);
		part.close();
		DownloadBean finished = beanOf(game(102));
		finished.setFinalUrl(finished.getFinalUrl() + "?restore=2");
		finished.setDownloadState(1);
		records.addTask(finished);
		// Updated to state 2 after adding, so the row is seen as finished on restore.
		finished.setDownloadState(2);
		records.updateTask(finished);

		GameUtils.restoreDownloads(app);

		DownloadBean restored = null;
		for (Object task : DownloadManager.runningTasks) {
			// A task's callback field holds its bean.
			DownloadBean b = ((DownloadTask) task).callback;
			if (b.getFinalUrl().equals(running.getFinalUrl())) {
				restored = b;
			}
		}
		assertTrue(restored != null);
		assertTrue(restored.isInterrupted());
		assertEquals(250, restored.getDownloadingSize());
		assertEquals(25, restored.getTotalPercent());
		boolean done = false;
		for (Object b : DownloadManager.finishedTasks) {
			done |= ((DownloadBean) b).getFinalUrl().equals(finished.getFinalUrl());
		}
		assertTrue(done);

		// Removes the rows and part file this test created.
		records.removeTask(running);
		records.removeTask(finished);
		temp.delete();
	}
}
