/*
 * Drives the video path from the reserve list to playback. A media tap on the reserve list must
 * start GameVideoPlayActivity. The JzvdStd player in that activity must then hold the tapped URL
 * and an ExoPlayer-backed JZMediaExo interface, and it must reach Jzvd.STATE_ERROR within twenty
 * seconds. setUp starts the local GameBoxServer and sets player1's token before any screen is
 * built. tearDown releases every Jzvd video before it stops the server.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameStatus;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.view.JZMediaExo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.mibetia.common.utility.ServerHost;

/**
 * A game's video entry (the reserve list's media tap, on Wi-Fi) opens the video screen, which plays
 * through JZMediaExo on ExoPlayer. Robolectric decodes nothing: the stand-in has no such video, so
 * the player must end in its error state, not crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class GameVideoPlayTest {

	private GameBoxServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// The token comes from the server's own users table, so the screens' requests carry the
		// token the server issued for player1.
		GameBoxApplication.setToken(server.getData().tokenOf(server.getData().find("users", "username", "player1")));
	}

	@After
	public void tearDown() {
		// Releasing all videos first ends any player left from the test before the server it reads
		// from goes away.
		Jzvd.releaseAllVideos();
		stopServer(server);
	}

	@Test
	public void gameVideoEntryOpensThePlayer() throws Exception {
		ReserveGameListActivity list = Robolectric.buildActivity(ReserveGameListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReserveGameListActivity.class)).setup().get();
		GameInfo2 game = new GameInfo2(server.getData().find("games", "appid", "101"));
		// The video address is built on the host held in the ServerHost system property, under
		// /video/.
		String url = System.getProperty(ServerHost.PROPERTY) + "/video/sanguo.mp4";
		list.onMediaClick(game, new GameStatus(new JSONObject().put("videourl", url).put("videotitle", "三国群英传")));
		// onMediaClick only starts an activity, so the intent is read back from the shadow and the
		// play screen is then built from exactly that intent.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(GameVideoPlayActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<GameVideoPlayActivity> play = Robolectric.buildActivity(GameVideoPlayActivity.class, started).setup();
		JzvdStd player = play.get().findViewById(R.id.video_player);
		assertEquals(url, player.jzDataSource.getCurrentUrl());
		assertTrue(player.mediaInterface instanceof JZMediaExo);
		// Robolectric's TextureView never gets a surface: hand the player one as the view would
		player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		// Each turn sleeps 20 ms of real time and then runs 200 ms of main-looper time, up to a 20
		// s real-time deadline. The sleep lets the player's own threads make progress, and idleFor
		// runs the callbacks they post to the main thread.
		long end = System.currentTimeMillis() + 20000;
		while (player.state != Jzvd.STATE_ERROR) {
			if (System.currentTimeMillis() > end) {
				fail("player state " + player.state);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// The activity goes through its teardown callbacks, and the looper is drained so work
		// posted during destroy runs before tearDown releases the players.
		play.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
