package com.cw.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.Archive;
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

import java.util.concurrent.Callable;

import cn.mibetia.common.utility.ServerHost;

/** Articles of the running generation: the list (110003) opens an article (110004) with its content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class ArchivesScreensTest {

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
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerHost.PROPERTY);
		server.stop();
	}

	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listOpensArticleWithItsContent() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ArchivesListActivity.class)
				.putExtra("ArchivesType", 7).putExtra("TopbarTitle", "热门");
		ArchivesListActivity list = Robolectric.buildActivity(ArchivesListActivity.class, start).setup().get();
		final ListView listView = list.findViewById(R.id.archives_list);
		await(() -> listView.getAdapter().getCount() > 1);
		assertEquals("热门", ((TextView) list.findViewById(R.id.topbar_title)).getText().toString());

		listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		Archive first = (Archive) open.getSerializableExtra("archivesinfokey");
		assertEquals(ArchivesInfoActivity.class.getName(), open.getComponent().getClassName());

		final ArchivesInfoActivity info = Robolectric.buildActivity(ArchivesInfoActivity.class, open).setup().get();
		await(() -> !info.loading);
		assertEquals(first.getTitle(), ((TextView) info.findViewById(R.id.archives_info_title)).getText().toString());
		assertTrue(info.archivesInfo.getContent().length() > 0);
		// the article belongs to a game: its header shows with the game's name
		assertEquals(info.gameInfo.getAppName(), ((TextView) info.findViewById(R.id.game_item_name)).getText().toString());
	}
}
