package com.example.ewansocialsdk.share;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.server.GameBoxServer;
import com.example.ewansocialsdk.activity.ShareBoardActivity;
import com.example.ewansocialsdk.activity.ShareEditActivity;
import com.example.ewansocialsdk.common.ViewIds;
import com.example.ewansocialsdk.qq.TencentSessionStore;
import com.example.ewansocialsdk.txweibo.ShowLoadingActivity;
import com.example.ewansocialsdk.widget.TitleBarLayout;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The share SDK's jobs as the app's screens run them: ShareManager.share from a screen opens the
 * board, a platform cell opens the edit screen, its send button goes to the platform (stand-ins and
 * the served WeChat opensdk, without the WeChat app) and the result reaches the screen's
 * ShareCallback. Each test starts with the Application's ShareManager.init against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

	private GameBoxServer server;
	private Context context;
	private final List<Integer> results = new ArrayList<Integer>();
	private final ShareCallback callback = new ShareCallback() {
		@Override
		public void onResult(int shareAction) {
			results.add(shareAction);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = startServer();
		context = RuntimeEnvironment.getApplication();
		// the Application's call
		ShareManager.getInstance().init(context, "10003", PacketConfig.loadPacketId(context), 1, ShareType.vertical);
	}

	@After
	public void tearDown() {
		stopServer(server);
	}

	/** Waits for setUp's init: the social init request, answered into InitInfoStore. */
	private void finishInit() throws Exception {
		ShareManager manager = ShareManager.getInstance();
		for (int i = 0; i < 500 && !manager.isShared(); i++) {
			idle();
		}
		assertTrue("init did not finish", manager.isShared());
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** Shares from a screen as GameInfoActivity does and opens the board it starts. */
	private ShareBoardActivity openBoard() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ShareManager.getInstance().setTitle("好游戏");
		ShareManager.getInstance().setDescription("");
		ShareManager.getInstance().share(screen, "", 17, "", callback);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareBoardActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShareBoardActivity.class, intent).setup().get();
	}

	private ShareEditActivity pick(ShareBoardActivity board, String platformName) {
		GridView grid = (GridView) board.findViewById(ViewIds.gridviewShare);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(ViewIds.shareboardPltformName);
			if (platformName.equals(name.getText().toString())) {
				grid.performItemClick(null, i, i);
				Intent intent = shadowOf(board).getNextStartedActivity();
				assertEquals(ShareEditActivity.class.getName(), intent.getComponent().getClassName());
				assertTrue(board.isFinishing());
				return Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
			}
		}
		throw new AssertionError("no cell " + platformName);
	}

	/** The edit screen's title bar: back on the left, send on the right. */
	private static TitleBarLayout titleBar(ShareEditActivity edit) {
		return (TitleBarLayout) ((LinearLayout) edit.findViewById(ViewIds.title)).getChildAt(0);
	}

	@Test
	public void initReachesTheSocialServerAndMarksTheSdkReady() throws Exception {
		// else the screens' share buttons show their "初始化没完成!" instead of opening the board
		finishInit();
		JSONObject request = server.getData().array("socialrequests").getJSONObject(0);
		assertEquals("100001", request.getString("protocol"));
		assertTrue(request.getString("body"), request.getString("body").matches(".*sign=[0-9a-f]{32}(&.*|$)"));
	}

	@Test
	public void boardShowsTheInitPlatformsAndReportsItself() throws Exception {
		finishInit();
		ShareBoardActivity board = openBoard();
		for (int i = 0; i < 100 && server.getData().array("sharestats").length() == 0; i++) {
			idle();
		}

		TextView reward = (TextView) board.findViewById(ViewIds.shareRewardcontent);
		assertEquals("分享成功即可获得10积分", reward.getText().toString());
		GridView grid = (GridView) board.findViewById(ViewIds.gridviewShare);
		assertEquals(server.getData().array("socialplatforms").length(), grid.getAdapter().getCount());
		JSONObject stat = server.getData().array("sharestats").getJSONObject(0);
		assertEquals("1", stat.getString("type"));
		assertEquals("0", stat.getString("platformid"));
	}

	@Test
	public void platformStandInsAnswerTheScreensCallback() throws Exception {
		finishInit();
		// platform cell, the edit screen's toast for the answer
		String[][] platforms = { { "QQ空间", "发表失败" }, { "新浪微博", "发表新浪微博失败" },
				{ "微信朋友圈", "请先安装微信客户端!" } };
		for (String[] platform : platforms) {
			results.clear();
			ShareEditActivity edit = pick(openBoard(), platform[0]);
			titleBar(edit).getRightBtn().performClick();
			runStartedScreens();

			assertEquals(platform[0], "[101]", results.toString());
			assertEquals(platform[1], ShadowToast.getTextOfLatestToast());
			assertTrue(edit.isFinishing());
		}
	}

	@Test
	public void editedTextGoesOutInTheWeiboPost() throws Exception {
		finishInit();
		// a Tencent Weibo sign-in kept as the SDK keeps it (Authorize.handleAccessToken)
		Util.saveSharePersistent(context, "ACCESS_TOKEN", "tx-token");
		ShareEditActivity edit = pick(openBoard(), "腾讯微博");
		((EditText) edit.findViewById(ViewIds.contentEdit)).setText("  一起来玩吧  ");
		titleBar(edit).getRightBtn().performClick();

		Intent post = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(ShowLoadingActivity.class.getName(), post.getComponent().getClassName());
		String text = post.getStringExtra("description");
		assertTrue(text, text.startsWith("一起来玩吧http://") && text.endsWith("&plat=1"));
		assertEquals("tx-token", post.getStringExtra("token"));
		runStartedScreens();
		// the stand-in service refuses the post
		assertEquals("[101]", results.toString());
		assertEquals("发表腾讯微博失败", ShadowToast.getTextOfLatestToast());
	}

	/** A turn of the screen while the Weibo post is sent keeps the one post and its answer. */
	@Test
	public void weiboPostSurvivesATurnOfTheScreen() throws Exception {
		// turned while the post is under way, before its answer comes back
		ActivityController<ShowLoadingActivity> loading = startWeiboPost();
		assertTrue(results.isEmpty());
		Configuration turned = new Configuration(loading.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		loading.configurationChange(turned);
		runStartedScreens();
		assertEquals("[101]", results.toString());
	}

	/** Leaving the Weibo post's progress screen before the answer comes is no crash. */
	@Test
	public void weiboPostLeftBeforeItsAnswer() throws Exception {
		ActivityController<ShowLoadingActivity> loading = startWeiboPost();
		loading.get().onBackPressed();
		loading.pause().stop().destroy();
		// the stand-in service's refusal, toasted before it is passed on
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		idle();
		assertTrue(ShadowToast.getLatestToast() != null && results.isEmpty());
	}

	/** Sends a Tencent Weibo post, signed in, and creates its progress screen, before the post's answer comes back. */
	private ActivityController<ShowLoadingActivity> startWeiboPost() throws Exception {
		finishInit();
		Util.saveSharePersistent(context, "ACCESS_TOKEN", "tx-token");
		ShareEditActivity edit = pick(openBoard(), "腾讯微博");
		titleBar(edit).getRightBtn().performClick();
		Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ShowLoadingActivity.class, post).create();
	}

	/** A QQ sign-in kept with the login answer's expiry, given in seconds, is restored while it lasts. */
	@Test
	public void qqSignInIsRestoredWithinItsLifetime() throws Exception {
		Tencent tencent = Tencent.createInstance("qq-app", context);
		tencent.setOpenId("open-1");
		tencent.setAccessToken("qq-token", "60");
		TencentSessionStore.saveSession(context, tencent, "60");
		Thread.sleep(100);
		assertTrue(TencentSessionStore.restoreSession(context, "qq-app").isSessionValid());
	}

	/** Runs the main looper, starting the screens the SDK starts, until the share callback answers. */
	private void runStartedScreens() throws Exception {
		for (int i = 0; i < 250 && results.isEmpty(); i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup();
			}
		}
	}
}
