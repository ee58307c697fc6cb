/*
 * Exercises three user screens against the test server with player1 logged in. The first is
 * another user's homepage, opened from a caller's intent: its nickname, counts and gender icon,
 * and whether a drag on its tab row leaves the list idle. The second is the real-name form, which
 * must reject an empty name without contacting the server or closing. The third is the web
 * bridge's "jumpToOperateResultActivity" call, which opens the result page with its text and a
 * list of recommended games. Each test builds its activity from the intent the previous screen
 * started, so extras arrive as they do in the app.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.common.EWJavascriptClient;
import com.cw.gamebox.server.GameBoxServer;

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

/**
 * Another user's homepage, the real-name form's refusal of an empty name, and the result page a
 * web page's bridge opens after an operation, against the stand-in server with player1 logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class UserPagesTest {

	private GameBoxServer server;
	/**
	 * The account JSON that login returns for player1; tests read fields from it after acting on a
	 * screen to see what the server stored.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		user = login(server, "player1");
		GameBoxApplication.setLoginName("player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/**
	 * Returns null when the view is not yet in the layout, so openHomepage's wait can keep polling
	 * instead of failing with a NullPointerException.
	 */
	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Opens player2's homepage as the app's user links do, once its data is shown. */
	private static UserHomepageActivity openHomepage() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Asks for user 1002 with region "0"; the homepage is then built from the intent that
		// launch recorded on the caller.
		UserHomepageActivity.launch(from, 1002, "0");
		final UserHomepageActivity page = Robolectric.buildActivity(UserHomepageActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The nickname field is filled only after the user's data arrives, so this wait marks the
		// page as loaded.
		await("homepage not shown", () -> "消除达人".equals(text(page, R.id.user_nickname)));
		return page;
	}

	@Test
	public void homepageShowsTheUsersData() throws Exception {
		final UserHomepageActivity page = openHomepage();
		assertEquals("消除达人", text(page, R.id.topbar_title));
		// player1 follows player2: one fan, no follows
		assertEquals("1", text(page, R.id.user_fans_num));
		assertEquals("0", text(page, R.id.user_follow_num));
		// Gender is only checked for visibility, not for which icon is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.user_gender).getVisibility());
	}

	/** A drag on the homepage's tab row, once lifted, leaves the page list idle, so a tap on its header still lands. */
	@Test
	public void dragOnTheTabRowLeavesThePageIdle() throws Exception {
		final UserHomepageActivity page = openHomepage();
		RecyclerView list = page.findViewById(R.id.user_info_recyclerview);
		// Takes the list's last laid-out child as the tab row.
		View tabRow = list.getChildAt(list.getChildCount() - 1);
		float x = list.getWidth() / 2f;
		// Presses 20 px below the tab row's top edge, inside the row.
		float y = tabRow.getTop() + 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 10 ms apart, each 30 px higher than the last, so the fifth reaches y -
			// 150.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		// Lifts at y - 150, the last move's point, 60 ms after the press, so the lift adds no
		// further distance.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 150, 0));
		// Runs all posted main-thread work, including any settle or fling after the lift, before
		// the scroll state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
	}

	@Test
	public void realNameWithoutANameIsRefused() throws Exception {
		// The form is opened directly with region "0", skipping the profile screen.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UserInfoSetPrivateActivity.class)
				.putExtra("regioncode", "0");
		UserInfoSetPrivateActivity form = Robolectric.buildActivity(UserInfoSetPrivateActivity.class, start)
				.setup().get();
		// The loading dialog shown while saved real-name info is fetched has closed, so the form
		// now takes input.
		await("real-name info not loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		EditText name = form.findViewById(R.id.user_info_name_value);
		((EditText) form.findViewById(R.id.user_info_id_card_value)).setText("11010519491231002X");
		click(form.findViewById(R.id.set_private_btn_submit));
		// The error is set on the name field during the click itself, so it can be checked
		// straight away.
		assertEquals(form.getString(R.string.tips_input_name), name.getError().toString());
		// The sleep and idle give a request, if one were sent, time to reach the server and its
		// reply time to be handled, so the null check below means nothing was saved.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(user.optJSONObject("realname"));
		assertFalse(form.isFinishing());
	}

	/** The bridge call a page makes after an operation (e.g. a reservation) opens the result page. */
	@Test
	public void bridgeOpensTheOperateResultWithRecommendations() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens a web screen on a local URL; the bridge is driven directly below, so the page's
		// contents do not matter here.
		WebActivity.start(from, "http://127.0.0.1/page", "0", null, 0, false);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		EWJavascriptClient bridge = new EWJavascriptClient(web, (WebView) web.findViewById(R.id.webview));
		// The payload gives game id 101, the result title and content, and region "0"; the title
		// and content are expected back on the result page unchanged.
		bridge.JS2And("jumpToOperateResultActivity",
				"{\"appID\":101,\"title\":\"预约成功\",\"content\":\"开服时会通知你\",\"curRegionCode\":\"0\"}");
		// The bridge starts the result page for a result, so the intent is taken from the
		// started-for-result record.
		Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
		final PublicOperateResultActivity result = Robolectric.buildActivity(PublicOperateResultActivity.class, started)
				.setup().get();
		assertEquals("预约成功", text(result, R.id.operate_result_title));
		assertEquals("开服时会通知你", text(result, R.id.operate_result_content));
		assertEquals(View.GONE, result.findViewById(R.id.btn_operate_result_share).getVisibility());
		// games of the same type as game 101
		final View recommend = result.findViewById(R.id.operate_recommend_layout);
		// Recommendations arrive in a separate request and their layout becomes visible only then.
		await("no recommendations", () -> recommend.getVisibility() == View.VISIBLE);
		assertEquals("同类游戏", text(result, R.id.operate_recommend_title));
		// Two games are expected, matching the server data for games of the same type as 101.
		assertEquals(2, ((RecyclerView) result.findViewById(R.id.operate_recommend_recyclerview)).getAdapter().getItemCount());

		click(result.findViewById(R.id.btn_public_topbar_complete));
		assertTrue(result.isFinishing());
		// Releases the bridge created for this test.
		bridge.onDestroy();
	}
}
