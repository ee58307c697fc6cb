/*
 * Static wrappers that map each article action to a fixed action code and extend value, then send
 * both through one report helper.
 */
package com.cw.gamebox.ui.report;

import android.content.Context;

import com.cw.gamebox.model.Article;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.share.ShareHelper;

/**
 * 文章操作上报：点赞、分享、删除、加精、置顶、评论点赞、评论、回复、发布。
 * 每个操作在服务器确认成功之后调用一次，通过 HttpClient.reportStat（ApiUrls.EXTEND_EVENT）上报，
 * position 为文章 id，extend 为该操作的附加信息，不关心结果。
 */
public final class ArticleActions {

    /** reportStat 的 type：文章操作 */
    private static final int TYPE_ARTICLE = 3;

    /**
     * Sent as the action argument of reportStat; changing a value changes the code the server
     * receives.
     */
    private static final int ACTION_LIKE = 1;
    private static final int ACTION_SHARE = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_ESSENCE = 4;
    private static final int ACTION_TOP = 5;
    private static final int ACTION_COMMENT_LIKE = 6;
    private static final int ACTION_COMMENT = 7;
    private static final int ACTION_REPLY = 8;
    private static final int ACTION_PUBLISH = 9;

    private ArticleActions() {
    }

    /**
     * Methods that take an Article read its id directly, so the article must not be null.
     */
    public static void onLiked(Context context, Article article, String regionCode) {
        report(context, ACTION_LIKE, article.getId(), "", regionCode);
    }

    public static void onShared(Context context, Article article, ShareHelper.ShareResult result, String regionCode) {
        // A null share result sends an empty extend; otherwise the enum constant's name is sent.
        report(context, ACTION_SHARE, article.getId(), result == null ? "" : result.name(), regionCode);
    }

    public static void onDeleted(Context context, Article article, String regionCode) {
        report(context, ACTION_DELETE, article.getId(), "", regionCode);
    }

    public static void onEssenceSet(Context context, Article article, String regionCode) {
        report(context, ACTION_ESSENCE, article.getId(), "", regionCode);
    }

    public static void onTopSet(Context context, Article article, String regionCode) {
        report(context, ACTION_TOP, article.getId(), "", regionCode);
    }

    public static void onCommentLiked(Context context, long articleId, int commentId, String regionCode) {
        // Example: articleId 42, commentId 7 and a null region report type 3, action 6, position
        // "42", extend "7" and region "".
        report(context, ACTION_COMMENT_LIKE, articleId, Integer.toString(commentId), regionCode);
    }

    public static void onCommentPublished(Context context, long articleId, String regionCode) {
        report(context, ACTION_COMMENT, articleId, "", regionCode);
    }

    /** ownerId：被回复的评论 id */
    public static void onReplyPublished(Context context, long articleId, int ownerId, String regionCode) {
        report(context, ACTION_REPLY, articleId, Integer.toString(ownerId), regionCode);
    }

    public static void onPublished(Context context, Article article, String regionCode) {
        // The extend value carries the article's circle id as a decimal string.
        report(context, ACTION_PUBLISH, article.getId(), Long.toString(article.getCircleId()), regionCode);
    }

    private static void report(Context context, int action, long articleId, String extend, String regionCode) {
        // A null region code becomes an empty string, so reportStat never receives null there; the
        // article id is sent as text.
        HttpClient.reportStat(context, TYPE_ARTICLE, action, Long.toString(articleId), extend,
                regionCode == null ? "" : regionCode);
    }
}
