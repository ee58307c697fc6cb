/*
 * Starts the app as the launcher would and drives it on a 360x640 dp screen against a local
 * GameBoxServer started for each test. Each test goes through SplashActivity to the intent it
 * starts and builds MainActivity from that intent. It then polls with run(), which advances the
 * main looper and sleeps for the same time, until the expected text or tab state appears or a
 * round limit runs out. Expected names come from the server's games and giftpacks lists.
 * MainActivity.running is static and is cleared in next() before each splash start.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.shows;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.net.Uri;

import com.cw.gamebox.R;

import com.cw.gamebox.server.GameBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app started from its launcher reaches MainActivity with the home tab filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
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
    public void launcherReachesHomeWithServerData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is used, so the splash starts with what the app
        // declares for its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // At most 300 rounds of 20 ms, about 6 s of looper and real time, for the splash to start
        // its next screen.
        for (int i = 0; i < 300 && next == null; i++) {
            run(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first game and the first gift pack in the server's data are the names the home tab
        // is expected to show.
        String game = server.getData().list("games").get(0).getString("appname");
        String pack = server.getData().list("giftpacks").get(0).getString("packname");
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 250 && !(shows(root, game) && shows(root, pack)); i++) {
            run(20);
        }
        assertTrue("home shows no game " + game, shows(root, game));
        assertTrue("home shows no gift pack " + pack, shows(root, pack));
        // The message is built the same way for each protocol the server recorded. A toast with
        // that exact text fails the test and names the protocol.
        for (JSONObject request : server.getData().list("requests")) {
            String unknown = "未知的协议: " + request.getString("protocol");
            assertFalse(unknown, ShadowToast.showedToast(unknown));
        }
    }

    @Test
    public void eachTabShowsItsOwnContent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // next(launch) runs the splash and returns the intent it started; the controller is kept
        // so the activity can be taken down at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next(launch)).setup();
        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        // These resource strings serve as markers: their presence or absence in the decor view
        // tells which tab is displayed.
        String manage = app.getString(R.string.start_manage_installed);
        String mine = app.getString(R.string.start_mine_account);
        String pack = server.getData().list("giftpacks").get(0).getString("packname");

        main.findViewById(R.id.main_tab_manage).performClick();
        assertTrue("manage tab shows nothing of its own", waitFor(root, manage));
        main.findViewById(R.id.main_tab_game).performClick();
        boolean gameShown = false;
        // The game tab passes when any one of the server's games is shown, not a particular one.
        for (int i = 0; i < 250 && !gameShown; i++) {
            run(20);
            for (JSONObject game : server.getData().list("games")) {
                gameShown |= shows(root, game.getString("appname"));
            }
        }
        assertTrue("game tab shows no game", gameShown);
        assertFalse(shows(root, manage));
        main.findViewById(R.id.main_tab_mine).performClick();
        assertTrue("mine tab shows nothing of its own", waitFor(root, mine));
        main.findViewById(R.id.main_tab_home).performClick();
        assertTrue("home tab shows no gift pack", waitFor(root, pack));
        assertFalse(shows(root, mine));
        for (JSONObject request : server.getData().list("requests")) {
            String unknown = "未知的协议: " + request.getString("protocol");
            assertFalse(unknown, ShadowToast.showedToast(unknown));
        }
        // Takes the activity through pause, stop and destroy so its lifecycle is ended before the
        // next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void launchUriWithBadJsonFailsAndGoesOnToMain() throws Exception {
        // The part after the host is not valid JSON. The splash must set launchFailed, leave the
        // static launchParams null and still start MainActivity.
        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("gamebox://x/{bad"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, bad).setup().get();
        assertTrue("bad JSON not refused", splash.launchFailed);
        assertEquals(null, SplashActivity.launchParams);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void homePageGameTabWithoutAPageOpensTheGameTab() throws Exception {
        // A homepage setting with totype 7 and empty data is expected to leave the main screen
        // with its game tab checked.
        server.getData().settings().getJSONObject("homepage").put("totype", 7).put("data", "");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(launch)).setup().get();
        RadioButton game = (RadioButton) main.findViewById(R.id.main_tab_game);
        for (int i = 0; i < 250 && !game.isChecked(); i++) {
            run(20);
        }
        assertTrue("game tab not opened", game.isChecked());
    }

    /**
     * Builds the splash from the launch intent and hands it to the overload below, which does the
     * polling.
     */
    private static Intent next(Intent launch) throws InterruptedException {
        return next(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
    }

    /**
     * Polls the splash for its started intent and fails if none comes within 300 rounds of 20 ms.
     */
    private static Intent next(Activity splash) throws InterruptedException {
        MainActivity.running = false; // the static flag outlives an earlier test's MainActivity
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            run(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started nothing", next);
        return next;
    }

    /**
     * Returns whether the text shows, after at most 250 rounds of 20 ms (about 5 s), stopping
     * early once it does.
     */
    private static boolean waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 250 && !shows(root, text); i++) {
            run(20);
        }
        return shows(root, text);
    }

    /**
     * Advances the main looper's clock by ms and also sleeps ms of real time, so both delayed
     * main-thread work and work on other threads get time to run.
     */
    private static void run(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
