/*
 * Drives the comment screens of game 101 in region 0, signed in as player2 or as player1, who owns
 * comment 401, as the delete test shows. openList builds the list screen and waits for comment
 * 401, row finds a laid-out list row by its text, and commentOf looks up a stored comment by game
 * and user. Each test clicks through the screens or their latest dialog and then polls the
 * server's data, so both the request and its stored effect are checked. Glide is torn down after
 * each test, along with the server.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.shows;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.server.GameBoxServer;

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
import org.robolectric.shadows.ShadowDialog;

/** A game's comments: writing one with a score, liking, replying, deleting one's own and reporting another's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GameCommentScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() {
		// Glide keeps a process-wide instance, and tearing it down gives the next test a fresh
		// one.
		Glide.tearDown();
		stopServer(server);
	}

	private String content401() {
		// Rows are matched by this stored text rather than by a fixed string.
		return server.getData().find("comments", "commentid", "401").optString("content");
	}

	/** The comment list of game 101, started with the game as its callers pass it. */
	private GameCommentListActivity openList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCommentListActivity.class);
		// The game is passed as a GameInfo2 built from the server's own record for appid 101.
		intent.putExtra("gameinfokey", new GameInfo2(server.getData().find("games", "appid", "101")));
		intent.putExtra("regioncode", "0");
		final GameCommentListActivity activity = Robolectric.buildActivity(GameCommentListActivity.class, intent).setup().get();
		await("comment 401 listed", () -> shows(activity.getWindow().getDecorView(), content401()));
		return activity;
	}

	/** The list row showing the given comment text. */
	private static View row(Activity activity, String content) {
		ListView list = (ListView) activity.findViewById(R.id.game_comment_list);
		// Only the rows the ListView has laid out are searched, so a comment scrolled off screen
		// is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_comment_view);
			if (text != null && content.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// fail throws an AssertionError, so the return after it is never reached.
		fail("no row for " + content);
		return null;
	}

	private JSONObject commentOf(long appid, long userid) throws Exception {
		JSONArray all = server.getData().array("comments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			// optLong gives 0 for a missing field, so a comment without appid or userid does not
			// match a nonzero id.
			if (c.optLong("appid") == appid && c.optLong("userid") == userid) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void postedCommentWithScoreShowsInTheList() throws Exception {
		login(server, "player2");
		final GameCommentListActivity activity = openList();
		click(activity.findViewById(R.id.item_comment_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping starView4 is expected to store a score of 8 with the comment.
		click(dialog.findViewById(R.id.starView4));
		((EditText) dialog.findViewById(R.id.dialog_content_edit_tv)).setText("画面很好，值得一玩");
		click(dialog.findViewById(R.id.btn_publish));
		await("own comment listed", () -> shows(activity.getWindow().getDecorView(), "画面很好，值得一玩"));
		// Game 101 and player2's userid 1002 identify the new comment.
		assertEquals(8, commentOf(101, 1002).getInt("score"));
	}

	@Test
	public void likeCountsOnceAndASecondTapTakesItBack() throws Exception {
		login(server, "player2");
		final GameCommentListActivity activity = openList();
		final TextView like = (TextView) row(activity, content401()).findViewById(R.id.item_like_btn);
		// Comment 401 starts at two likes; one tap raises the count to three in the row and on the
		// server, and a second tap brings it back to two.
		assertEquals("2", like.getText().toString());
		click(like);
		// The row is found again on every poll rather than through the like view read earlier.
		await("liked", () -> "3".equals(((TextView) row(activity, content401()).findViewById(R.id.item_like_btn)).getText().toString()));
		assertEquals(3, server.getData().find("comments", "commentid", "401").getInt("likes"));
		click(row(activity, content401()).findViewById(R.id.item_like_btn));
		await("like taken back", () -> server.getData().find("comments", "commentid", "401").getInt("likes") == 2);
	}

	@Test
	public void replyShowsUnderItsComment() throws Exception {
		login(server, "player2");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Comment comment = new Comment(server.getData().find("comments", "commentid", "401"));
		// launch starts the reply list on host for comment 401 of game 101, and the intent it
		// started builds the screen.
		GameReplyListActivity.launch(host, 101, comment, "0");
		final GameReplyListActivity activity = Robolectric.buildActivity(GameReplyListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		await("existing reply", () -> shows(activity.getWindow().getDecorView(), "同意，武将很多。"));
		click(activity.findViewById(R.id.item_reply_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_reply)).setText("我也这么觉得");
		click(dialog.findViewById(R.id.btn_publish));
		final ListView list = (ListView) activity.findViewById(R.id.game_reply_list);
		await("new reply shown at the end", () -> {
			// Selects the last item on every poll so that the new reply's row is laid out before
			// shows looks for it.
			list.setSelection(list.getCount() - 1);
			return shows(list, "我也这么觉得");
		});
		JSONObject reply = server.getData().find("replies", "content", "我也这么觉得");
		assertEquals(401, reply.getLong("commentid"));
		// The stored reply must belong to comment 401 and to player2.
		assertEquals(1002, reply.getLong("userid"));
	}

	@Test
	public void ownCommentIsDeletedOnTheServer() throws Exception {
		login(server, "player1");
		final GameCommentListActivity activity = openList();
		final String content = content401();
		View row = row(activity, content);
		click(row.findViewById(R.id.item_comment_menu));
		TextView popup = (TextView) row.findViewById(R.id.item_report_popup);
		// For the comment's author, the menu popup carries this label, and confirming its dialog
		// deletes the comment on the server.
		assertEquals("删除", popup.getText().toString());
		click(popup);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive));
		// Waits first for the server's record to go and then for the row to leave the list.
		await("deleted", () -> server.getData().find("comments", "commentid", "401") == null);
		await("gone from the list", () -> !shows(activity.getWindow().getDecorView(), content));
	}

	@Test
	public void othersCommentIsReportedToTheServer() throws Exception {
		login(server, "player2");
		final GameCommentListActivity activity = openList();
		View row = row(activity, content401());
		click(row.findViewById(R.id.item_comment_menu));
		TextView popup = (TextView) row.findViewById(R.id.item_report_popup);
		// For another user's comment, the same popup shows this other label and opens a report
		// dialog.
		assertEquals("举报", popup.getText().toString());
		click(popup);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.btn_sibmit));
		// The dialog is submitted as soon as it opens, with no other input.
		click(dialog.findViewById(R.id.btn_sibmit));
		await("report stored", () -> {
			JSONArray reports = server.getData().array("reports");
			for (int i = 0; i < reports.length(); i++) {
				JSONObject p = reports.getJSONObject(i).getJSONObject("params");
				// A stored report whose params give infoid 401 and typeid 4 ends the wait; both
				// values are compared as strings.
				if ("401".equals(p.optString("infoid")) && "4".equals(p.optString("typeid"))) {
					return true;
				}
			}
			return false;
		});
	}
}
