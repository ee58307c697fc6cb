/*
 * Opens ArchivesListActivity with a type and a title in its extras, waits for the list to fill
 * from the server, taps the first row, and builds ArchivesInfoActivity from the intent that tap
 * started. The detail screen is checked through its loading flag and its archivesInfo and gameInfo
 * fields, which the test reads directly.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Articles of the running generation: the list (110003) opens an article (110004) with its content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class ArchivesScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void listOpensArticleWithItsContent() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ArchivesListActivity.class)
				.putExtra("ArchivesType", 7).putExtra("TopbarTitle", "热门");
		ArchivesListActivity list = Robolectric.buildActivity(ArchivesListActivity.class, start).setup().get();
		final ListView listView = list.findViewById(R.id.archives_list);
		// Waits until the adapter holds more than one item, since the rows arrive from the server
		// after the screen starts.
		await(() -> listView.getAdapter().getCount() > 1);
		assertEquals("热门", ((TextView) list.findViewById(R.id.topbar_title)).getText().toString());

		// A click at position 0 with a null view is enough to run the item listener, which starts
		// the detail screen with the chosen Archive.
		listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		Archive first = (Archive) open.getSerializableExtra("archivesinfokey");
		assertEquals(ArchivesInfoActivity.class.getName(), open.getComponent().getClassName());

		final ArchivesInfoActivity info = Robolectric.buildActivity(ArchivesInfoActivity.class, open).setup().get();
		// The test polls the screen's loading field until it turns false before reading the shown
		// title and content.
		await(() -> !info.loading);
		assertEquals(first.getTitle(), ((TextView) info.findViewById(R.id.archives_info_title)).getText().toString());
		assertTrue(info.archivesInfo.getContent().length() > 0);
		// the article belongs to a game: its header shows with the game's name
		assertEquals(info.gameInfo.getAppName(), ((TextView) info.findViewById(R.id.game_item_name)).getText().toString());
	}
}
