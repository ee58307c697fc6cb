/*
 * Runnable that clears the fragment's pendingActivity and then calls finishRefresh, both from the
 * handler's queue.
 */
package com.cw.gamebox.ui.home;

class PostsFinishTask implements Runnable {
    final PostsListLoader loader;

    PostsFinishTask(PostsListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.pendingActivity = false;
        loader.fragment.finishRefresh();
    }
}
