/*
 * Shows one user's article feed as a nested-scroll list, loads it page by page from the server,
 * and drives inline video playback and per-article actions. The constructor builds the layout,
 * adapter and listeners, then requests the first page; scrolling near the end requests the next
 * page, using loadMoreCursor (the sysArtId of the last loaded article). Each response goes through
 * onArticlesLoaded, which edits the shared articles list and the footer text, then schedules
 * autoPlayVisibleVideo. Clicks from the adapter, the menu dialog and the video player lead to
 * network actions whose callbacks edit articles in place and rebind the visible holders found
 * through the holder_tag view tag.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ArticleRcyAdapter;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.BaseArticleRcyAdapterImp;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.ArticleListParser;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.ui.EssayInfoActivity;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.ui.dialog.ArticleMenuDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.ArticleItemDecoration;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态列表。
 * 视频自动播放逻辑委托给 EssayImagesViewInList。
 */
public class UserArticleRecyclerView extends NestedChildRecyclerView implements
        ArticleClickListener, ArticleMenuDialog.OnMenuActionListener,
        EwJzvdStdNew.VideoClickListener {

    /**
     * Backing list shared with the adapter by reference and changed in place, so every add, remove
     * or replace must be followed by a matching adapter notification or a direct holder rebind.
     */
    public List<Article> articles = new ArrayList<>();
    public ArticleRcyAdapter adapter;

    /**
     * Sent as the regioncode parameter on every request, given to the adapter as its keyword, and
     * passed to every activity started from this list.
     */
    private String regionCode;
    private Activity activity;
    private long userId;

    /**
     * isRefreshing and isLoadingMore are set just before a request and cleared by
     * resetLoadingState in either callback; the scroll listener checks both so that page requests
     * never overlap.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * Once true, scrolling no longer requests pages; only a full-size refresh page sets it back to
     * false.
     */
    private boolean hasNoMore;
    /**
     * Set while a like or unlike request is in flight so that repeated taps are dropped until that
     * request answers.
     */
    private boolean isGoodsRequesting;
    /**
     * Cursor sent as sysartid for the next page; 0 is used for the first page.
     */
    private long loadMoreCursor;

    private ArticleClickListener itemClickListener;
    private ReportDialog reportDialog;
    private ArticleMenuDialog menuDialog;
    private TipsDialog deleteDialog;

    /**
     * Set when a detail page is opened while a list video keeps playing; stopVideosIfIdle then
     * leaves videos alone, and onPageShown clears it after calling onHide on the visible holders.
     */
    public boolean isCommentOpened = false;
    /**
     * False until the first onPageShown, so the first call only marks the view attached and skips
     * the holder refresh.
     */
    public boolean isAttached = false;

    // 是否自动播放视频
    public static boolean isAutoPlayEnabled = true;

    /**
     * Fields are assigned before initView because it builds the adapter with activity and
     * regionCode and starts the first load with userId.
     */
    public UserArticleRecyclerView(Activity context, long userId, String regionCode, ArticleClickListener listener) {
        super(context);
        this.activity = context;
        this.userId = userId;
        this.itemClickListener = listener;
        this.regionCode = regionCode;
        initView();
    }

    /**
     * 页面切换到此 Tab 时调用。
     * 从评论页返回时刷新各 item 状态，并延迟触发一次自动播放。
     */
    public void onPageShown() {
        // On the first call isAttached is still false, so only later calls reach the holder
        // refresh below.
        if (isAttached) {
            // Only when returning from a detail page opened from this list, and only if images may
            // load, each visible holder gets onHide.
            if (isCommentOpened && NetworkUtils.canLoadImage(activity)) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    Object tag = child.getTag(R.id.holder_tag);
                    if (tag instanceof BaseArticleRcyAdapterImp) {
                        ((BaseArticleRcyAdapterImp) tag).onHide();
                    }
                }
            }
            // Cleared on every shown-again call, whether or not the holders were refreshed.
            isCommentOpened = false;
        }
        isAttached = true;
        // 延迟触发一次自动播放，确保 RecyclerView layout 完成
        new Handler(Looper.getMainLooper()).postDelayed(this::tryAutoPlay, 500);
    }

    /**
     * Skips autoplay while nothing is loaded, for example if the page is shown before the first
     * response arrives.
     */
    private void tryAutoPlay() {
        if (articles.size() > 0) {
            autoPlayVisibleVideo();
        }
    }

    /**
     * 在未打开评论时停止所有视频。
     */
    public void stopVideosIfIdle() {
        // Videos stay untouched while a detail page opened from this list may still be using a
        // list player.
        if (!isCommentOpened) {
            stopAllVideos();
        }
    }

    /**
     * Runs once from the constructor and also starts the first page load, so the list begins
     * fetching as soon as it is built.
     */
    private void initView() {
        // 读取是否自动播放视频
        isAutoPlayEnabled = DeviceUtils.isWifiConnected(activity);

        // Lets items draw into the padding area while scrolling, so padding does not clip them.
        setClipToPadding(false);
        // Keeps child views from taking focus, so focus changes do not scroll the list.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // Every row is separated by the article divider drawable through the custom decoration.
        ArticleItemDecoration itemDecoration = new ArticleItemDecoration(activity);
        itemDecoration.setDivider(ContextCompat.getDrawable(activity, R.drawable.divider_recycler_article_item));
        addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        setItemAnimator(itemAnimator);

        // This view is passed for the adapter's two listener arguments, so item clicks and menu
        // actions come back here.
        adapter = new ArticleRcyAdapter(activity, articles, this, this);
        // The inline comment area of each item is turned off in this list.
        adapter.setShowComment(false);
        adapter.setKeyword(regionCode);
        setAdapter(adapter);

        // Paging trigger, checked on every scroll-state change, including the change to idle.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Near the end means fewer than 5 positions past the last visible one: with 20
                // items and position 16 visible, 20 - 16 = 4 loads more, while position 14 gives 6
                // and does not.
                boolean isScrollEnd = countItems(recyclerView) - findLastVisiblePosition(recyclerView) < 5;
                // A page is requested only when no refresh or load-more is pending and the server
                // has not signalled the end.
                if (!isLoadingMore && !isRefreshing && !hasNoMore && isScrollEnd) {
                    loadNextPage();
                }
            }
        });

        // 视频播放/停止/自动播放
        addVideoListeners();

        // The animator set above is a DefaultItemAnimator, which is a SimpleItemAnimator; turning
        // off change animations makes notifyItemChanged rebind in place without the cross-fade.
        try {
            ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (NullPointerException e) {
            // ignore
        }

        // The first page uses cursor 0 and the REFRESH load type.
        loadFirstPage();
    }

    // ==================== 视频管理 ====================

    /**
     * 添加 RecyclerView 滚动、子 View attach/detach 和自身 attach 的监听，
     * 委托给 EssayImagesViewInList 管理。
     */
    private void addVideoListeners() {
        // 1. 滚动停止 → 自动播放可见视频
        addOnScrollListener(new OnScrollListener() {
            // Second scroll listener, kept apart from the paging one; both receive every state
            // change.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay is checked only when scrolling has fully stopped, not during a drag or
                // fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayVisibleVideo();
                }
            }
        });

        // 2. 子 View 滑出时释放
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            // Nothing to do when a row attaches; playback starts only from autoPlayVisibleVideo.
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            // Jzvd keeps one global current player; a row leaving the screen releases all videos
            // only if its player's data source holds the URL now playing and that player's screen
            // value is not 1.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows without the essay images view, or with another view type under that id, are
                // ignored.
                View impView = view.findViewById(R.id.item_essay_images);
                if (impView instanceof EssayImagesViewInList) {
                    Jzvd jzvd = impView.findViewById(R.id.essay_video);
                    if (jzvd != null && jzvd.jzDataSource != null
                            && Jzvd.CURRENT_JZVD != null
                            && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())
                            && Jzvd.CURRENT_JZVD.screen != 1) {
                        // Release is global, so it also stops any other player sharing that URL.
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        });

        // 3. 自身 detach 时释放
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            // Nothing to do when the list itself attaches.
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            // When the whole list leaves the window, every attached row gets the same URL and
            // screen check as a single detached row.
            @Override
            public void onViewDetachedFromWindow(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i).findViewById(R.id.item_essay_images);
                    if (view instanceof EssayImagesViewInList) {
                        Jzvd jzvd = view.findViewById(R.id.essay_video);
                        if (jzvd != null && jzvd.jzDataSource != null
                                && Jzvd.CURRENT_JZVD != null
                                && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())
                                && Jzvd.CURRENT_JZVD.screen != 1) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when the layout manager is not linear; with this class's own setup it is always a
     * LinearLayoutManager.
     */
    private int findLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Returns -1 when no adapter is set; together with -1 from findLastVisiblePosition the
     * difference is 0, which still counts as near the end.
     */
    private int countItems(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount();
        }
        return -1;
    }

    /**
     * The flag is set before the request so the scroll listener cannot start a load-more while the
     * refresh is pending.
     */
    private void loadFirstPage() {
        isRefreshing = true;
        requestArticles(userId, 0, LoadType.REFRESH);
    }

    /**
     * The flag is set first for the same reason; the cursor is whatever the last successful load
     * or removal left.
     */
    private void loadNextPage() {
        isLoadingMore = true;
        requestArticles(userId, loadMoreCursor, LoadType.LOADMORE);
    }

    /**
     * Matches the stored copy by both id and sysArtId, replaces it at the same index, then rebinds
     * visible holders; the adapter itself is not notified.
     */
    public void updateArticle(Article article) {
        if (articles == null || article == null) return;
        int position = -1;
        for (int i = 0; i < articles.size(); i++) {
            Article a = articles.get(i);
            if (a.getId() == article.getId() && a.getSysArtId() == article.getSysArtId()) { position = i; break; }
        }
        // An article not in this list is ignored.
        if (position == -1) return;
        articles.remove(position);
        articles.add(position, article);
        // When images may not load, only the list is updated and visible rows keep the old data
        // until they are rebound.
        if (!NetworkUtils.canLoadImage(getContext())) return;
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag(R.id.holder_tag);
            if (!(tag instanceof BaseArticleRcyAdapterImp)) continue;
            BaseArticleRcyAdapterImp holder = (BaseArticleRcyAdapterImp) tag;
            Article boundArticle = holder.article;
            // Visible holders are matched by id alone, and each match is rebound in full and then
            // shown again.
            if (boundArticle != null && boundArticle.getId() == article.getId()) {
                holder.bindArticle(article);
                holder.bindArticleExtra(article);
                holder.onShow();
            }
        }
    }

    /**
     * Removes the entry matching id and sysArtId and moves the paging cursor to the new last item.
     */
    public void removeArticle(Article article) {
        if (articles == null || article == null) return;
        int removeIndex = -1;
        for (int i = 0; i < articles.size(); i++) {
            Article a = articles.get(i);
            if (a.getId() == article.getId() && a.getSysArtId() == article.getSysArtId()) { removeIndex = i; break; }
        }
        if (removeIndex == -1) return;
        articles.remove(removeIndex);
        // If the list becomes empty, the cursor keeps its old value.
        if (articles.size() > 0) {
            loadMoreCursor = articles.get(articles.size() - 1).getSysArtId();
        }
        if (adapter != null) {
            // The index found before removal is the adapter position to notify.
            adapter.notifyItemRemoved(removeIndex);
            notifyDataChanged();
        }
    }

    /**
     * Prepends an article; the cursor is unchanged because it only tracks the last item.
     */
    public void addArticleToTop(Article article) {
        if (article == null) return;
        articles.add(0, article);
        if (adapter != null) {
            adapter.notifyItemInserted(0);
            notifyDataChanged();
        }
    }

    /** 数据加载完成后刷新列表，并触发视频自动播放 */
    private void onArticlesLoaded(GameListResponse.ArticleListResponse response) {
        // A response with no list, or no inner list, is dropped; the loading flags were already
        // cleared by the caller.
        if (response == null || response.getList() == null || response.getList().getList() == null) {
            return;
        }
        List<Article> newArticles = response.getList().getList();

        // A load-more page shorter than the server's maxCount marks the end; for example maxCount
        // 10 with 7 returned sets hasNoMore.
        if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
            hasNoMore = newArticles.size() < response.getList().getMaxCount();
            articles.addAll(newArticles);
            // The new range starts at the old size: 20 existing plus 10 new gives size 30 and
            // notifies positions 20 to 29.
            adapter.notifyItemRangeInserted(articles.size() - newArticles.size(), newArticles.size());
        } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
            // A short refresh page is put in front of the current items, and only an empty list is
            // marked as ending; a full page replaces everything and allows paging again.
            if (newArticles.size() < response.getList().getMaxCount()) {
                if (articles.size() == 0) {
                    hasNoMore = true;
                }
                articles.addAll(0, newArticles);
                adapter.notifyItemRangeInserted(0, newArticles.size());
            } else {
                articles.clear();
                hasNoMore = false;
                articles.addAll(0, newArticles);
                notifyDataChanged();
            }
        }

        // The last adapter position is redrawn with the footer text: no more, loading, or the
        // empty-list message when no articles remain.
        adapter.loadingTextRes = hasNoMore ? R.string.string_footer_no_more : R.string.string_footer_loading;
        if (articles.size() > 0) {
            // Paging continues from the sysArtId of the last item in the combined list.
            loadMoreCursor = articles.get(articles.size() - 1).getSysArtId();
        } else {
            adapter.loadingTextRes = R.string.string_footer_no_date;
        }
        adapter.notifyItemChanged(adapter.getItemCount() - 1);

        // 数据加载完毕，触发可见视频自动播放
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayVisibleVideo();
            }
        }, 500);
    }

    // ==================== 网络请求 ====================

    private void requestArticles(final long userId, final long cursor, final LoadType loadType) {
        // One request serves both load types; actiontype carries the LoadType value and sysartid
        // the cursor.
        Map<String, String> params = new HashMap<>();
        params.put("userid", Long.toString(userId));
        params.put("sysartid", Long.toString(cursor));
        params.put("actiontype", Integer.toString(loadType.value));
        // The page size is sent as 0 here; the size used for the end check comes from the
        // response's maxCount.
        params.put("maxcount", "0");
        params.put("regioncode", regionCode);
        // Callbacks may run after the list is rebuilt, so they only update fields and the shared
        // list.
        HttpClient.request(activity, ApiUrls.USER_ARTICLE_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String msg) {
                // Flags are cleared before parsing, so they reset even when the response is not a
                // JSONObject and nothing is shown.
                resetLoadingState();
                if (response instanceof JSONObject) {
                    ArticleListParser parser = new ArticleListParser((JSONObject) response);
                    GameListResponse.ArticleListResponse articleListResponse = parser.parse();
                    onArticlesLoaded(articleListResponse);
                }
            }

            @Override
            public void onFailure(int status, boolean retry, int errorCode, String msg) {
                resetLoadingState();
                // A failure only logs; hasNoMore stays as it was, so the next near-end scroll
                // tries the same cursor again.
                LogUtil.e("GameCircleArticleRecyclerView", msg);
            }

            // Clears only the flag that matches the load type captured for this request.
            private void resetLoadingState() {
                if (loadType.equals(LoadType.REFRESH)) {
                    isRefreshing = false;
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    isLoadingMore = false;
                }
            }
        });
    }

    // ==================== 业务操作（关注、点赞、举报等） ====================

    private void followUser(final int userId) {
        // Logged-out users get a toast and the login screen instead of a request.
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            // The outcome is not stored here; on both success and failure every visible holder
            // gets onShow, and success also shows a toast.
            FollowManager.follow(activity, userId, 0, "111", new FollowCallback() {
                @Override
                public void onSuccess() {
                    GameBoxApplication.showToast("关注成功！");
                    if (NetworkUtils.canLoadImage(getContext())) {
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            Object tag = child.getTag(R.id.holder_tag);
                            if (tag instanceof BaseArticleRcyAdapterImp) {
                                ((BaseArticleRcyAdapterImp) tag).onShow();
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (NetworkUtils.canLoadImage(getContext())) {
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            Object tag = child.getTag(R.id.holder_tag);
                            if (tag instanceof BaseArticleRcyAdapterImp) {
                                ((BaseArticleRcyAdapterImp) tag).onShow();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * cancel is 1 to remove a like and 0 to add one, as onItemClick passes it from isLiked.
     */
    private void toggleGoods(final long articleId, final int cancel) {
        // Taps are dropped while a like request is pending; the logged-out branch never sets the
        // flag, so it cannot get stuck.
        if (isGoodsRequesting) return;
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            isGoodsRequesting = true;
            Map<String, String> params = new HashMap<>();
            params.put("articleid", Long.toString(articleId));
            params.put("cancel", Integer.toString(cancel));
            params.put("regioncode", regionCode);
            HttpClient.request(activity, ApiUrls.ARTICLE_LIKE, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String msg) {
                    isGoodsRequesting = false;
                    // Only the first article with this id is changed: with cancel 1 on a liked
                    // article whose count is 5, it becomes unliked with 4; any other case sets
                    // liked and adds 1.
                    for (int i = 0; i < articles.size(); i++) {
                        Article article = articles.get(i);
                        if (article.getId() != articleId) continue;
                        if (cancel == 1 && article.isLiked()) {
                            article.setLiked(false);
                            article.setLikeCount(article.getLikeCount() - 1);
                        } else {
                            article.setLiked(true);
                            article.setLikeCount(article.getLikeCount() + 1);
                            ArticleActions.onLiked(activity, article, msg);
                        }
                        // Visible holders bound to the same id get bindArticle only, not the extra
                        // bind used in updateArticle.
                        if (NetworkUtils.canLoadImage(getContext())) {
                            for (int j = 0; j < getChildCount(); j++) {
                                View child = getChildAt(j);
                                Object tag = child.getTag(R.id.holder_tag);
                                if (tag instanceof BaseArticleRcyAdapterImp) {
                                    BaseArticleRcyAdapterImp holder = (BaseArticleRcyAdapterImp) tag;
                                    Article holderArticle = holder.article;
                                    if (holderArticle != null && holderArticle.getId() == article.getId()) {
                                        holder.bindArticle(article);
                                    }
                                }
                            }
                        }
                        // Other screens are told of the new like state through the shared
                        // listener.
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }

                @Override
                public void onFailure(int status, boolean retry, int errorCode, String msg) {
                    isGoodsRequesting = false;
                    if (retry) GameBoxApplication.showToast(msg);
                }
            });
        }
    }

    /**
     * value 1 follows and -1 unfollows, as onFollow passes it; the local article list is not
     * changed, and FollowManager is refreshed after success.
     */
    private void setFollowState(long authorId, final int value) {
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("followid", Long.toString(authorId));
            params.put("flag", Integer.toString(value));
            params.put("regioncode", regionCode);
            HttpClient.request(activity, ApiUrls.FOLLOW_USER, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String msg) {
                    FollowManager.refresh(activity);
                    if (value == 1) {
                        GameBoxApplication.showToast("关注成功！");
                    } else if (value == -1) {
                        GameBoxApplication.showToast("取关成功！");
                    }
                }

                @Override
                public void onFailure(int status, boolean retry, int errorCode, String msg) {
                    if (retry) {
                        GameBoxApplication.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Shows a confirm dialog and deletes only after confirmation; any earlier dialog is dismissed
     * and replaced first.
     */
    private void confirmDeleteArticle(final long articleId, final long authorId) {
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
            deleteDialog = new TipsDialog(activity, getContext().getString(R.string.tips_title),
                    "是否删除该动态？", getContext().getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("articleid", Long.toString(articleId));
                    // The sysartid parameter takes the second argument, which every caller passes
                    // from getSysArtId.
                    params.put("sysartid", Long.toString(authorId));
                    params.put("regioncode", regionCode);
                    HttpClient.request(activity, ApiUrls.ARTICLE_DELETE, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response, String msg) {
                            // The article is removed only if it is still present with the same id
                            // and sysArtId; unlike removeArticle, the cursor is not moved here.
                            for (int i = 0; i < articles.size(); i++) {
                                Article article = articles.get(i);
                                if (article.getId() == articleId && article.getSysArtId() == authorId) {
                                    articles.remove(article);
                                    // i is still the pre-removal index, which is the position the
                                    // adapter must drop.
                                    adapter.notifyItemRemoved(i);
                                    notifyDataChanged();
                                    GameBoxApplication.showToast("删除成功");
                                    ArticleActions.onDeleted(activity, article, msg);
                                    ArticleActionListener.notifyDeleted(activity, article);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(int status, boolean retry, int errorCode, String msg) {
                            if (retry) {
                                GameBoxApplication.showToast(msg);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * isEssence true sends cancel 0 and sets flag bit 1 on success; false sends cancel 1 and
     * clears it.
     */
    private void setEssence(final long articleId, final long authorId, final boolean isEssence) {
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("articleid", Long.toString(articleId));
            params.put("sysartid", Long.toString(authorId));
            params.put("cancel", isEssence ? "0" : "1");
            params.put("regioncode", regionCode);
            HttpClient.request(activity, ApiUrls.ARTICLE_ESSENCE, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String msg) {
                    // Only the article matching both ids is updated, then that row is rebound and
                    // other screens are notified.
                    for (int i = 0; i < articles.size(); i++) {
                        Article article = articles.get(i);
                        if (article.getId() != articleId || article.getSysArtId() != authorId) continue;
                        if (isEssence) {
                            article.addFlag(1);
                            GameBoxApplication.showToast("加精成功");
                            ArticleActions.onEssenceSet(activity, article, msg);
                        } else {
                            article.removeFlag(1);
                            GameBoxApplication.showToast("取消加精成功");
                        }
                        // The change is shown through the row's own adapter position.
                        adapter.notifyItemChanged(i);
                        notifyDataChanged();
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }

                @Override
                public void onFailure(int status, boolean retry, int errorCode, String msg) {
                    if (retry) {
                        GameBoxApplication.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Same flow as setEssence but for flag bit 2: isTop true sends cancel 0 and sets the bit.
     */
    private void setStickyTop(final long articleId, final long authorId, final boolean isTop) {
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("articleid", Long.toString(articleId));
            params.put("sysartid", Long.toString(authorId));
            params.put("cancel", isTop ? "0" : "1");
            params.put("regioncode", regionCode);
            HttpClient.request(activity, ApiUrls.ARTICLE_TOP, params, new ResponseCallback() {
                @Override
                public void onSuccess(Object response, String msg) {
                    // Each matching article gets its flag bit 2 set or cleared, then its row is
                    // redrawn.
                    for (int i = 0; i < articles.size(); i++) {
                        Article article = articles.get(i);
                        if (article.getId() != articleId || article.getSysArtId() != authorId) continue;
                        if (isTop) {
                            article.addFlag(2);
                            GameBoxApplication.showToast("置顶成功");
                            ArticleActions.onTopSet(activity, article, msg);
                        } else {
                            article.removeFlag(2);
                            GameBoxApplication.showToast("取消置顶成功");
                        }
                        adapter.notifyItemChanged(i);
                        notifyDataChanged();
                        ArticleActionListener.notifyChanged(activity, article);
                        break;
                    }
                }

                @Override
                public void onFailure(int status, boolean retry, int errorCode, String msg) {
                    if (retry) {
                        GameBoxApplication.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * The dialog is made on first use and reused after that; reasons come from the
     * application-wide report reasons list.
     */
    private void reportArticle(final long articleId) {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(activity);
        }
        // The article id and region are handed to the dialog, which handles the rest of the report
        // flow.
        reportDialog.showWithReasons(1, articleId, GameBoxApplication.getInstance().getReportReasons(), regionCode);
    }

    /**
     * A new ShareHelper is made per share; each result is handled on the UI thread before a toast
     * is shown.
     */
    private void shareArticle(final Article article, final ShareInfo shareInfo) {
        ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(final ShareHelper.ShareResult result) {
                // The share callbacks are wrapped in runOnUiThread so toasts and the follow-up
                // action run on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                        ArticleActions.onShared(activity, article, result, regionCode);
                    }
                });
            }

            @Override
            public void onFailture(ShareHelper.ShareResult result, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast(message);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget click report with a null callback; msgid takes the first argument and
     * topicid the second, which onItemClick fills with the message id and the article's topic id.
     */
    private void sendTopicMessage(int topicId, int articleId, int isok, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("msgid", Integer.toString(topicId));
        params.put("topicid", Integer.toString(articleId));
        params.put("typeid", Integer.toString(isok));
        params.put("position", Integer.toString(8));
        params.put("title", title);
        params.put("regioncode", regionCode);
        // Neither success nor failure is handled.
        HttpClient.request((Context) activity, ApiUrls.MESSAGE_CLICK, params, (ResponseCallback) null);
    }

    // ==================== 视频管理方法 ====================

    /** 根据 articleId 查找可见 item 中的视频播放器 */
    private EwJzvdStdNew findVideoByArticleId(long articleId) {
        // Searches only attached rows, so it returns null when the article's row is scrolled off
        // screen or has no video view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View impView = child.findViewById(R.id.item_essay_images);
            if (impView instanceof EssayImagesViewInList) {
                EssayImagesViewInList imp = (EssayImagesViewInList) impView;
                if (imp.essay != null && imp.essay.getId() == articleId) {
                    return imp.videoPlayer;
                }
            }
        }
        return null;
    }

    /** 停止所有可见 item 中的视频 */
    private void stopAllVideos() {
        // Pauses, rather than releases, the player of every attached row.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View impView = child.findViewById(R.id.item_essay_images);
            if (impView instanceof EssayImagesViewInList) {
                ((EssayImagesViewInList) impView).pauseVideo();
            }
        }
    }

    /**
     * 自动播放当前屏幕内可见的视频。
     * 委托给各 EssayImagesViewInList 的 startVideoIfVisible 做精细判断。
     */
    private void autoPlayVisibleVideo() {
        // Height is read before the autoplay check; a row counts as visible when its vertical
        // center lies strictly inside 0 to that height.
        int rvHeight = getHeight();
        if (!isAutoPlayEnabled) return;

        // 第一步：暂停不在可见区域的视频
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View impView = child.findViewById(R.id.item_essay_images);
            int centerY = (child.getTop() + child.getBottom()) / 2;
            if (impView instanceof EssayImagesViewInList) {
                // Example: with height 1000, a row from 900 to 1300 has center 1100 and is paused,
                // while a row from -300 to 400 has center 50 and stays.
                boolean itemVisible = centerY > 0 && centerY < rvHeight;
                if (!itemVisible) {
                    ((EssayImagesViewInList) impView).pauseVideo();
                }
            }
        }

        // 第二步：检查可见区域内是否已有视频在播
        boolean hasPlayingVideo = false;
        // If any visible row already plays, step three is skipped so a running video is not
        // replaced.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View impView = child.findViewById(R.id.item_essay_images);
            int centerY = (child.getTop() + child.getBottom()) / 2;
            if (impView instanceof EssayImagesViewInList) {
                if (centerY > 0 && centerY < rvHeight) {
                    if (((EssayImagesViewInList) impView).isVideoPlaying()) {
                        hasPlayingVideo = true;
                        break;
                    }
                }
            }
        }

        // 第三步：没有视频在播时，从顶部开始找第一个可见视频自动播放
        if (!hasPlayingVideo) {
            // Rows are tried from the top; the first one whose autoPlayVideo returns true ends the
            // search, and a false return moves on to the next row.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                View impView = child.findViewById(R.id.item_essay_images);
                int centerY = (child.getTop() + child.getBottom()) / 2;
                if (impView instanceof EssayImagesViewInList) {
                    boolean hasVisibleContent = centerY > 0 && centerY < rvHeight;
                    if (hasVisibleContent) {
                        if (((EssayImagesViewInList) impView).autoPlayVideo()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    // ==================== ArticleClickListener 实现 ====================

    @Override
    public void onItemClick(View view) {
        // Too-fast clicks are dropped entirely, including forwarding to itemClickListener.
        if (!ClickGuard.isClickAllowed()) return;
        // Adapter views carry their Article in item_tag; other views skip straight to forwarding.
        Object tag = view.getTag(R.id.item_tag);
        if (tag instanceof Article) {
            final Article article = (Article) tag;
            if (view.getId() == R.id.item_layout || view.getId() == R.id.item_essay_content_txt) {
                // Only type 0 articles with a positive id open a detail page.
                if (article.getType() == 0 && article.getId() > 0) {
                    if (article.hasVideo()) {
                        // If the article's player is on screen, it is started when it is not the
                        // current player, ignoreDetach is set and isCommentOpened marked, and the
                        // detail page opens in video mode; otherwise the plain detail page opens.
                        EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                            if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                                videoPlayer.startHomePageVideo();
                            }
                            videoPlayer.ignoreDetach = true;
                            isCommentOpened = true;
                            EssayInfoActivity.openWithVideo(activity, article, regionCode, true, 1);
                        } else {
                            EssayInfoActivity.openByArticle(activity, article, regionCode);
                        }
                    } else {
                        EssayInfoActivity.openByArticle(activity, article, regionCode);
                    }
                }
            } else if (view.getId() == R.id.item_author_icon || view.getId() == R.id.item_author_name) {
                // 点击作者不做处理
            } else if (view.getId() == R.id.item_official_icon || view.getId() == R.id.item_official_name) {
                GameCircleInfoActivity.start2(activity, article.getGameCircle(), regionCode);
            } else if (view.getId() == R.id.item_vip_level) {
                VipCenterActivity.start(activity, regionCode);
            } else if (view.getId() == R.id.item_game_circle) {
                GameCircleInfoActivity.start2(activity, article.getGameCircle(), regionCode);
            } else if (view.getId() == R.id.item_comment_btn) {
                if (article.getType() == 0 && article.getId() > 0) {
                    if (article.hasVideo()) {
                        EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                            if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                                videoPlayer.startHomePageVideo();
                            }
                            videoPlayer.ignoreDetach = true;
                            isCommentOpened = true;
                            EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary, true, 1);
                        } else {
                            EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary);
                        }
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary);
                    }
                }
            } else if (view.getId() == R.id.item_goods_btn) {
                if (UserSession.isLoggedOut(activity)) {
                    GameBoxApplication.showToast(R.string.tips_please_login);
                    LoginActivity.start(activity, regionCode);
                } else {
                    // Articles in state 2 cannot be liked; the toast is shown and the method
                    // returns without forwarding the click.
                    if (article.getState() == 2) { GameBoxApplication.showToast("审核中，暂未开放该功能"); return; }
                    // A liked article sends cancel 1 and an unliked one sends 0.
                    if (article.isLiked()) { toggleGoods(article.getId(), 1); } else { toggleGoods(article.getId(), 0); }
                }
            } else if (view.getId() == R.id.item_share_btn) {
                ShareInfo shareInfo = article.getShareInfo();
                if (shareInfo != null) {
                    JSONObject jExtParam = new JSONObject();
                    // The article id is attached to the share as JSON extra data; a JSON error
                    // just leaves the extra unset.
                    try { jExtParam.put("artid", article.getId()); shareInfo.setExtra(jExtParam.toString()); } catch (JSONException e) {}
                    // With an image URL the bitmap is fetched on a new thread before sharing;
                    // without one the share starts at once.
                    if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                        new Thread(() -> downloadShareImage(shareInfo, article)).start();
                    } else {
                        shareArticle(article, shareInfo);
                    }
                }
            } else if (view.getId() == R.id.item_message_layout) {
                ArticleMessage articleMessage = article.getMessage();
                if (articleMessage != null) {
                    DynamicLinkInfo.AttachmentInfo attachmentInfo = articleMessage.getLinkInfo();
                    if (attachmentInfo != null) {
                        // The message click is reported before navigating to the attachment's
                        // target.
                        sendTopicMessage(articleMessage.getId(), article.getTopicId(), articleMessage.getTypeId(), articleMessage.getTitle());
                        Navigator.open(activity, null, null, attachmentInfo.getType(), attachmentInfo.getValue(), regionCode);
                    }
                }
            } else if (view.getId() == R.id.item_essay_link_layout_style_1 || view.getId() == R.id.item_essay_link_layout_style_2 || view.getId() == R.id.item_essay_link_layout_style_3) {
                // Only the first link of the article is opened; getLinkInfo is used without a null
                // check.
                if (article.getLinks() != null && !article.getLinks().isEmpty()) {
                    Article.ArticleLink articleLink = article.getLinks().get(0);
                    if (articleLink != null) {
                        DynamicLinkInfo.AttachmentInfo attachmentInfo = articleLink.getLinkInfo();
                        Navigator.open(activity, null, null, attachmentInfo.getType(), attachmentInfo.getValue(), regionCode);
                    }
                }
            } else if (view.getId() == R.id.item_essay_menu) {
                // The menu dialog is made once, dismissed if showing, and reopened with the tapped
                // article.
                if (menuDialog == null) { menuDialog = new ArticleMenuDialog(activity, this); }
                if (menuDialog.isShowing()) { menuDialog.dismiss(); }
                menuDialog.showWithArticle(article);
            } else if (view.getId() == R.id.item_comment_layout) {
                if (article.getType() == 0 && article.getId() > 0) {
                    if (article.hasVideo()) {
                        EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                            if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                                videoPlayer.startHomePageVideo();
                            }
                            videoPlayer.ignoreDetach = true;
                            isCommentOpened = true;
                            EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary, true, 1);
                        } else {
                            EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary);
                        }
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary);
                    }
                }
            }
        }
        // Every click that passes the guard is forwarded, except the state-2 like tap that
        // returned early.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view);
        }
    }

    /**
     * Runs on the worker thread started by onItemClick; futureTarget.get blocks until the image
     * arrives or fails.
     */
    private void downloadShareImage(final ShareInfo shareInfo, final Article article) {
        // With no network the method returns and nothing is shared.
        if (NetworkUtils.isAvailable(activity)) {
            FutureTarget<Bitmap> futureTarget = Glide.with(activity).asBitmap().load(shareInfo.getImageUrl()).submit();
            // On failure the static share bitmap is set to null and the share still proceeds.
            try { ShareHelper.shareBitmap = futureTarget.get(); } catch (Exception e) { e.printStackTrace(); ShareHelper.shareBitmap = null; }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() { shareArticle(article, shareInfo); }
            });
        }
    }

    // ==================== ArticleMenuDialog.OnMenuActionListener 实现 ====================

    @Override
    public void onFollow(Dialog dialog, Article article) {
        // The menu is dismissed first; logged-out users are sent to the detail page with the
        // follow operation instead of a request.
        if (activity != null && dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            if (article.getType() == 0 && article.getId() > 0) {
                if (article.hasVideo()) {
                    EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        videoPlayer.ignoreDetach = true;
                        isCommentOpened = true;
                        EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow, true, 1);
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                    }
                } else {
                    EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                }
            }
        } else {
            // A positive topic id means the article comes from a topic account, which is followed
            // through followUser and never unfollowed here.
            int authorId = article.getTopicId();
            boolean isFollow = false;
            if (authorId > 0) {
                if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                    for (FollowedUser followedUser : FollowManager.followedTopics) {
                        // The loop does not stop at a match; it only records that one was found.
                        if (followedUser.getId() == article.getTopicId()) { isFollow = true; }
                    }
                }
                if (isFollow) { GameBoxApplication.showToast("该订阅号已关注~~"); } else { followUser(article.getTopicId()); }
            } else {
                // Own articles are ignored; otherwise the author is unfollowed when listed in
                // followedUserIds and followed when not.
                if (account.getUserId() == article.getAuthorId()) { return; }
                if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                    for (Integer anInt : FollowManager.followedUserIds) { if (anInt.intValue() == article.getAuthorId()) { isFollow = true; } }
                }
                // -1 is passed to unfollow and 1 to follow.
                if (isFollow) { setFollowState(article.getAuthorId(), -1); } else { setFollowState(article.getAuthorId(), 1); }
            }
        }
    }

    @Override
    public void onReport(Dialog dialog, Article article) {
        // Logged-out users take the same detail-page route as onFollow, also using the follow
        // operation.
        if (activity != null && dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            if (article.getType() == 0 && article.getId() > 0) {
                if (article.hasVideo()) {
                    EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        videoPlayer.ignoreDetach = true;
                        isCommentOpened = true;
                        EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow, true, 1);
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                    }
                } else {
                    EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                }
            }
        } else {
            // Topic-account articles get no action; for others, the author's own article opens the
            // delete confirmation and anyone else's opens the report dialog.
            if (article.getTopicId() <= 0) {
                if (account.getUserId() != article.getAuthorId()) {
                    reportArticle(article.getId());
                } else {
                    confirmDeleteArticle(article.getId(), article.getSysArtId());
                }
            }
        }
    }

    @Override
    public void onHighlight(Dialog dialog, Article article) {
        // The logged-out route is the same as onFollow, including the follow operation type.
        if (activity != null && dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            if (article.getType() == 0 && article.getId() > 0) {
                if (article.hasVideo()) {
                    EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        videoPlayer.ignoreDetach = true;
                        isCommentOpened = true;
                        EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow, true, 1);
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                    }
                } else {
                    EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                }
            }
        } else {
            // Toggles the essence bit: flags 3 has bit 1 set, so false is passed and the server is
            // asked to cancel; flags 2 passes true.
            setEssence(article.getId(), article.getSysArtId(), (article.getFlags() & 0x01) != 0x01);
        }
    }

    @Override
    public void onTop(Dialog dialog, Article article) {
        // The logged-out route is the same as onFollow, including the follow operation type.
        if (activity != null && dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            if (article.getType() == 0 && article.getId() > 0) {
                if (article.hasVideo()) {
                    EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        videoPlayer.ignoreDetach = true;
                        isCommentOpened = true;
                        EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow, true, 1);
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                    }
                } else {
                    EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                }
            }
        } else {
            // Toggles bit 2: flags 1 has it clear, so true is passed to set the top state; flags 2
            // or 3 pass false.
            setStickyTop(article.getId(), article.getSysArtId(), (article.getFlags() & 0x02) != 0x02);
        }
    }

    @Override
    public void onDelete(Dialog dialog, Article article) {
        // The logged-out route is the same as onFollow, including the follow operation type.
        if (activity != null && dialog != null && dialog.isShowing()) { dialog.dismiss(); }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            if (article.getType() == 0 && article.getId() > 0) {
                if (article.hasVideo()) {
                    EwJzvdStdNew videoPlayer = findVideoByArticleId(article.getId());
                    if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        videoPlayer.ignoreDetach = true;
                        isCommentOpened = true;
                        EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow, true, 1);
                    } else {
                        EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                    }
                } else {
                    EssayInfoActivity.startByArticle(activity, article, regionCode, EssayInfoActivity.OperateType.OperateFollow);
                }
            }
        } else {
            // Others' articles may be deleted only by a user whose circle role is 2; getGameCircle
            // is used without a null check.
            int gameCircleRole = FollowManager.getCircleRole(article.getGameCircle().getId());
            if (account.getUserId() != article.getAuthorId() && gameCircleRole != 2) {
                GameBoxApplication.showToast("不能删除别人的动态");
            } else {
                confirmDeleteArticle(article.getId(), article.getSysArtId());
            }
        }
    }

    // ==================== VideoClickListener 实现 ====================

    @Override
    public void onVideoClicked(EwJzvdStdNew videoPlayer) {
        // The player's own tag holds its Article; any other tag leaves the tap unhandled.
        Object tag = videoPlayer.getTag();
        if (tag instanceof Article) {
            Article article = (Article) tag;
            // Only type 0 articles with a positive id open; the player keeps playing into the
            // detail page with the comment operation, as in the item comment tap.
            if (article.getType() == 0 && article.getId() > 0) {
                if (videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                    videoPlayer.startHomePageVideo();
                }
                videoPlayer.ignoreDetach = true;
                isCommentOpened = true;
                EssayInfoActivity.openWithVideoOperate(activity, article, regionCode, EssayInfoActivity.OperateType.OperateCheckCommentary, true, 1);
            }
        }
    }
}
