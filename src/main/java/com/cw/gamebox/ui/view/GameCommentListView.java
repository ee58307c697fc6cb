/*
 * Shows one game's comments in a scrollable list and keeps three live lists (hot, the current
 * user's, and all) that GameCommentRcyAdapter draws, together with a header holding score bars and
 * a comment button. Construction builds the adapter and calls refresh, which clears the lists and
 * sends separate requests for each list and for the score summary; each list response goes through
 * handleCommentResponse, which replaces or appends entries and redraws. Scrolling near the end
 * pages the all-comments list, using the id of its last item as the cursor. Actions coming from
 * the adapter (like, reply, report or delete, write a review) pass login, phone-binding and
 * real-name checks before reaching the server. Successful results patch all three lists in place
 * and are announced to a static CommentChangeListener and to the per-instance list-change
 * listener, while per-endpoint boolean flags allow one request in flight per endpoint.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.GameCommentRcyAdapter;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.CommentChangeListener;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ScoreItem;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.GameReplyListActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.dialog.CommentDialog;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.ReplyDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameCommentListView extends NestedChildRecyclerView implements GameCommentRcyAdapter.CommentActionListener,
        CommentChangeListener, ReplyDialog.OnReplyListener {
    /**
     * Host screen used for requests, dialogs and startActivityForResult; dialog-opening paths
     * check it with isActivityFinished first.
     */
    private Activity activity;
    private String deviceId;
    /**
     * Zero means no game is known yet; refresh returns at once while it stays 0, so a null model
     * in the constructor leaves the view empty until setGameModel supplies a game.
     */
    private int appId = 0;
    private GameInfo2 gameModel;
    /**
     * The adapter holds the same three list objects as this view, so changing a list and then
     * calling notifyDataChanged is how every update reaches the screen.
     */
    public GameCommentRcyAdapter adapter;

    /**
     * These exact instances are handed to the adapter in initRecyclerView, so they are only
     * cleared and refilled, never reassigned; reassigning would leave the adapter drawing the old
     * lists.
     */
    public List<Comment> hotComments = new ArrayList<>();
    public List<Comment> myComments = new ArrayList<>();
    public List<Comment> allComments = new ArrayList<>();
    /**
     * Toggled between "DESC" and "ASC" by onTitleButtonClick and sent as the sort parameter of the
     * all-comments request; the hot and own lists ignore it.
     */
    private String sortOrder = "DESC";

    /**
     * Set just before a REFRESH request and cleared in that request's finishRequest; while any of
     * them is true the scroll listener does not start paging.
     */
    private boolean refreshingAll = false;
    private boolean refreshingHot = false;
    private boolean refreshingMine = false;
    /**
     * Paging cursor: the id of the last entry in allComments, sent as comid on LOADMORE requests;
     * REFRESH requests send 0 instead.
     */
    private int lastCommentId;
    private boolean loadingMore;
    /**
     * Set when a page returns fewer items than the server's maxCount, or no item list at all; once
     * true the scroll listener stops calling loadMore until a refresh resets it.
     */
    private boolean noMoreData;
    /**
     * regionCode is the region given at construction and is sent with list, like, score and
     * publish requests; serverRegionCode is overwritten by the host region code of each successful
     * list response and is used for login, profile, report, delete and reply targets.
     */
    private String regionCode = "0";
    private String serverRegionCode = "0";
    /**
     * Set when the review flow sends the user to login or real-name certification; the next
     * successful all-comments response reopens the comment dialog and clears it.
     */
    private boolean pendingCommentAfterLogin = false;
    /**
     * True while a review is being published; showCommentDialog and submitScore both return early
     * while it is set.
     */
    private boolean submittingScore = false;
    /**
     * One flag per endpoint; a fetch called while its flag is set returns without a request, and
     * each callback clears its flag on success and on failure.
     */
    private boolean fetchingAll = false;
    private boolean fetchingReplies = false;
    private boolean fetchingMine = false;
    private boolean fetchingScore = false;

    /**
     * Dialogs are kept so the reply and report dialogs can be reused, and so the bind-phone and
     * certification dialogs are not stacked when already showing.
     */
    private ReportDialog reportDialog = null;
    private ReplyDialog replyDialog = null;
    private TipsDialog deleteDialog;
    private PublicLoadingDialog loadingDialog;
    private OnCommentListChangeListener commentListListener = null;
    private UniversalTwoHorBtnDialog certificationDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;
    private CommentDialog commentDialog;           // 新增评论弹窗实例
    /**
     * Static, so one listener is shared by every instance of this view; it hears about likes,
     * deletions and successful publishes made here.
     */
    private static CommentChangeListener commentChangeCallBack;

    //region 构造与初始化
    public GameCommentListView(Activity act, GameInfo2 model, String region) {
        super(act);
        activity = act;
        gameModel = model;
        regionCode = region;
        // With a null model appId keeps its default 0, which makes refresh a no-op.
        if (gameModel != null)
            appId = gameModel.getAppId();
        deviceId = DeviceUtils.getDeviceId(activity);

        // Must run last: initView needs activity and appId set, creates the adapter, then calls
        // refresh.
        initView();
    }

    /**
     * Fired after any change to the lists: the start of a refresh, an own-comments response, a
     * like, an edit, an addition, a deletion or a published reply.
     */
    public interface OnCommentListChangeListener {
        void onCommentListChanged();
    }

    // 设置评论列表变化回调
    public void setOnCommentListChange(OnCommentListChangeListener listener) {
        commentListListener = listener;
    }

    /**
     * Stores the listener in a static field, so it stays in effect for every instance until
     * another call replaces it.
     */
    public static void setCommentChangeCallBack (CommentChangeListener listener){
        commentChangeCallBack = listener;
    }

    /**
     * The adapter is created inside initRecyclerView, so that call has to come before the header
     * listener and sort order are set on it; refresh comes last so the first responses find the
     * adapter ready.
     */
    private void initView() {
        initRecyclerView();
        initScrollListener();

        adapter.setHeaderClickListener(new OnClickListener() { // Header交互

            @Override
            public void onClick(View view) {
                // ClickGuard throttles rapid taps so the comment dialog is not opened twice.
                if (!ClickGuard.isClickAllowed()) return;
                showCommentDialog();
            }
        });
        // Lets the adapter show the current sort order in its title from the start.
        adapter.setSortOrder(sortOrder);

        refresh();
    }

    private void initRecyclerView() { // 初始化
        // 12dp of top and bottom padding; with clipToPadding off, items scroll through the padding
        // instead of being cut at its edge.
        int verPadding = DeviceUtils.dpToPx(AppConfig.context, 12.0F);
        setPadding(0, verPadding, 0, verPadding);
        setClipToPadding(false);
        // Blocks focus from entering child views, so focusable items such as text inside a row do
        // not grab focus and make the list jump.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayoutManager llManager = new LinearLayoutManager(activity);
        setLayoutManager(llManager);

        // The adapter gets the live lists plus regionCode and appId now; a later change of game is
        // passed on through setMode.
        adapter = new GameCommentRcyAdapter(allComments, hotComments, myComments, regionCode, appId, this);
        setAdapter(adapter);
    }

    private void initScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any open report popup in the rows is closed as soon as the user starts dragging.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    adapter.hideReportPopups(recyclerView);
                }

                // Checked on every scroll-state change. Example: 30 items with the last visible at
                // position 26 gives 30 - 26 = 4, which is under 5, so a page is requested if
                // nothing else is loading and more data exists.
                int totalCount = getItemCount3(recyclerView);
                int lastFullyVisible = findLastVisiblePosition(recyclerView);
                boolean belowFooterShowed = (totalCount - lastFullyVisible) < 5;
                // Paging waits for all three refreshes to finish so a LOADMORE page is not
                // appended to a list a REFRESH is about to replace.
                if (!loadingMore && !refreshingAll && !refreshingHot && !refreshingMine && !noMoreData && belowFooterShowed) {
                    loadMore();
                }
            }
        });
    }
    //endregion

    /**
     * 外部设置游戏模型
     */
    public void setGameModel(GameInfo2 model) {
        // The model is always replaced, but lists reload only when the game id differs; with the
        // same id only the fallback score text in updateScoreSummary changes.
        gameModel = model;
        if (gameModel != null && appId != gameModel.getAppId()) {
            appId = gameModel.getAppId();
            adapter.setMode(appId);
            refresh(); // 重新加载评论
        }
    }

    /**
     * True once the activity is destroyed or finishing; dialogs must not be shown on it then.
     */
    public boolean isActivityFinished(Activity activity) {
        return activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * 辅助方法：获取 RecyclerView 最后可见的位置
     */
    private int findLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // Any layout manager other than LinearLayoutManager yields NO_POSITION.
        return RecyclerView.NO_POSITION;
    }

    /**
     * Returns the attached adapter's item count, or -1 when no adapter is set.
     */
    private int getItemCount3(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount();
        }
        return -1;
    }

    private void resetLoadingFlags() {
        if (!refreshingAll && !refreshingHot) {
        }
    }

    //region 评论数据加载 (fetchComments, fetchReplies, fetchMyComments)
    private void onListEmpty() {
    }

    /**
     * Reloads everything for the current game: each list is cleared and its request sent with
     * cursor 0, then the score is requested and the cleared lists are drawn at once so they show
     * empty until responses arrive. When a request of the same kind is still in flight its fetch
     * returns early, and that earlier response fills the cleared list.
     */
    private void refresh() {
        if (appId == 0) return;

        // 全部评论
        refreshingAll = true;
        allComments.clear();
        fetchComments(0, sortOrder, LoadType.REFRESH);

        // 热门评论
        refreshingHot = true;
        hotComments.clear();
        fetchReplies(0, LoadType.REFRESH);

        // 我的评论
        refreshingMine = true;
        myComments.clear();
        fetchMyComments(0, LoadType.REFRESH);

        // 通知外部评论列表变化（初始状态）
        if (commentListListener != null) {
            commentListListener.onCommentListChanged();
        }

        getGameScore();
        notifyDataChanged();
    }

    /**
     * The cursor is the id of the last all-comments entry; loadingMore is cleared by the request's
     * finishRequest on success or failure.
     */
    private void loadMore() {
        loadingMore = true;
        fetchComments(lastCommentId, sortOrder, LoadType.LOADMORE);
    }

    /**
     * 统一处理评论响应
     *
     * @param type 0=全部评论, 1=热门评论, 2=我的评论
     */
    private void handleCommentResponse(GameListResponse.CommentListResponse response, int type) {
        // A response with no list object changes nothing and does not redraw.
        if (response == null || response.getList() == null) return;
        // Type 1 is the hot list, type 2 the user's own comments, anything else the all-comments
        // list.
        List<Comment> items = response.getList().getList();

        if (type == 1) {
            // The hot list is always replaced whole; when the server sends no title the default
            // heading is used.
            hotComments.clear();
            if (items != null) {
                hotComments.addAll(items);
                adapter.setHotCommentsTitle(TextUtils.isEmpty(response.getTitle()) ? "热门评论"
                        : response.getTitle());
            }
        } else if (type == 2) {
            // The own list is replaced whole and its title copied to the header, and with a null
            // item list it is simply left empty.
            myComments.clear();
            if (items != null) {
                myComments.addAll(items);
                adapter.setMyCommentsTitle(TextUtils.isEmpty(response.getTitle()) ? "我的评论" : response.getTitle());
                if (adapter.headerHolder != null)
                    adapter.headerHolder.titleText.setText(TextUtils.isEmpty(response.getTitle()) ? "我的评论"
                            : response.getTitle());
                if (adapter.headerHolder != null) {
                    // One own comment is enough to hide the header prompt and write button, since
                    // a user reviews a game once; an empty own list shows them again.
                    if (myComments.size() > 0) {
                        adapter.headerHolder.titleText.setVisibility(View.GONE);
                        adapter.headerHolder.commentButton.setVisibility(View.GONE);
                    } else {
                        adapter.headerHolder.titleText.setVisibility(View.VISIBLE);
                        adapter.headerHolder.commentButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            // 通知外部评论列表变化（我的评论更新）
            if (commentListListener != null) {
                commentListListener.onCommentListChanged();
            }
        } else {
            if (items != null) {
                // LOADMORE appends the page and REFRESH replaces the list. Example: a page of 12
                // with maxCount 20 sets noMoreData, while a full page of 20 leaves paging on; the
                // request sends maxcount 0, so the page size comes only from the response.
                if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    noMoreData = items.size() < response.getList().getMaxCount();
                    allComments.addAll(items);
                } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    allComments.clear();
                    noMoreData = items.size() < response.getList().getMaxCount();
                    allComments.addAll(items);
                }
                adapter.setAllCommentsTitle(TextUtils.isEmpty(response.getTitle()) ? "全部评论"
                        : response.getTitle());
                // The footer says "no more" or "loading" depending on noMoreData; an empty list
                // overrides it below with the no-data text.
                adapter.footerText = noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading;

                if (allComments.size() > 0) {
                    // Advances the paging cursor to the last entry, so the next LOADMORE continues
                    // after it.
                    lastCommentId = allComments.get(allComments.size() - 1).getId();
                } else {
                    adapter.footerText = R.string.string_footer_no_date;
                }
            } else {
                // A response without items is treated as the end of the list.
                noMoreData = true;
                adapter.footerText = R.string.string_footer_no_more;
            }
        }

        notifyDataChanged(); // 刷新列表数据
    }

    /**
     * Fills the header's score and bars; it does nothing until the adapter has bound its header
     * holder. When the server omits the score, the game model's score is shown instead.
     */
    private void updateScoreSummary(DynamicLinkInfo.ScoreSummary scoreSummary) {
        if (scoreSummary == null || adapter.headerHolder == null) return;
        List<ScoreItem> scoreItemList = scoreSummary.getScoreItems();

        // 更新分数文本
        String scoreText = scoreSummary.getScore() != null ? scoreSummary.getScore() : gameModel.getScore();
        adapter.headerHolder.scoreText.setText(scoreText);

        // 更新评分进度条
        if (scoreItemList != null && scoreItemList.size() > 0) {
            for (int i = 0; i < scoreItemList.size(); i++) {
                // Each rate is a decimal string turned into a percent: "0.35" gives progress 35.
                // The bar index is star / 2 - 1, so star 10 fills bar 4 and star 2 fills bar 0;
                // indexes past the last bar are skipped.
                double rate = Double.parseDouble(scoreItemList.get(i).getRate());
                int pro = (int) (rate * 100);
                int position = scoreItemList.get(i).getStar() / 2 - 1;
                if (position < adapter.headerHolder.progressBars.length) {
                    adapter.headerHolder.progressBars[position].setProgress(pro);
                }
            }
        }
    }

    /**
     * Requests one page of all comments. comid is the cursor (0 on refresh), actiontype is the
     * LoadType value and sort is ASC or DESC; the result is handled as type 0.
     */
    private void fetchComments(int lastCommentId, String sort, LoadType type) {
        if (fetchingAll) return;
        fetchingAll = true;
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(lastCommentId));
        params.put("actiontype", Integer.toString(type.value));
        params.put("maxcount", "0");
        params.put("sort", sort);
        HttpClient.request(activity, ApiUrls.GAME_COMMENT_LIST, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                // Flags are cleared before the response is handled, so anything the handler starts
                // is not blocked by this request.
                finishRequest();
                serverRegionCode = hostRegionCode;
                if (obj instanceof JSONObject) {
                    GameListResponse.CommentListResponse response = new GameListResponse.CommentListResponse((JSONObject) obj);
                    handleCommentResponse(response, 0);
                }
                // Completes a review attempt that was interrupted by login or certification by
                // reopening the dialog, then clears the pending flag.
                if (pendingCommentAfterLogin) {
                    showCommentDialog();
                }
                pendingCommentAfterLogin = false;
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                finishRequest();
                LogUtil.e("GameCommentListView", message);
                // Only server messages and network loss are shown to the user; every other failure
                // is only logged.
                if (code == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(message);
                } else if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(code));
                }
            }

            // A REFRESH clears refreshingAll and a LOADMORE clears loadingMore, so paging can
            // resume after either outcome.
            private void finishRequest() {
                fetchingAll = false;
                if (type.equals(LoadType.REFRESH)) {
                    refreshingAll = false;
                    resetLoadingFlags();
                } else if (type.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    onListEmpty();
                }
            }
        });
    }


    /**
     * Loads the hot comment list from GAME_HOT_COMMENT_LIST with no sort parameter and hands it to
     * handleCommentResponse as type 1.
     */
    private void fetchReplies(int lastCommentId, LoadType type) {
        if (fetchingReplies) return;
        fetchingReplies = true;
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(lastCommentId));
        params.put("actiontype", Integer.toString(type.value));
        params.put("maxcount", "0");
        HttpClient.request(activity, ApiUrls.GAME_HOT_COMMENT_LIST, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                finishRequest();
                serverRegionCode = hostRegionCode;
                if (obj instanceof JSONObject) {
                    GameListResponse.CommentListResponse response = new GameListResponse.CommentListResponse((JSONObject) obj);
                    handleCommentResponse(response, 1);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                finishRequest();
                LogUtil.e("GameCommentListView", message);
                if (code == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(message);
                } else if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(code));
                }
            }

            private void finishRequest() {
                fetchingReplies = false;
                // Only refreshingHot is tied to this request; the all-comments paging flags are
                // left alone.
                if (type.equals(LoadType.REFRESH)) {
                    refreshingHot = false;
                    resetLoadingFlags();
                }
            }
        });
    }

    /**
     * Loads the current user's comments for this game and hands them to handleCommentResponse as
     * type 2, which also drives the header's write prompt.
     */
    private void fetchMyComments(int lastCommentId, LoadType type) {
        if (fetchingMine) return;
        fetchingMine = true;
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(lastCommentId));
        params.put("actiontype", Integer.toString(type.value));
        params.put("maxcount", "0");
        HttpClient.request(activity, ApiUrls.GAME_MY_COMMENT_LIST, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                finishRequest();
                serverRegionCode = hostRegionCode;
                if (obj instanceof JSONObject) {
                    GameListResponse.CommentListResponse response = new GameListResponse.CommentListResponse((JSONObject) obj);
                    handleCommentResponse(response, 2);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                finishRequest();
                LogUtil.e("GameCommentListView", message);
                if (code == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(message);
                } else if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(code));
                }
            }

            private void finishRequest() {
                fetchingMine = false;
                if (type.equals(LoadType.REFRESH)) {
                    refreshingMine = false;
                    resetLoadingFlags();
                }
            }
        });
    }
    //endregion

    //region 点赞逻辑
    private void setLikeState(final int commentId, int appId, int cancel) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(commentId));
        params.put("cancel", Integer.toString(cancel));
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.COMMENT_LIKE, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                Comment likeComment = null;
                // hot comments
                if (hotComments != null) {
                    for (int i = 0; i < hotComments.size(); i++) {
                        Comment comment = hotComments.get(i);
                        if (comment.getId() == commentId) {
                            // The liked-state check keeps counts from drifting: a like on an
                            // already liked comment leaves the count alone. Example: count 7 and
                            // liked with cancel 1 gives count 6 and not liked.
                            if (cancel == 1 && comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() - 1);
                                comment.setLiked(false);
                            } else if (cancel == 0 && !comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() + 1);
                                comment.setLiked(true);
                            }
                            // Only the first match in each list is updated; likeComment ends up as
                            // the match from the last list searched.
                            likeComment = comment;
                            break;
                        }
                    }
                }

                // my comments
                if (myComments != null) {
                    for (int i = 0; i < myComments.size(); i++) {
                        Comment comment = myComments.get(i);
                        if (comment.getId() == commentId) {
                            if (cancel == 1 && comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() - 1);
                                comment.setLiked(false);
                            } else if (cancel == 0 && !comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() + 1);
                                comment.setLiked(true);
                            }
                            likeComment = comment;
                            break;
                        }
                    }
                }

                // all comments
                if (allComments != null) {
                    for (int i = 0; i < allComments.size(); i++) {
                        Comment comment = allComments.get(i);
                        if (comment.getId() == commentId) {
                            if (cancel == 1 && comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() - 1);
                                comment.setLiked(false);
                            } else if (cancel == 0 && !comment.isLiked()) {
                                comment.setLikeCount(comment.getLikeCount() + 1);
                                comment.setLiked(true);
                            }
                            likeComment = comment;
                            break;
                        }
                    }
                }

                notifyDataChanged();
                // Other screens showing the same comment get the updated like count and state
                // through the static callback.
                if (commentChangeCallBack != null && likeComment != null)
                    commentChangeCallBack.onCommentChanged(likeComment);

                // 通知外部评论列表变化（点赞状态更新）
                if (commentListListener != null) {
                    commentListListener.onCommentListChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                LogUtil.e("GameCommentListView", message);
                // Failures are logged, and shown only when the callback asks for a toast and a
                // message exists.
                if (showToast && !TextUtils.isEmpty(message))
                    GameBoxApplication.showToast(message);
            }
        });
    }
    //endregion

    //region 评论编辑与提交弹窗
    public void showCommentDialog() {
        if (isActivityFinished(activity)) return;
        if (submittingScore) return;


        UserAccount account = GameBoxApplication.getUserAccount();
        // Sending the user to login sets the pending flag, so the next successful all-comments
        // response reopens this dialog.
        if (UserSession.isLoggedOut(activity) || account == null) {
            pendingCommentAfterLogin = true;
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, serverRegionCode);
            return;
        }

        // 检查绑定手机
        if (showBindPhoneDialog(account, 1, null))
            return;

        // 检查实名认证
        if (showCertificationDialog(account, 1, null))
            return;

        // 检查是否允许评论
        boolean allow = (myComments != null && myComments.size() > 0 && account.getUserId() == myComments.get(0).getUserId());
        if (allow) {
            GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
        } else {
            commentDialog = new CommentDialog(activity, commentDialogListener);
            commentDialog.show(); // 通过 CommentDialog 弹窗
        }
    }

    // 定义并实现 CommentDialog 的回调接口
    private CommentDialog.OnCommentListener commentDialogListener = new CommentDialog.OnCommentListener() {
        @Override
        public void onLeftButton(int score, String content) {
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
        }

        @Override
        public void onPublish(int score, String content) {
            submitScore(score, content);
        }
    };

    /**
     * Returns true when the user still has to bind a phone, either by showing the dialog or
     * because it is already showing, and the caller must then stop. Mode 1 lets the user skip and
     * carry on, mode 2 only allows cancelling; type 1 continues a review, type 2 a reply to
     * replyComment.
     */
    private boolean showBindPhoneDialog(UserAccount currentAccount, int type, Comment replyComment) {
        if (currentAccount != null && !currentAccount.isPhoneBound()
                && (currentAccount.getBindPhoneMode() == 1 || currentAccount.getBindPhoneMode() == 2)) {
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing())
                return true;

            final int status = currentAccount.getBindPhoneMode();
            String cancelText = (status == 1) ? getContext().getString(R.string.string_pass) : getContext().getString(R.string.string_cancel);
            bindPhoneDialog = new UniversalTwoHorBtnDialog(getContext(),
                    getContext().getString(R.string.tips_title),
                    getContext().getString(R.string.bindphone_content),
                    getContext().getString(R.string.bindphone_ok),
                    cancelText,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                Intent intent = new Intent(activity, BindingPhoneActivity.class);
                                intent.putExtra("jumpFlag", true);
                                // The binding screen is started for a result; this dialog is not
                                // dismissed here.
                                activity.startActivityForResult(intent, 11002);
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            // Skipping in mode 1 still passes through the certification check,
                            // which may show its own dialog and end the flow; in mode 2 the dialog
                            // just closes.
                            if (bindPhoneDialog.isShowing()) {
                                bindPhoneDialog.dismiss();
                                bindPhoneDialog = null;
                            }

                            // 可跳过绑定时继续后续流程
                            if (status == 1 && !showCertificationDialog(currentAccount, type, replyComment)) {
                                if (type == 1) {
                                    boolean allow = (myComments != null && myComments.size() > 0 && currentAccount.getUserId() == myComments.get(0).getUserId());
                                    if (allow) {
                                        GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
                                    } else {
                                        commentDialog = new CommentDialog(activity, commentDialogListener);
                                        commentDialog.show();
                                    }
                                } else if (type == 2) {
                                    if (replyDialog == null)
                                        replyDialog = new ReplyDialog(activity, GameCommentListView.this);

                                    // Type 2 needs a non-null replyComment; the hint quotes its
                                    // author and text, and 0 is passed as the reply id.
                                    replyDialog.setHint("@" + replyComment.getNickname() + " " + replyComment.getContent());
                                    replyDialog.showWithTarget(appId, replyComment.getId(), 0, serverRegionCode);
                                }
                            }
                        }
                    });
            bindPhoneDialog.show();
            // Not cancelable, so the back key cannot close it; the user has to press a button.
            bindPhoneDialog.setCancelable(false);
            return true;
        }

        return false;
    }


    // 评论发表-需要，检查是否实名认证。
    // @return true：需要实名认证；false：不需要实名认证
    private boolean showCertificationDialog(UserAccount account, int type, Comment replyComment) {
        if (account != null && (account.getCertificationState() == 0)
                && (account.getCertificationMode() == 1
                || account.getCertificationMode() == 2)) {

            if (certificationDialog != null && certificationDialog.isShowing())
                return true;

            final int mode = account.getCertificationMode();
            String cancelButtonStr;
            // Mode 2 shows a cancel label and mode 1 a skip label, matching whether the action can
            // continue afterwards.
            if (mode == 2) {
                cancelButtonStr = getContext().getString(R.string.string_cancel);
            } else {
                cancelButtonStr = getContext().getString(R.string.string_pass);
            }

            certificationDialog = new UniversalTwoHorBtnDialog(getContext(),
                    getContext().getString(R.string.tips_title),
                    getContext().getString(R.string.certification_content_comment),
                    getContext().getString(R.string.certification_ok_comment),
                    cancelButtonStr,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                // 跳转实名认证界面
                                if (type == 1) {
                                    pendingCommentAfterLogin = true;
                                }
                                Intent intent = new Intent(activity, UserInfoSetPrivateActivity.class);
                                intent.putExtra("ceritification_valid", true);
                                activity.startActivityForResult(intent, 11001);
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (certificationDialog.isShowing()) {
                                certificationDialog.dismiss();
                                certificationDialog = null;
                            }

                            // 如果是严格模式, 不继续弹出评论框。
                            if (mode == 1) {
                                if (type == 1) {
                                    boolean allow = (myComments != null && myComments.size() > 0
                                            && account.getUserId() == myComments.get(0).getUserId());
                                    if (allow) { // 每个游戏只允许评论一次
                                        GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
                                    } else {
                                        commentDialog = new CommentDialog(activity, commentDialogListener);
                                        commentDialog.show();
                                    }
                                } else if (type == 2) {
                                    if (replyDialog == null) {
                                        replyDialog = new ReplyDialog(activity, GameCommentListView.this);
                                    }
                                    replyDialog.setHint("@" + replyComment.getNickname() + " "
                                            + replyComment.getContent());
                                    replyDialog.showWithTarget(appId, replyComment.getId(), 0,
                                            serverRegionCode);
                                }
                            }
                        }
                    });
            certificationDialog.show();
            certificationDialog.setCancelable(false);
            return true;
        }

        return false;
    }
    //endregion

    //region GameCommentRcyAdapter.CommentActionListener 接口实现
    @Override
    public void onUserClick(long accountId) {
        // Ignored while ClickGuard is still blocking taps; opens the tapped author's home page.
        if (!ClickGuard.isClickAllowed()) return;
        UserHomepageActivity.launch(activity, accountId, serverRegionCode);
    }

    @Override
    public void onVipLevelClick() {
        if (!ClickGuard.isClickAllowed()) return;
        VipCenterActivity.start(activity, serverRegionCode);
    }

    @Override
    public void onLikeClick(final int commentId, final int appId, final View likeBtn) {
        if (!ClickGuard.isClickAllowed()) return;
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            Object tagObj = likeBtn.getTag(R.id.item_tag);
            if (tagObj instanceof Comment) {
                Comment comment = (Comment) tagObj;
                setLikeState(commentId, appId, comment.isLiked() ? 1 : 0);
            }
        }
    }

    @Override
    public void onContentClick(int commentId, Comment clickedComment) {
        if (isActivityFinished(activity)) {
            return;
        }

        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, serverRegionCode);
            return;
        }

        if (!showBindPhoneDialog(account, 2, clickedComment)
                && !showCertificationDialog(account, 2, clickedComment)) {
            // One ReplyDialog is created lazily and reused, with its hint and target reset on each
            // tap.
            if (replyDialog == null) {
                replyDialog = new ReplyDialog(activity, this);
            }
            replyDialog.setHint("@" + clickedComment.getNickname() + " " + clickedComment.getContent());
            replyDialog.showWithTarget(appId, clickedComment.getId(), 0, serverRegionCode);
        }
        // Report popups are closed even when a gate dialog is shown instead of the reply box.
        adapter.hideReportPopups(this);
    }

    @Override
    public void onReplyClick(int score, Comment clickedComment) {
        GameReplyListActivity.setCommentChangeListener(this);
        GameReplyListActivity.setReplyListener(this);
        GameReplyListActivity.launch(activity, score, clickedComment, serverRegionCode);
    }

    @Override
    public void onReportClick(int commentId, Comment clickedComment) {
        if (!ClickGuard.isClickAllowed()) return;
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(activity) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, serverRegionCode);
        } else {
            if (account.getUserId() == clickedComment.getUserId()) {
                // Any earlier delete dialog is closed and dropped before a new one is built for
                // this comment.
                if (deleteDialog != null && deleteDialog.isShowing())
                    deleteDialog.dismiss();
                deleteDialog = null;

                deleteDialog = new TipsDialog(activity, activity.getString(R.string.tips_title),
                        "是否删除该评论？", activity.getString(R.string.string_submit),
                        new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                Map<String, String> params = new HashMap<>();
                                // Deletion is sent with type 1 and the server region code, and the
                                // lists are only changed once the server confirms.
                                params.put("commid", Integer.toString(clickedComment.getId()));
                                params.put("type", "1");
                                params.put("regioncode", serverRegionCode);
                                HttpClient.request(activity, ApiUrls.COMMENT_DELETE, params, new ResponseCallback() {

                                    @Override
                                    public void onSuccess(Object obj, String hostRegionCode) {
                                        // The first match in each list is removed; deletedComment
                                        // ends up as the match from the last list searched, and
                                        // listeners hear about it only when something was removed.
                                        Comment delComment = null;
                                        Comment deletedComment = null;
                                        if (hotComments != null) {
                                            for (int i = 0; i < hotComments.size(); i++) {
                                                delComment = hotComments.get(i);
                                                if (delComment.getId() == clickedComment.getId()) {
                                                    hotComments.remove(delComment);
                                                    deletedComment = delComment;
                                                    break;
                                                }
                                            }
                                        }

                                        if (myComments != null) {
                                            for (int i = 0; i < myComments.size(); i++) {
                                                delComment = myComments.get(i);
                                                if (delComment.getId() == clickedComment.getId()) {
                                                    myComments.remove(delComment);
                                                    deletedComment = delComment;
                                                    break;
                                                }
                                            }
                                        }

                                        if (allComments != null) {
                                            for (int i = 0; i < allComments.size(); i++) {
                                                delComment = allComments.get(i);
                                                if (delComment.getId() == clickedComment.getId()) {
                                                    allComments.remove(delComment);
                                                    deletedComment = delComment;
                                                    break;
                                                }
                                            }
                                        }

                                        if (deletedComment != null && commentChangeCallBack != null) {
                                            commentChangeCallBack.onCommentDeleted(deletedComment);
                                        }

                                        notifyDataChanged();
                                        // 通知外部评论列表变化
                                        if (commentListListener != null) {
                                            commentListListener.onCommentListChanged();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, boolean showToast, int code, String message) {
                                        // Deletion failures are neither logged nor retried, and
                                        // the lists stay as they were.
                                        if (showToast) GameBoxApplication.showToast(message);
                                    }
                                });
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                deleteDialog.show();
            } else {
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(activity);
                }
                // 4 and the comment id are passed through to the report dialog unchanged.
                reportDialog.showWithReasons(4, clickedComment.getId(), GameBoxApplication.getInstance().getReportReasons(), serverRegionCode);
                adapter.hideReportPopups(this);
            }
        }
    }

    @Override
    public void onTitleButtonClick() {
        if (fetchingAll) return;
        if (sortOrder.equals("ASC"))
            sortOrder = "DESC";
        else
            sortOrder = "ASC";

        adapter.setSortOrder(sortOrder);
        refreshingAll = true;
        fetchComments(0, sortOrder, LoadType.REFRESH);
    }
    //endregion

    //region 评论提交逻辑
    private void submitScore(int score, String content) {
        if (submittingScore) return;

        if (score == 0) {
            GameBoxApplication.showToast(R.string.tips_need_game_star);
            return;
        }

        if (TextUtils.isEmpty(content) || (content.length() > 100)) {
            return;
        }

        submittingScore = true;

        // Any loading dialog left from an earlier attempt is cancelled before a new one is shown.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(activity);
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("appid", Integer.toString(appId));
        // Stars are doubled for the server: 4 stars send "8", the same scale the score bars read
        // back through star / 2 - 1.
        params.put("score", Integer.toString(score * 2));
        params.put("content", content);
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.COMMENT_PUBLISH, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                finishRequest();
                // 提交评论成功后关闭弹窗
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }

                if (obj instanceof JSONObject) {
                    Comment.CommentSubmitResult result = new Comment.CommentSubmitResult((JSONObject) obj);
                    pendingCommentAfterLogin = false;
                    // Status 1 means the review was stored, so everything is reloaded and the
                    // shared listener is told with a null comment; status 2 is ignored silently
                    // and any other status shows a data error toast.
                    if (result.getStatus() == 1) { // update comments
                        refresh();

                        if (commentChangeCallBack != null)
                            commentChangeCallBack.onCommentAdded(null);
                    } else if (result.getStatus() != 2) { // others
                        GameBoxApplication.showToast("数据异常");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                finishRequest();
                LogUtil.e("GameCommentListView", message);
                if (showToast) GameBoxApplication.showToast(message);
            }

            // Runs on success and failure alike, so the publish lock and the loading dialog never
            // outlive the request.
            private void finishRequest() {
                submittingScore = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        });
    }
    //endregion

    //region 游戏评分数据
    private void getGameScore() {
        if (fetchingScore) return;
        fetchingScore = true;

        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        HttpClient.request(activity, ApiUrls.GAME_SCORE, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object obj, String hostRegionCode) {
                finishRequest();
                if (obj instanceof JSONObject) {
                    DynamicLinkInfo.ScoreSummary scoreSummary = new DynamicLinkInfo.ScoreSummary((JSONObject) obj);
                    updateScoreSummary(scoreSummary);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean showToast, int code, String message) {
                finishRequest();
                LogUtil.e("GameCommentListView", message);
                if (code == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(message);
                } else if (code == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(code));
                }
            }

            private void finishRequest() {
                fetchingScore = false;
            }
        });
    }
    //endregion

    //region CommentChangeListener 接口实现
    @Override
    public void onCommentChanged(Comment commitComment) {
        boolean needRefresh = false;
        if (commitComment != null) {
            if (hotComments != null && hotComments.size() > 0) {
                Comment comment = null;
                for (int i = 0; i < hotComments.size(); i++) {
                    comment = hotComments.get(i);
                    if (commitComment.getId() == comment.getId()) {
                        commitComment.setLatestReply(comment.getLatestReply());
                        commitComment.setReplyCount(comment.getReplyCount()); //同步评论回复数
                        hotComments.remove(i);
                        hotComments.add(i, commitComment);
                        needRefresh = true;
                    }
                }
            }

            if (myComments != null && myComments.size() > 0) {
                Comment comment = null;
                for (int i = 0; i < myComments.size(); i++) {
                    comment = myComments.get(i);
                    if (commitComment.getId() == comment.getId()) {
                        commitComment.setLatestReply(comment.getLatestReply());
                        commitComment.setReplyCount(comment.getReplyCount()); //同步评论回复数
                        myComments.remove(i);
                        myComments.add(i, commitComment);
                        needRefresh = true;
                    }
                }
            }

            if (allComments != null && allComments.size() > 0) {
                Comment comment = null;
                for (int i = 0; i < allComments.size(); i++) {
                    comment = allComments.get(i);
                    if (commitComment.getId() == comment.getId()) {
                        commitComment.setLatestReply(comment.getLatestReply());
                        commitComment.setReplyCount(comment.getReplyCount()); //同步评论回复数
                        allComments.remove(i);
                        allComments.add(i, commitComment);
                        needRefresh = true;
                    }
                }
            }
        }

        // Listeners are told only when at least one entry was replaced.
        if (needRefresh) {
            notifyDataChanged();

            // 通知外部评论列表变化（评论更新）
            if (commentListListener != null) {
                commentListListener.onCommentListChanged();
            }
        }
    }

    @Override
    public void onCommentAdded(Comment commitComment) {
        UserAccount account = GameBoxApplication.getUserAccount();
        if (account != null && commitComment != null && account.getUserId() == commitComment.getUserId()) {
            myComments.add(commitComment);
            notifyDataChanged();
            if (adapter.headerHolder != null) {
                adapter.headerHolder.titleText.setVisibility(View.GONE);
                adapter.headerHolder.commentButton.setVisibility(View.GONE);
            }

            // 通知外部评论列表变化（添加评论）
            if (commentListListener != null) {
                commentListListener.onCommentListChanged();
            }
        }
    }

    @Override
    public void onCommentDeleted(Comment commitComment) {
        if (hotComments != null) {
            Comment comment = null;
            for (int i = 0; i < hotComments.size(); i++) {
                comment = hotComments.get(i);
                if (comment.getId() == commitComment.getId()) {
                    hotComments.remove(comment);
                    break;
                }
            }
        }

        if (myComments != null) {
            Comment comment = null;
            for (int i = 0; i < myComments.size(); i++) {
                comment = myComments.get(i);
                if (comment.getId() == commitComment.getId()) {
                    myComments.remove(comment);
                    break;
                }
            }
        }

        if (allComments != null) {
            Comment comment = null;
            for (int i = 0; i < allComments.size(); i++) {
                comment = allComments.get(i);
                if (comment.getId() == commitComment.getId()) {
                    allComments.remove(comment);
                    break;
                }
            }
        }

        if (adapter.headerHolder != null) {
            // Header visibility follows the own list just as in handleCommentResponse: shown only
            // when the user has no comment left.
            if (myComments.size() > 0) {
                adapter.headerHolder.titleText.setVisibility(View.GONE);
                adapter.headerHolder.commentButton.setVisibility(View.GONE);
            } else {
                adapter.headerHolder.titleText.setVisibility(View.VISIBLE);
                adapter.headerHolder.commentButton.setVisibility(View.VISIBLE);
            }
        }

        // The cursor moves back to the new last entry; an emptied list gets the no-data footer.
        if (allComments.size() > 0) {
            lastCommentId = allComments.get(allComments.size() - 1).getId();
        } else {
            adapter.footerText = R.string.string_footer_no_date;
        }

        notifyDataChanged();

        // 通知外部评论列表变化（删除评论）
        if (commentListListener != null) {
            commentListListener.onCommentListChanged();
        }
    }

    //endregion

    //region ReplyDialog.OnReplyListener 接口实现
    @Override
    public void onReplyPublished(int commentAppId, int commentId, int replyId, String content) {
        UserAccount account = GameBoxApplication.getUserAccount();
        // The new reply is shown with the text just sent and, when logged in, the user's nickname.
        CommentAuthor author = new CommentAuthor();
        author.setContent(content);
        if (account != null) {
            author.setNickname(account.getNickname());
        }

        // 全部评论中的回复数及最新一条回复内容更新
        if (allComments != null) {
            for (int i = 0; i < allComments.size(); i++) {
                Comment comment = allComments.get(i);
                if (comment.getId() == commentId) {
                    int replyCount = comment.getReplyCount();
                    if (replyCount == 0)
                        comment.setLatestReply(author);
                    comment.setReplyCount(++replyCount);
                    break;
                }
            }
        }

        // 热门评论中的回复数及最新一条回复内容更新
        if (hotComments != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                Comment comment = hotComments.get(i);
                if (comment.getId() == commentId) {
                    int replyCount = comment.getReplyCount();
                    if (replyCount == 0)
                        comment.setLatestReply(author);
                    comment.setReplyCount(++replyCount);
                    break;
                }
            }
        }

        // 我的评论中的回复数及最新一条回复内容更新
        if (myComments != null) {
            for (int i = 0; i < myComments.size(); i++) {
                Comment comment = myComments.get(i);
                if (comment.getId() == commentId) {
                    int replyCount = comment.getReplyCount();
                    if (replyCount == 0)
                        comment.setLatestReply(author);
                    comment.setReplyCount(++replyCount);
                    break;
                }
            }
        }

        notifyDataChanged();

        // 通知外部评论列表变化（回复更新）
        if (commentListListener != null) {
            commentListListener.onCommentListChanged();
        }
    }

    @Override
    public void onReplyChanged(CommentAuthor latestReply) {
    }

    //endregion

}
