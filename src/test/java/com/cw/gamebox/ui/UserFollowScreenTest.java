/*
 * Checks that the follow button on the follow list turns player1's follow of user 1002 off and
 * then on again, both in the test server's data and in FollowManager's static list of followed
 * ids. setUp starts a fresh server, logs player1 in on the server and in the application, and
 * empties FollowManager.followedUserIds so ids from earlier tests cannot satisfy the waits. The
 * test loads the follow state first. It then opens the list from a plain caller activity and
 * clicks the first row's button twice. After each click it waits until the server data and the
 * local list agree.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The follow list as the homepage opens it, with player1 (who follows player2) logged in: the row's
 * button unfollows and then follows again through the stand-in, and FollowManager follows along.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class UserFollowScreenTest {

	/**
	 * A new server for each test; followsPlayer2 reads its data, so changes from one test never
	 * reach the next.
	 */
	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		login(server, "player1");
		GameBoxApplication.setLoginName("player1");
		FollowManager.followedUserIds = new ArrayList<Integer>();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/** Whether the stand-in has player1 among player2's fans. */
	private boolean followsPlayer2() {
		// Turns player1's "followusers" array into text and searches it for "1002"; a missing
		// array becomes "null" through String.valueOf, so the result is then false instead of an
		// exception.
		return String.valueOf(server.getData().find("users", "username", "player1").optJSONArray("followusers")).contains("1002");
	}

	@Test
	public void unfollowThenFollowAgain() throws Exception {
		// Loads the follow ids in advance, so the wait below proves 1002 is followed before the
		// list opens; otherwise the later "not unfollowed" wait could pass without any click.
		FollowManager.refresh(RuntimeEnvironment.getApplication());
		await("follow state not loaded", () -> FollowManager.followedUserIds.contains(1002));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// start only records an intent on the caller; the list is then built from that captured
		// intent, so it gets the same extras ("0") the app would pass.
		UserFollowListActivity.start(from, "0");
		final UserFollowListActivity list = Robolectric.buildActivity(UserFollowListActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		final ListView users = list.findViewById(R.id.user_list);
		// the list's footer counts as one item
		await("list not loaded", () -> users.getAdapter().getCount() > 1);
		// getView builds a fresh row 0 view, and its follow button is clicked directly.
		View button = users.getAdapter().getView(0, null, users).findViewById(R.id.user_follow_btn);
		// Checks the server side before clicking, so the next wait can only pass through a real
		// change.
		assertTrue(followsPlayer2());

		button.performClick();
		await("not unfollowed", () -> !followsPlayer2() && !FollowManager.followedUserIds.contains(1002));

		// Moves the main looper 600 ms ahead so delayed work left by the first click has run
		// before the second click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Builds row 0 again instead of reusing the first button, so the click acts on a view
		// bound to the state after the unfollow.
		users.getAdapter().getView(0, null, users).findViewById(R.id.user_follow_btn).performClick();
		await("not followed again", () -> followsPlayer2() && FollowManager.followedUserIds.contains(1002));
	}
}
