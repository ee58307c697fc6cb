/*
 * Checks the share board end to end. ShareHelper.share on a plain Activity starts the board, and
 * the board is built from that recorded intent. Its list fills from the share types of a local
 * GameBoxServer. The test polls until the ListView has an adapter and children, compares the count
 * and names with the server data, then taps the first row and reads what the callback wrote into
 * result. ShareHelper.shareTypes is static, so it is cleared before each test and the board never
 * starts with types held from an earlier test.
 */
package com.cw.gamebox.ui;

import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.server.GameBoxServer;
import com.cw.gamebox.share.ShareHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The newer share entry: ShareHelper.share opens the board, which lists the server's share channels. */
@RunWith(RobolectricTestRunner.class)
public class ShareBoardActivityTest {

    private GameBoxServer server;
    /**
     * Each callback appends its outcome and the ShareResult here. The final assertEquals therefore
     * also fails if the wrong callback runs or a callback runs twice.
     */
    private String result = "";

    @Before
    public void setUp() throws Exception {
        server = startServer();
        ShareHelper.shareTypes.clear();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    @Test
    public void boardListsTheServersChannelsAndSharesToQq() throws Exception {
        // A bare Activity is enough to host ShareHelper; the board it starts is read from that
        // activity's started intents.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo(new JSONObject().put("title", "星际远征").put("summary", "一起来玩")
                .put("targeturl", "http://www.gamebox.example/game/105"));
        new ShareHelper(screen).share(info, new ShareHelper.ShareCallback() {
            public void onSuccess(ShareHelper.ShareResult r) { result += "success " + r; }
            public void onFailture(ShareHelper.ShareResult r, String error) { result += "failure " + r + " " + error; }
            public void onCancle(ShareHelper.ShareResult r) { result += "cancel " + r; }
        });
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ShareBoardActivity board = Robolectric.buildActivity(ShareBoardActivity.class, intent).setup().get();
        ListView list = (ListView) board.findViewById(R.id.share_listview);
        // Up to 250 rounds of 20 ms of looper time plus 20 ms of real time, about 5 s, because the
        // list is filled after the server answers. The loop stops as soon as rows are laid out.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        String[] names = { "QQ好友", "QQ空间", "微信好友", "朋友圈" };
        // The row count must equal the length of the server's sharetypes array, but only the first
        // four names are checked, in order.
        assertEquals(server.getData().array("sharetypes").length(), list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.share_type_name);
            assertEquals(names[i], name.getText().toString());
        }
        // the QQ stand-in answers through the board's listener
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure qqfriend 分享失败", result);
        assertTrue(board.isFinishing());
    }
}
