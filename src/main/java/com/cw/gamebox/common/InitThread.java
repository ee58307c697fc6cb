package com.cw.gamebox.common;

/**
 * Started by {@link InitThreadLauncher#startOnce()}: waits a short time, then clears
 * {@code InitThreadLauncher.started} so the next call is let through again. Until then every
 * startOnce() returns false, which is what keeps a double tap from starting a screen twice.
 */
class InitThread extends Thread {

    /** How long startOnce() keeps refusing after it let a call through (ms). */
    static final long RESET_DELAY = 500;

    @Override
    public void run() {
        try {
            Thread.sleep(RESET_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        InitThreadLauncher.started = false;
    }
}
