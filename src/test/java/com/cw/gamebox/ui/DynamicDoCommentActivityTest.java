/*
 * Builds DynamicDoCommentActivity from an intent that carries a dynamic id and a region code.
 * player1's token is set on the application, so requests go out as that user. One test types a
 * comment, sends it, and waits until the server stores it and the input clears. The other test
 * checks that an empty input sends nothing.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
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

/** A dynamic's comment sheet, opened with the extras DynamicDoCommentActivity.open gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class DynamicDoCommentActivityTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		JSONObject player1 = server.getData().find("users", "username", "player1");
		// tokenOf gives the token the server holds for player1; setting it directly stands in for
		// a sign-in through the screens.
		GameBoxApplication.setToken(server.getData().tokenOf(player1));
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	private DynamicDoCommentActivity open(int dynamicId) {
		// The sheet is given the dynamic id and region 0 through these extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDoCommentActivity.class)
				.putExtra("DynamicIDKey", dynamicId).putExtra("regioncode", "0");
		return Robolectric.buildActivity(DynamicDoCommentActivity.class, intent).setup().get();
	}

	@Test
	public void commentIsPostedUnderItsDynamic() throws Exception {
		DynamicDoCommentActivity activity = open(1102);
		((EditText) activity.findViewById(R.id.dynamic_comment_edit)).setText("好玩");
		// With text entered, the input's color is expected to differ from this fixed ARGB value.
		assertFalse(0xFF2B2F3A == ((EditText) activity.findViewById(R.id.dynamic_comment_edit)).getCurrentTextColor());
		// The counter shows the typed length over the limit: two characters give 2/15.
		assertEquals("2/15", ((TextView) activity.findViewById(R.id.dynamic_comment_txt_lenght)).getText().toString());
		activity.findViewById(R.id.dynamic_comment_send).performClick();

		JSONArray comments = server.getData().array("dyncomments");
		// The stored comments start with one entry, as emptyCommentIsNotSent shows, so a length of
		// two means the new one arrived; the wait also needs the input cleared.
		await("comment not posted", () -> comments.length() >= 2 && activity.findViewById(R.id.dynamic_comment_edit) != null
				&& ((EditText) activity.findViewById(R.id.dynamic_comment_edit)).length() == 0);
		JSONObject posted = comments.getJSONObject(comments.length() - 1);
		assertEquals(1102, posted.getInt("dynid"));
		assertEquals("好玩", posted.getString("content"));
		// userid 1001 ties the stored comment to the token set in setUp.
		assertEquals(1001, posted.getInt("userid"));
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		DynamicDoCommentActivity activity = open(1101);
		// With no text, the send button is not clickable; the click is still performed directly,
		// to check that nothing is sent.
		assertFalse(activity.findViewById(R.id.dynamic_comment_send).isClickable());
		activity.findViewById(R.id.dynamic_comment_send).performClick();
		// Sleeps briefly and idles the main looper, so that any request started would have time to
		// reach the server before the count is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.getData().array("dyncomments").length());
		assertFalse(activity.isFinishing());
	}
}
