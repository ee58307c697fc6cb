/*
 * Drives both search screens against a local GameBoxServer started before each test and stopped
 * after it. Each test builds an activity, then uses search() to type words into the box and click
 * the search button, then waits until the window's decor view shows an expected name. The tests
 * share the server field and the application's location province.
 * emptyBoxSearchesTheDefaultKeyword sets that province, and tearDown resets it to null so the next
 * test does not start with it.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.shows;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Both search screens: the main screen's (games, gift packs, strategies) and the newer one with result tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class SearchScreensTest {

	/**
	 * Set in setUp and stopped in tearDown; the names the tests wait for are expected in the
	 * answers it serves.
	 */
	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		// Glide's shared instance is released, and the province is reset to null, so a value set
		// by one test does not reach the next.
		Glide.tearDown();
		GameBoxApplication.getInstance().setLocationProvince(null);
		stopServer(server);
	}

	/**
	 * The text is set before the click so the click handler reads the new words; passing an empty
	 * string exercises the default-keyword path.
	 */
	private static void search(Activity activity, String words) {
		((EditText) activity.findViewById(R.id.edit_search)).setText(words);
		click(activity.findViewById(R.id.btn_search_id));
	}

	@Test
	public void searchGameFindsAGameByPartOfItsName() throws Exception {
		final SearchGameActivity activity = Robolectric.buildActivity(SearchGameActivity.class).setup().get();
		// Only part of a name is searched. The negative check after await shows the list is
		// filtered rather than full, and it only means something once await has seen a result.
		search(activity, "消消");
		await("game found", () -> shows(activity.getWindow().getDecorView(), "开心消消乐园"));
		assertTrue(!shows(activity.getWindow().getDecorView(), "三国群英传"));
	}

	/** An empty box is not searched as such: the default keyword (the box's hint) is searched instead. */
	@Test
	public void emptyBoxSearchesTheDefaultKeyword() throws Exception {
		// The province set here is the keyword the test expects as the box's default; the last
		// assertion checks that the empty box was filled with it.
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
		// The gift pack tab is chosen after the search, so await also covers that tab's result
		// arriving later than the game tab's.
		activity.findViewById(R.id.search_tab_giftpack).performClick();
		await("gift pack tab result", () -> shows(activity.getWindow().getDecorView(), "三国群英传至尊礼包"));
	}
}
