package com.cw.gamebox.common;

public class InitThreadLauncher {
    /**
     * Stays true for the life of the process, so later calls start nothing, even after the thread
     * ends.
     */
    static boolean started = false;

    /** Starts the thread only on the first call; returns whether it was started now. */
    public static boolean startOnce() {
        boolean launched = true;
        if (started) {
            launched = false;
        } else {
            started = true;
            new InitThread().start();
        }
        return launched;
    }
}
