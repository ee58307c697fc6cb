/*
 * Checks that FollowManager's static follow state follows the server through a refresh, a follow,
 * an unfollow and a second refresh. player1's token is installed first, and an AsyncLoadTask is
 * registered that counts its onChanged calls. Each step is awaited by the count reaching one more,
 * so the state is read only after that change has been announced. Topic membership is checked by
 * scanning FollowManager.followedTopics for an id.
 */
package com.cw.gamebox.common;

import static com.cw.gamebox.Screens.await;
import static com.cw.gamebox.Screens.startServer;
import static com.cw.gamebox.Screens.stopServer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Follow then unfollow of a topic changes the follow state the screens read, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameBoxApplication.class)
public class FollowManagerTest {

    private GameBoxServer server;
    private Context context;
    /**
     * Incremented by the registered task on every onChanged; each step of the test expects exactly
     * one more.
     */
    private int changes;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        context = RuntimeEnvironment.getApplication();
        // player1 (1001): follows user 1002 and circle 801 (topic 901), not circle 802 (topic 902)
        JSONObject user = server.getData().find("users", "userid", "1001");
        // Requests are made as player1, using the token the server derives for that user's record.
        GameBoxApplication.setToken(server.getData().tokenOf(user));
        new AsyncLoadTask(context) {
            @Override
            public void onChanged() {
                changes++;
            }
        }.register();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private void awaitChange(int count) throws Exception {
        // Uses "at least" count, so an extra notification would not make the wait fail.
        await("no change notification", () -> changes >= count);
    }

    private static boolean followsTopic(int topicId) {
        // Linear scan by id; an empty list gives false.
        for (FollowedUser topic : FollowManager.followedTopics) {
            if (topic.getId() == topicId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followThenUnfollowChangesTheState() throws Exception {
        FollowManager.refresh(context);
        awaitChange(1);
        assertTrue(FollowManager.followedUserIds.contains(1002));
        assertTrue(followsTopic(901));
        assertFalse(followsTopic(902));

        final StringBuilder calls = new StringBuilder();
        // Records each result in order, so the final check also shows that neither call failed nor
        // ran twice.
        FollowCallback callback = new FollowCallback() {
            @Override
            public void onSuccess() {
                calls.append("ok;");
            }

            @Override
            public void onFailure() {
                calls.append("fail;");
            }
        };
        FollowManager.follow(context, 902, 0, "110", callback);
        awaitChange(2);
        assertTrue(followsTopic(902));

        FollowManager.unfollow(context, 902, 0, callback);
        awaitChange(3);
        assertFalse(followsTopic(902));
        // Exactly one success per call, follow first and unfollow second, gives "ok;ok;".
        assertTrue(calls.toString(), "ok;ok;".equals(calls.toString()));

        // the server keeps it: a fresh load agrees
        FollowManager.refresh(context);
        awaitChange(4);
        assertTrue(followsTopic(901));
        assertFalse(followsTopic(902));
    }
}
