/*
 * Opens dynamics, messages and the moderator application through the static starters their callers
 * use. The intents are read back from a caller's shadow and then built into real activities. The
 * server is seeded per test, either through getData().add or through login, before the screen
 * loads. Each check waits with await on text or adapter counts, because every screen fills itself
 * from asynchronous requests. The phone-sized qualifier keeps list heights, and therefore the
 * number of rows shown and the page loading, close to a real device.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.click;
import static com.cw.gamebox.Screens.login;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static com.cw.gamebox.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

/** Dynamics, messages and the moderator application, each started as its callers start it. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen, so its lists show a phone's worth of rows.
@Config(application = GameBoxApplication.class, qualifiers = "w360dp-h800dp")
public class MessageScreensTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		login(server, "player1");
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	@Test
	public void dynamicDetailShowsItsComments() throws Exception {
		// A bare Activity serves as the caller, so createIntent builds the intent exactly as other
		// screens would.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = DynamicInfoActivity.createIntent(caller, 1101, "0", DynamicInfoActivity.OperateType.OperateNormal);
		final DynamicInfoActivity activity = Robolectric.buildActivity(DynamicInfoActivity.class, intent).setup().get();
		// texts gathers the decor view's visible text, so the dynamic's body is found wherever the
		// layout puts it.
		await("dynamic not shown", () -> texts(activity.getWindow().getDecorView()).contains("今天抽到了橙色武将"));
		// The comment is looked for only inside the comment layout, not anywhere on the screen.
		assertTrue(texts(activity.findViewById(R.id.dynamic_comment_layout)).contains("恭喜恭喜"));
	}

	@Test
	public void messageArchivesPageOnScroll() throws Exception {
		// Adds 25 articles for app 101 on the days 01 to 25, which is more than one page of 20.
		for (int i = 0; i < 25; i++) {
			server.getData().add("articles", new JSONObject().put("aid", 5000 + i).put("atype", 1).put("appid", 101)
					.put("title", "消息" + i).put("imgurl", "").put("pubdate", String.format("2024-05-%02d 10:00:00", i + 1)));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageArchivesListActivity.class)
				.putExtra("AppID", 101).putExtra("ArchivesCardID", 1).putExtra("regioncode", "0");
		// A finger drives the list (touch mode), so no row holds a selection that the list keeps in view.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MessageArchivesListActivity activity = Robolectric.buildActivity(MessageArchivesListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.message_archives_list);
		await("first page", () -> list.getAdapter().getCount() > 1);
		// The first page holds 20 articles plus the footer row.
		assertEquals(20 + 1, list.getAdapter().getCount());
		// Selecting row 20, the footer, brings the end of the list into view, and that is what
		// asks for the next page.
		list.setSelection(20);
		// a frame passes, so the list lays out at its new position
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// app 101's two articles in data.json and the 25 added, plus the footer
		await("second page", () -> list.getAdapter().getCount() == 27 + 1);
	}

	@Test
	public void messageDetailMenuOpensItsTarget() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
				.putExtra(MessageDetailActivity.PARAM_KEY_TOPICID, 901);
		final MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		final TextView menu = (TextView) activity.findViewById(R.id.message_detail_tv_bottom_menu_0);
		// The bottom menus arrive with the topic's data; a click made before the first menu reads
		// 礼包 would have no target.
		await("menus not loaded", () -> "礼包".contentEquals(menu.getText()));
		click(activity.findViewById(R.id.message_detail_relative_bottom_menu_00));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GiftPackInfoActivity.class.getName(), next.getComponent().getClassName());
		// The menu hands the detail screen pack 9001 as a serializable GiftPack extra under
		// GiftPackinfokey.
		assertEquals(9001, ((com.cw.gamebox.model.GiftPack) next.getSerializableExtra("GiftPackinfokey")).getGiftPackId());
	}

	@Test
	public void commentMessageOpensItsPost() throws Exception {
		GameBoxApplication.setLoginName("player1");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// start only fires an intent from the caller; the list screen is built from that intent on
		// the next line.
		ArticleMessageListActivity.start(caller, "0");
		final ArticleMessageListActivity activity = Robolectric.buildActivity(ArticleMessageListActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		// item_layout exists only once a message row has been inflated.
		await("message not shown", () -> activity.findViewById(R.id.item_layout) != null);
		// who commented, and what they did
		assertEquals("消除达人评论了你的帖子", ((TextView) activity.findViewById(R.id.item_nickname)).getText().toString());
		click(activity.findViewById(R.id.item_layout));
		// Tapping the row starts the post screen with ArticleId 701, the post that was commented
		// on.
		assertEquals(701, shadowOf(activity).getNextStartedActivity().getLongExtra("ArticleId", 0));
	}

	@Test
	public void moderatorCandidatesListTheLoadedCircles() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ApplyModeratorActivity.launch(caller, "0");
		ApplyModeratorActivity activity = Robolectric.buildActivity(ApplyModeratorActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		final ListView candidates = (ListView) activity.findViewById(R.id.gamecircle_listview);
		// isShown requires the list and all its parents to be visible, so this also waits for the
		// candidate list to be on screen, not just filled.
		await("candidates not listed", () -> candidates.isShown() && texts(candidates).contains("三国群英传"));
	}

	@Test
	public void moderatorApplicationIsSentOnce() throws Exception {
		// login returns player2's user record, and the phone is put into it before the screen
		// loads.
		login(server, "player2").put("phone", "13800000002");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ApplyModeratorActivity.launchWithCircle(caller, 801, "0");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		final ApplyModeratorActivity activity = Robolectric.buildActivity(ApplyModeratorActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.circle_select_name);
		// launchWithCircle preselects circle 801, and its name appears once the circle has loaded.
		await("circle not selected", () -> "三国群英传".contentEquals(name.getText()));
		assertTrue(texts(activity.getWindow().getDecorView()).contains("版主身份象征|"));
		assertEquals("我要申请", ((TextView) activity.findViewById(R.id.btn_apply)).getText().toString());
		click(activity.findViewById(R.id.btn_apply));
		final Dialog qualification = ShadowDialog.getLatestDialog();
		// The qualification dialog loads its content, and its progress view hiding marks the load
		// as done before the positive button is pressed.
		await("qualifications not shown", () -> qualification.findViewById(R.id.refresh_progress).getVisibility() != View.VISIBLE);
		click(qualification.findViewById(R.id.btn_dialog_positive));
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.reason_edit_phone)).setText("13800000002");
		((EditText) reason.findViewById(R.id.reason_edit_qq)).setText("10002");
		((EditText) reason.findViewById(R.id.reason_edit_reason)).setText("每天都玩，想帮新人");
		click(reason.findViewById(R.id.btn_dialog_positive));
		final JSONArray applies = server.getData().array("moderatorapplies");
		// Waiting for exactly one stored application and for the reason dialog to close means a
		// second send would fail the length check.
		await("application not sent", () -> applies.length() == 1 && !reason.isShowing());
		// 1002 is player2's user id, so the application is stored under the signed-in user.
		assertEquals(1002, applies.getJSONObject(0).getInt("userid"));
		assertEquals(801, applies.getJSONObject(0).getInt("gamecircleid"));
		assertEquals("每天都玩，想帮新人", applies.getJSONObject(0).getString("applycontent"));
	}
}
