package com.cw.gamebox.ui.home;

import com.cw.gamebox.model.PostsListResponse;

/**
 * Posted by PostsListLoader whenever fresh or cached posts data exists, regardless of refresh.
 */
class PostsDisplayTask implements Runnable {
    private final PostsListResponse postsList;
    final PostsListLoader loader;

    PostsDisplayTask(PostsListLoader loader, PostsListResponse postsList) {
        this.loader = loader;
        this.postsList = postsList;
    }

    @Override
    public void run() {
        loader.fragment.showPosts(postsList);
    }
}
