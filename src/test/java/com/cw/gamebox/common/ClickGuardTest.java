package com.cw.gamebox.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void secondClickInsideWindowIsDropped_clickAfterWindowPasses() {
        // the guard is static: start from "no click yet", as a new process does
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -ClickGuard.MIN_CLICK_INTERVAL);
        assertTrue(ClickGuard.isClickAllowed());
        SystemClock.sleep(ClickGuard.MIN_CLICK_INTERVAL - 100);
        assertFalse(ClickGuard.isClickAllowed());
        SystemClock.sleep(100);
        assertTrue(ClickGuard.isClickAllowed());
    }
}
