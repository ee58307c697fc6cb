package com.cw.gamebox.listener;

import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;

/**
 * Told when a game comment was added, changed (liked, replied to...) or deleted, or one of its
 * replies changed, on another screen.
 */
public interface CommentChangeListener {

    void onCommentAdded(Comment comment);

    void onCommentChanged(Comment comment);

    void onCommentDeleted(Comment comment);

    void onReplyChanged(CommentAuthor reply);
}
