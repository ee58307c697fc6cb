package com.cw.gamebox.ui;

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
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mibetia.common.utility.ServerHost;

import com.cw.gamebox.server.GameBoxServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app started from its launcher reaches MainActivity with the home tab filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    private static GameBoxServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameBoxServer();
        System.setProperty(ServerHost.PROPERTY, server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherReachesHomeWithServerData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            run(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String game = server.getData().list("games").get(0).getString("appname");
        String pack = server.getData().list("giftpacks").get(0).getString("packname");
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 250 && !(shows(root, game) && shows(root, pack)); i++) {
            run(20);
        }
        assertTrue("home shows no game " + game, shows(root, game));
        assertTrue("home shows no gift pack " + pack, shows(root, pack));
        for (JSONObject request : server.getData().list("requests")) {
            String unknown = "未知的协议: " + request.getString("protocol");
            assertFalse(unknown, ShadowToast.showedToast(unknown));
        }
    }

    private static void run(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
