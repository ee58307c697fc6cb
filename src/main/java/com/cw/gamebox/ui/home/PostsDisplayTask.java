/*
 * Runnable that PostsListLoader posts with the parsed ForumInfo, handing it to the fragment's
 * loadGifts through the fragment's handler.
 */
package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.ForumInfo;

class PostsDisplayTask implements Runnable {
    private final ForumInfo postsList;
    final PostsListLoader loader;

    PostsDisplayTask(PostsListLoader loader, ForumInfo postsList) {
        this.loader = loader;
        this.postsList = postsList;
    }

    @Override
    public void run() {
        loader.fragment.loadGifts(postsList);
    }
}
