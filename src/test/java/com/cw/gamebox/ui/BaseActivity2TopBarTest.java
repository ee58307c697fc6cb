/*
 * Checks BaseActivity2's top bar through two minimal subclasses. HookScreen overrides each click
 * hook to append to a log, while PlainScreen keeps the base behaviour. Each test builds a screen
 * with setup, clicks bar views by id, and then reads the log, the views' visibility, or whether
 * the activity is finishing.
 */
package com.cw.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cw.gamebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivity2TopBarTest {

    /** A screen that records which top-bar hooks are reached. */
    public static class HookScreen extends BaseActivity2 {
        /**
         * Each hook appends its name and a semicolon, so a test reads the order of clicks as one
         * string.
         */
        final StringBuilder calls = new StringBuilder();
        TextView content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setContentView is expected to place the view inside the base's activity_content
            // container, which contentAndTitleGoIntoTheBar checks through the view's parent.
            super.onCreate(savedInstanceState);
            content = new TextView(this);
            setContentView(content);
            setTitle("title");
        }

        @Override
        protected void onBackClick() {
            calls.append("back;");
        }

        @Override
        protected void onRightButtonClick() {
            calls.append("right;");
        }

        @Override
        protected void onCloseClick() {
            calls.append("close;");
        }

        @Override
        protected void onSecondRightButtonClick() {
            calls.append("second;");
        }
    }

    /** A screen that keeps the base's default back handling. */
    public static class PlainScreen extends BaseActivity2 {
    }

    @Test
    public void backAndTitleReachTheBackHook() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        screen.findViewById(R.id.btn_public_topbar_back).performClick();
        // Clicking the title also reaches onBackClick, so two back entries are logged.
        screen.findViewById(R.id.topbar_title).performClick();
        assertEquals("back;back;", screen.calls.toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rightButtonsAndCloseReachTheirHooks() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        screen.setRightText("发布");
        // The right, second-right and close buttons are made visible before they are clicked.
        screen.setRightButtonVisibility(View.VISIBLE);
        screen.setSecondRightButtonVisibility(View.VISIBLE);
        screen.setCloseButtonVisibility(View.VISIBLE);
        screen.findViewById(R.id.btn_right).performClick();
        screen.findViewById(R.id.btn_beside_right).performClick();
        screen.findViewById(R.id.btn_public_topbar_close).performClick();
        assertEquals("right;second;close;", screen.calls.toString());
        assertEquals("发布", ((TextView) screen.findViewById(R.id.btn_right)).getText().toString());
        assertEquals(View.VISIBLE, screen.getCloseButtonVisibility());
    }

    @Test
    public void contentAndTitleGoIntoTheBar() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        // The content view's direct parent must be the activity_content container.
        assertSame(screen.findViewById(R.id.activity_content), screen.content.getParent());
        assertEquals("title", ((TextView) screen.findViewById(R.id.topbar_title)).getText().toString());
        // showLoading and hideLoading switch refresh_progress between VISIBLE and GONE.
        screen.showLoading();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refresh_progress).getVisibility());
        screen.hideLoading();
        assertEquals(View.GONE, screen.findViewById(R.id.refresh_progress).getVisibility());
    }

    @Test
    public void wholeBarTitleAndDividerCanBeHidden() {
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        screen.setTopBarVisibility(View.GONE);
        screen.setTopBarLineVisibility(View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.topbar_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bg_topbar_line_layout).getVisibility());
        // Hiding the bar and its divider still leaves the content visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_content).getVisibility());
        screen.setTopBarVisibility(View.VISIBLE);
        // Hiding only the title keeps the rest of the bar visible.
        screen.setTitleVisibility(View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.topbar_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.topbar_title).getVisibility());
    }

    @Test
    public void defaultBackClosesThePage() {
        // Without an override, a back click finishes the activity.
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        screen.findViewById(R.id.btn_public_topbar_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
