/*
 * Checks that InitThreadLauncher.startOnce succeeds once, refuses while started is set, and
 * succeeds again after the init thread clears the flag.
 */
package com.cw.gamebox.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitThreadLauncherTest {

    @Test
    public void startOnceRefusesUntilInitThreadResetsTheFlag() throws InterruptedException {
        // The flag is static and shared across tests, so it is reset before the first call.
        InitThreadLauncher.started = false;
        assertTrue(InitThreadLauncher.startOnce());
        assertFalse(InitThreadLauncher.startOnce());
        // InitThread sleeps in real time on its own thread, then clears the flag.
        long deadline = System.currentTimeMillis() + InitThread.RESET_DELAY + 2000;
        while (InitThreadLauncher.started && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(InitThreadLauncher.startOnce());
    }
}
