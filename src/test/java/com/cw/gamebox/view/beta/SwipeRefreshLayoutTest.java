/*
 * Places a SwipeRefreshLayout with one full-size child in an activity, then measures and lays it
 * out by hand at 480 by 800. Synthetic touch sequences go through dispatchTouchEvent, and the
 * listener's calls are counted in the refreshes field.
 */
package com.cw.gamebox.view.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    /**
     * A field, not a local, because the listener lambda increments it.
     */
    private int refreshes;

    @Test
    public void aLongPullDownRefreshesAndAShortOneDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayout layout = new SwipeRefreshLayout(activity);
        layout.addView(new View(activity), new ViewGroup.LayoutParams(-1, -1));
        activity.setContentView(layout, new ViewGroup.LayoutParams(-1, -1));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Explicit layout gives the child bounds before any touch arrives.
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(() -> refreshes++);

        // A 30-pixel pull must not trigger the listener.
        pull(layout, 30);
        assertEquals(0, refreshes);

        pull(layout, 700);
        assertEquals(1, refreshes);
        // After a triggered pull the layout stays refreshing, since nothing here stops it.
        assertTrue(layout.isRefreshing());
    }

    /**
     * Sends DOWN at y = 100, then ten MOVE events 10 ms apart each advancing distance / 10, then
     * UP at y + distance after 120 ms; for 700 the moves land at 170, 240, …, 800.
     */
    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        float y = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, y + distance, 0));
    }
}
