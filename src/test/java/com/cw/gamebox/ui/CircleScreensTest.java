/*
 * Opens a game circle page the way its callers do: a plain Activity calls
 * GameCircleInfoActivity.startById, and the intent that call started builds the circle screen.
 * setUp signs player1 in and clears the static followed-topics set. The tests wait on text in the
 * view tree or on the server's stored user, and they check which screen each button starts.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static com.cw.gamebox.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A game circle page, started as GameCircleInfoActivity.startById starts it. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so the circle's posts show below its head.
@Config(application = GameBoxApplication.class, qualifiers = "w360dp-h800dp")
public class CircleScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// player1 is signed in for every test; the first test switches to player3, while the
		// second keeps player1.
		login(server, "player1");
		// the followed topics of a user signed in by an earlier test
		com.cw.gamebox.common.FollowManager.followedTopics.clear();
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void circleShowsItsPostsAndFollows() throws Exception {
		// login returns the server's own record of the user, so the wait below reads followcircles
		// straight from it as the server updates it.
		final JSONObject user = login(server, "player3");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Circle 801 in region 0; startById only starts an intent on caller, which is read back
		// with getNextStartedActivity.
		GameCircleInfoActivity.startById(caller, 801, "0");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		final GameCircleInfoActivity activity = Robolectric.buildActivity(GameCircleInfoActivity.class, intent).setup().get();
		final View root = activity.getWindow().getDecorView();
		// The posts load after the screen starts, so the test polls for the text of one post in
		// the view tree.
		await("posts not shown", () -> texts(root).contains("先把主城升到10级"));
		final View follow = root.findViewById(R.id.btn_follow);
		click(follow);
		// The wait ends once the user's followcircles, read as a string, contains 801.
		await("circle not followed", () -> user.getJSONArray("followcircles").toString().contains("801"));
		// the circle takes moderator applications
		click(root.findViewById(R.id.circle_moderator_rights_interests));
		assertEquals(ApplyModeratorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** player1 moderates circle 801: its flag opens the popup while the main screen runs. */
	@Test
	public void moderatorFlagOpensThePopupThatOffersThenIntroduces() throws Exception {
		// The main screen is built and left running through the test, then paused, stopped and
		// destroyed at its end.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// the moderated circles, as a sign-in loads them
		FollowManager.refresh(caller);
		// The circle page is built only after FollowManager reports the user as moderator of 801.
		await("moderated circles not loaded", () -> FollowManager.isModeratorOf(801));
		GameCircleInfoActivity.startById(caller, 801, "0");
		GameCircleInfoActivity circle = Robolectric.buildActivity(GameCircleInfoActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		final View flag = circle.findViewById(R.id.bg_icon_gamecircle_moderator_flag);
		// The check allows for a null view, so the wait ends only once the flag exists and is
		// shown.
		await("moderator flag not shown", () -> flag != null && flag.isShown());
		assertNotNull("moderator flag has no picture", ((ImageView) flag).getDrawable());
		click(flag);
		Intent intent = shadowOf(circle).getNextStartedActivity();
		assertEquals(BecomeModeratorPopupActivity.class.getName(), intent.getComponent().getClassName());
		BecomeModeratorPopupActivity popup = Robolectric.buildActivity(BecomeModeratorPopupActivity.class, intent).setup().get();
		View root = popup.getWindow().getDecorView();
		// The expected string lists the popup's visible texts in order, with a bar after each.
		assertEquals("三国群英传版主|关闭|了解版主|", texts(root));
		// Each button moves the popup on one step, and the button on the last step finishes it.
		click(popup.findViewById(R.id.btn_dialog_positive));
		assertTrue(texts(root).endsWith("下一步|跳过|"));
		click(popup.findViewById(R.id.btn_moderator_introduction_1));
		assertTrue(texts(root).endsWith("知道了|跳过|"));
		click(popup.findViewById(R.id.btn_moderator_introduction_2));
		assertTrue(popup.isFinishing());
		main.pause().stop().destroy();
	}
}
