package com.cw.gamebox.listener;

import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleReply;

/**
 * Told when an article comment or one of its replies changed (e.g. liked) on the reply list.
 */
public interface ReplyItemListener {

    void onCommentChanged(ArticleComment comment);

    void onReplyChanged(ArticleReply reply);
}
