package com.cw.gamebox.ui.home;

/**
 * Runnable class for applying pending-tab.
 */
class PendingTabRunnable implements Runnable {
	/**
	 * Posted from onResume so applyPendingTab runs after the delay on the UI thread.
	 */
	final GameTabFragment fragment;

	/**
	 * Constructor method.
	 * @param dest target object.
	 */
	PendingTabRunnable(final GameTabFragment dest) {
		fragment = dest;
	}
	
	/**
	 * Main method.
	 */
	@Override
	public void run() {
		fragment.applyPendingTab();
	}
}
