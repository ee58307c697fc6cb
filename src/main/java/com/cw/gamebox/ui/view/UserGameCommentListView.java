/*
 * Shows one owner's game comments in a nested RecyclerView and lets the viewer like, reply to,
 * delete or report each comment. Comments come from the comment-list API in pages of ten.
 * Construction fetches the first page. After that, the scroll listener asks for the next page,
 * using the last comment's app id and comment id as a cursor. The refreshing, loadingMore and
 * noMoreData flags stop a new page request while one is pending and stop paging at the end. Like,
 * delete and reply results edit the shared comments list in place, and the view then redraws. A
 * static listener and GameReplyListActivity's hooks carry comment changes between this view and
 * other screens.
 */
package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.UserGameCommentRcyAdapter;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.CommentChangeListener;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GameReplyListActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;
import com.cw.gamebox.ui.VipCenterActivity;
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

public class UserGameCommentListView extends NestedChildRecyclerView
        implements UserGameCommentRcyAdapter.OnCommentActionListener, CommentChangeListener,
        ReplyDialog.OnReplyListener {

    /**
     * Static, so one listener is shared by every instance of this view. It hears about likes and
     * deletions made here and stays set until it is replaced.
     */
    private static CommentChangeListener commentChangeListener;
    private Activity activity;
    /**
     * The owner whose comments are listed. Zero makes refreshComments return before any request,
     * so the list stays empty.
     */
    private long ownerId;
    private String userId;

    /**
     * The adapter's footerTextRes is set from handleCommentResult and onCommentDeleted to pick the
     * footer text.
     */
    public UserGameCommentRcyAdapter adapter;
    /**
     * The same list object is handed to the adapter, so the paging, like, delete and reply
     * callbacks all edit it in place and then redraw.
     */
    public List<Comment> comments = new ArrayList();

    /**
     * loadingMore and refreshing are set before a request and cleared in onRequestDone on both
     * success and failure. The scroll listener reads them so it does not start another page while
     * one is pending.
     */
    private boolean loadingMore;
    private boolean refreshing = false;
    /**
     * Set once a page comes back shorter than its max count, or with a null list, and it ends
     * paging.
     */
    private boolean noMoreData;
    /**
     * Paging cursor taken from the last comment in the list: lastItemTime holds its app id and
     * lastItemId its id. Both are sent as appid and comid on the next load-more request.
     */
    private int lastItemTime;
    private int lastItemId;
    private UniversalTwoHorBtnDialog bindPhoneDialog;
    private UniversalTwoHorBtnDialog certificationDialog;

    /**
     * Region passed in by the creator. It is used for the list and like requests and given to the
     * adapter.
     */
    private String regionCode = "0";
    /**
     * Starts as "0" and is replaced by the region from each successful list response. Dialogs,
     * deletes and screen launches use it.
     */
    private String serverRegionCode = "0";    //存放服务器返回的地区
    private TipsDialog deleteDialog;
    private ReportDialog reportDialog = null;
    private ReplyDialog replyDialog = null;

    /**
     * Replaces the listener for all instances at once. Passing null stops like and delete notices.
     */
    public static void setCommentChangeCallBack(CommentChangeListener commentChangeListener) {
        UserGameCommentListView.commentChangeListener = commentChangeListener;
    }

    /**
     * Fields are set before init because setupRecyclerView passes regionCode to the adapter and
     * refreshComments reads ownerId. The user id is read once here and not refreshed.
     */
    public UserGameCommentListView(Activity activity, long ownerId, String regionCode) {
        super(activity);
        this.activity = activity;
        this.ownerId = ownerId;
        this.regionCode = regionCode;
        this.userId = UserSession.getUserId(activity);
        init();
    }

    private void init() {
        setupRecyclerView();
        setupScrollListener();
        refreshComments();
    }

    private void setupRecyclerView() {
        setClipToPadding(false);
        // Item views cannot take focus; the list keeps it.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UserGameCommentRcyAdapter(comments, regionCode, this);
        setAdapter(adapter);
    }

    private void setupScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes any report popups open in the rows.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    adapter.hideReportPopups(recyclerView);
                }

                // True when fewer than five items sit below the last visible one. For example, 20
                // items with position 16 visible gives 4, so the next page loads. This runs on
                // every scroll-state change, not only when scrolling stops.
                boolean isBottom =
                        getAdapterItemCount(UserGameCommentListView.this) - findLastVisiblePosition(UserGameCommentListView.this) < 5;
                if (!loadingMore && !refreshing && !noMoreData && isBottom) {
                    loadMoreComments();
                }

            }
        });
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    public boolean isActivityDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isFinishing();
        } else {
            return activity.isDestroyed() || activity.isFinishing();
        }

    }

    /**
     * Returns NO_POSITION for any layout manager that is not a LinearLayoutManager.
     */
    private int findLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    private int getAdapterItemCount(RecyclerView recyclerView) {
        // With no adapter this gives NO_POSITION instead of a count.
        return recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : RecyclerView.NO_POSITION;
    }

    /**
     * Clears the list first so the view empties at once, then requests with a zero cursor. The
     * REFRESH branch of handleCommentResult clears again before adding the new page.
     */
    private void refreshComments() {
        if (ownerId == 0) {
            return;
        }
        refreshing = true;
        comments.clear();
        requestComments(ownerId, 0, 0, LoadType.REFRESH);
        this.notifyDataChanged();
    }

    /**
     * Has no guard of its own; the scroll listener checks all three flags before calling. It sends
     * the cursor left by the last page.
     */
    private void loadMoreComments() {
        loadingMore = true;
        requestComments(ownerId, lastItemTime, lastItemId, LoadType.LOADMORE);
    }

    /**
     * Ignores a null response or one with no list. A LOADMORE page is appended and a REFRESH page
     * replaces the list. A page shorter than the response's max count marks the end: with max
     * count 10, a page of 7 sets noMoreData and the footer reads no more. A null page also ends
     * paging.
     */
    private void handleCommentResult(GameListResponse.CommentListResponse response) {
        if (response != null && response.getList() != null) {
            List<Comment> newComments = response.getList().getList();

            if (newComments != null) {
                // The load type is read from the parsed response, not from the request that
                // produced it.
                if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                    noMoreData = newComments.size() < response.getList().getMaxCount();
                    comments.addAll(newComments);
                } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                    comments.clear();
                    noMoreData = newComments.size() < response.getList().getMaxCount();
                    comments.addAll(newComments);
                }

                adapter.footerTextRes = !noMoreData ? R.string.string_footer_loading :
                        R.string.string_footer_no_more;

                // The cursor follows the last item so the next load-more continues after it. On an
                // empty list the old cursor stays and the footer switches to the no-data text.
                if (this.comments.size() > 0) {
                    lastItemTime = comments.get(comments.size() - 1).getAppId();
                    lastItemId = comments.get(comments.size() - 1).getId();
                } else {
                    adapter.footerTextRes = R.string.string_footer_no_date;
                }

            } else {
                noMoreData = true;
                adapter.footerTextRes = R.string.string_footer_no_more;
            }
            this.notifyDataChanged();
        }
    }

    /**
     * actiontype carries the LoadType value and maxcount fixes the page size asked for.
     * handleCommentResult compares against the max count returned in the response.
     */
    private void requestComments(long ownerId, int lastItemTime, int lastItemId,
                                 final LoadType
                                         loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(lastItemTime));
        params.put("comid", Integer.toString(lastItemId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "10");
        params.put("ownerid", Long.toString(ownerId));

        HttpClient.request(activity, ApiUrls.USER_GAME_COMMENT_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                // onRequestDone runs first, so the busy flag clears even when the result is not a
                // JSONObject and nothing is parsed.
                onRequestDone();
                // Every successful page overwrites serverRegionCode with the region the server
                // reports.
                serverRegionCode = regionCode;
                if (result instanceof JSONObject) {
                    GameListResponse.CommentListResponse response = new GameListResponse.CommentListResponse((JSONObject) result);
                    handleCommentResult(response);
                }
            }

            @Override
            public void onFailure(int err, boolean networkErrcode, int errcode, String errMsg) {
                // The flag is cleared on failure too, so a later scroll can retry. Only a
                // server-message or network-unavailable code shows a toast; other errors are only
                // logged.
                onRequestDone();
                LogUtil.e("UserGameCommentListView", errMsg);
                if (errcode == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(errMsg);
                } else if (errcode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errcode));
                }
            }

            // Clears only the flag that matches this request's load type, so a refresh and a
            // load-more each release their own guard.
            private void onRequestDone() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    onRefreshFinished();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    onLoadMoreFinished();
                }
            }
        });
    }

    /**
     * The local comment is changed only after the server replies. It is found by id, its count
     * moves by one, and the changed comment goes to the shared listener.
     */
    private void requestCommentLike(final int commentId, int gameId, final int
            canceLike) {//1取消赞，0点赞
        Map<String, String> params = new HashMap<>();

        params.put("appid", Integer.toString(gameId));
        params.put("comid", Integer.toString(commentId));
        params.put("cancel", Integer.toString(canceLike));
        params.put("regioncode", regionCode);

        HttpClient.request(activity, ApiUrls.COMMENT_PRAISE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String regionCode) {
                Comment comment = null;
                if (comments != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        comment = comments.get(i);
                        if (comment.getId() == commentId) {
                            // The count drops only when cancelling on a comment still marked
                            // liked; every other case adds one. For example, 5 likes, liked,
                            // cancel 1 gives 4 and unliked, while cancel 0 on 5 unliked gives 6
                            // and liked.
                            if ((canceLike == 1 && comment.isLiked())) {
                                comment.setLikeCount(comment.getLikeCount() - 1);
                                comment.setLiked(false);
                            } else {
                                comment.setLikeCount(comment.getLikeCount() + 1);
                                comment.setLiked(true);
                            }
                            break;
                        }
                        // Reset so comment is null after the loop when no id matched, which skips
                        // the listener call.
                        comment = null;
                    }
                }

                if (comment != null && commentChangeListener != null) {
                    commentChangeListener.onCommentChanged(comment);
                }
                notifyDataChanged();
            }

            @Override
            public void onFailure(int err, boolean networkErrcode, int errcode, String errMsg) {

                LogUtil.e("UserGameCommentListView", errMsg);
                // Shows a toast only for failures flagged as network errors that carry a message.
                if (networkErrcode && !TextUtils.isEmpty(errMsg)) {
                    GameBoxApplication.showToast(errMsg);
                }
            }
        });
    }

    /**
     * Returns true when a phone-binding prompt is shown or already showing, which keeps the caller
     * from opening the reply box. Mode 1 labels the left button as skip, and skipping still
     * reaches the reply box after the certification check. Mode 2 labels it cancel and stops
     * there. Bound users, or users with any other mode, get false.
     */
    private boolean checkPhoneBinding(final UserAccount user, final Comment comment) {
        if (user != null && !user.isPhoneBound() && (user.getBindPhoneMode() == 1 || user.getBindPhoneMode() == 2)) {
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                return true;
            }
            final int bindState = user.getBindPhoneMode();
            String cancleStr = bindState == 1 ? getContext().getString(R.string.string_pass) :
                    getContext().getString(R.string.string_cancel);
            bindPhoneDialog = new UniversalTwoHorBtnDialog(getContext(), getContext().getString(R.string.tips_title),
                    getContext().getString(R.string.bindphone_content), getContext().getString(R.string.bindphone_ok), cancleStr,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                Intent intent = new Intent(activity, BindingPhoneActivity.class);
                                intent.putExtra("jumpFlag", true);
                                // The result goes to the host activity's onActivityResult, not to
                                // this view.
                                activity.startActivityForResult(intent, 11002); //手机绑定请求码
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            // Dismisses through the field and nulls it, so the next reply tap
                            // builds a fresh prompt.
                            if (bindPhoneDialog.isShowing()) {
                                bindPhoneDialog.dismiss();
                                bindPhoneDialog = null;
                            }
                            // In skip mode, the reply box opens unless checkCertification shows
                            // its own prompt first.
                            if (bindState == 1 && !checkCertification(user, comment)) {
                                if (replyDialog == null) {
                                    replyDialog = new ReplyDialog(activity, UserGameCommentListView.this);
                                }
                                replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                                replyDialog.showWithTarget(comment.getAppId(), comment
                                        .getId(), 0, serverRegionCode);
                            }
                        }
                    });

            bindPhoneDialog.show();
            bindPhoneDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    /**
     * 未实名认证时弹出认证提示
     *
     * @return true已弹出认证提示  false无需认证
     */
    private boolean checkCertification(final UserAccount user, final Comment comment) {
        // Prompts only when the state is 0 and the mode is 1 or 2. In mode 1, the skip button
        // closes the prompt and opens the reply box straight away. In mode 2, cancel just closes
        // it.
        if ((user != null && user.getCertificationState() == 0 && (user.getCertificationMode() == 1 || user.getCertificationMode() == 2))) {
            if (certificationDialog != null && certificationDialog.isShowing()) {
                return true;
            }
            final int bindState = user.getCertificationMode();
            String cancleStr = bindState == 1 ? getContext().getString(R.string.string_pass) :
                    getContext().getString(R.string.string_cancel);
            certificationDialog = new UniversalTwoHorBtnDialog(getContext(), getContext().getString(R.string.tips_title),
                    getContext().getString(R.string.certification_content_comment),
                    getContext().getString(R.string.certification_ok_comment), cancleStr,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                Intent intent = new Intent(activity, UserInfoSetPrivateActivity.class);
                                intent.putExtra("ceritification_valid", true);
                                activity.startActivityForResult(intent, 11001); //设为实名验证
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {

                            // Nulled after dismissing so the showing check above does not block
                            // the next prompt.
                            if (certificationDialog.isShowing()) {
                                certificationDialog.dismiss();
                                certificationDialog = null;
                            }
                            // Only skip mode goes on to the reply box; cancel in mode 2 ends the
                            // reply attempt.
                            if (bindState == 1) {
                                if (replyDialog == null) {
                                    replyDialog = new ReplyDialog(activity, UserGameCommentListView.this);
                                }
                                replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                                replyDialog.showWithTarget(comment.getAppId(), comment
                                        .getId(), 0, serverRegionCode);
                            }
                        }
                    });

            certificationDialog.show();
            certificationDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    @Override
    public void onVipLevelClick() {
        // Taps that ClickGuard refuses are dropped before any navigation.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        VipCenterActivity.start(activity, serverRegionCode);
    }

    @Override
    public void onLikeClick(int commentId, int gameId, View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (UserSession.isLoggedOut(activity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
        } else {
            final Object tag = view.getTag();
            if (tag instanceof Comment) {
                Comment comment = (Comment) tag;
                requestCommentLike(comment.getId(), gameId, comment.isLiked() ? 1 : 0);
            }
        }
    }

    @Override
    public void onReplyClick(int gameId, Comment comment) {
        // Returns once the host activity is finishing or destroyed, since a dialog cannot be shown
        // on a dead window.
        if (isActivityDestroyed(activity)) {
            return;
        }
        UserAccount user = GameBoxApplication.getUserAccount();
        // Login is required, and the account object must be loaded as well as the session.
        if (UserSession.isLoggedOut(activity) || user == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, serverRegionCode);
        } else {
            // Order matters: phone binding is checked first, then certification. The reply box
            // opens only when neither shows a prompt.
            if (!checkPhoneBinding(user, comment) && !checkCertification(user, comment)) {
                if (replyDialog == null) {
                    replyDialog = new ReplyDialog(activity, this);
                }
                replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                replyDialog.showWithTarget(gameId, comment.getId(), 0, serverRegionCode);
            }
            // Runs whether or not a prompt blocked the reply.
            adapter.hideReportPopups(this);
        }
    }

    @Override
    public void onItemClick(int commentId, Comment comment) {

        // This view is set as GameReplyListActivity's comment-change and reply listener before
        // launch.
        GameReplyListActivity.setCommentChangeListener((CommentChangeListener) this);
        GameReplyListActivity.setReplyListener((ReplyDialog.OnReplyListener) this);
        GameReplyListActivity.launch(activity, commentId, comment, serverRegionCode);
    }

    @Override
    public void onReportClick(int commentId, final Comment comment) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        UserAccount user = GameBoxApplication.getUserAccount();
        if (!UserSession.isLoggedOut(activity) && user != null) {
            if (user.getUserId() == comment.getUserId()) {
                // Any earlier delete prompt is closed and replaced, so only one is open.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog = null;
                deleteDialog = new TipsDialog(activity, activity.getString(R.string.tips_title), "是否删除该评论？",
                        activity.getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {

                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The row is removed only after the server confirms the delete.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("commid", Integer.toString(comment.getId()));
                        params.put("type", "1");
                        params.put("regioncode", serverRegionCode);

                        HttpClient.request(activity, ApiUrls.COMMENT_DELETE, params, new ResponseCallback() {
                            @Override
                            public void onSuccess(Object result, String regionCode) {
                                Comment removeComment = null;
                                if (UserGameCommentListView.this.comments != null) {
                                    for (int i = 0; i < UserGameCommentListView.this.comments.size(); i++) {
                                        removeComment = UserGameCommentListView.this.comments.get(i);
                                        if (removeComment.getId() == comment.getId()) {
                                            // Breaks right after removing, so the loop never reads
                                            // past the changed list.
                                            UserGameCommentListView.this.comments.remove(removeComment);
                                            break;
                                        }
                                        removeComment = null;
                                    }


                                }
                                // Only the shared static listener is told; this view's own
                                // onCommentDeleted is not called here.
                                if (removeComment != null && commentChangeListener != null) {
                                    commentChangeListener.onCommentDeleted(removeComment);
                                }
                                notifyDataChanged();
                            }

                            @Override
                            public void onFailure(int err, boolean networkErrcode, int errcode, String errMsg) {
                                // Shows a toast only for failures flagged as network errors.
                                if (networkErrcode) {
                                    GameBoxApplication.showToast(errMsg);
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
            } else {
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(activity);
                }
                reportDialog.showWithReasons(4, comment.getId(), GameBoxApplication.getInstance().getReportReasons(),
                        serverRegionCode);
                adapter.hideReportPopups(this);
            }
        } else {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, serverRegionCode);
        }
    }

    @Override
    public void onGameNameClick(int appid) {
        // The game screen gets a GameInfo2 holding only the app id, plus the server region.
        Intent intent = new Intent(activity, GameInfoActivity.class);
        GameInfo2 gameInfo = new GameInfo2();
        gameInfo.setAppId(appid);
        intent.putExtra("gameinfokey", gameInfo);
        intent.putExtra("regioncode", serverRegionCode);
        activity.startActivity(intent);
    }

    private void onRefreshFinished() {
    }

    private void onLoadMoreFinished() {
    }

    @Override
    public void onCommentChanged(Comment comment) {
        if (comment != null && comments != null && comments.size() > 0) {
            Comment oldComment = null;
            boolean update = false;
            for (int i = 0; i < comments.size(); i++) {
                oldComment = comments.get(i);
                if (comment.getId() == oldComment.getId()) {
                    comment.setLatestReply(oldComment.getLatestReply());
                    comment.setReplyCount(oldComment.getReplyCount());
                    comments.remove(i);
                    comments.add(i, comment);
                    update = true;
                }
            }

            if (update) {
                this.notifyDataChanged();
            }
        }
    }

    @Override
    public void onCommentAdded(Comment comment) {
        UserAccount user = GameBoxApplication.getUserAccount();

        if (user != null && comment != null && user.getUserId() == comment.getUserId()) {
        }
    }

    @Override
    public void onCommentDeleted(Comment comment) {
        if (comments != null) {
            Comment removeComment = null;
            for (int i = 0; i < comments.size(); i++) {
                removeComment = comments.get(i);
                //评论id一致说明是同一条评论
                if (removeComment.getId() == comment.getId()) {
                    comments.remove(removeComment);
                    break;
                }
            }
        }
        if (this.comments.size() > 0) {
            lastItemTime = comments.get(comments.size() - 1).getAppId();
            lastItemId = comments.get(comments.size() - 1).getId();
        } else {
            adapter.footerTextRes = R.string.string_footer_no_date;
        }
        this.notifyDataChanged();
    }

    @Override
    public void onReplyPublished(int appId, int commentId, int replyId, String replyContent) {
        Comment comment;
        UserAccount user = GameBoxApplication.getUserAccount();
        CommentAuthor commentAuthor = new CommentAuthor();
        commentAuthor.setContent(replyContent);

        if (user != null) {
            commentAuthor.setNickname(user.getNickname());
        }

        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                comment = comments.get(i);
                if (comment.getId() == commentId) {
                    int numofcommreplys = comment.getReplyCount();
                    // A null user leaves the preview without a nickname.
                    if (numofcommreplys == 0) {
                        comment.setLatestReply(commentAuthor);
                    }
                    comment.setReplyCount(++numofcommreplys);
                    break;
                }
            }
        }

        this.notifyDataChanged();
    }

    @Override
    public void onReplyChanged(CommentAuthor replyer) {

    }
}
