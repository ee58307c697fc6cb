/*
 * Shows all comments for one game in a pull-to-refresh list, with a header for the score and
 * per-star bars and a footer for paging state. refreshAll sends four requests (all, hot, mine,
 * score summary). Each callback fills one of three lists shared with CommentListAdapter, and the
 * spinner stops only after the all, hot and mine refreshes have each cleared their flag.
 * All-comments paging uses the last loaded id as a cursor, and a sequence number lets a refresh
 * override a page load in flight. Writing, replying, liking, deleting and reporting pass login and
 * account gates, and changes are mirrored into every list and a static listener.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.CommentListAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import app.net.http.ErrorCodes;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.CommentChangeListener;
import com.cw.gamebox.model.Comment;
import com.cw.gamebox.model.CommentAuthor;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ScoreItem;
import com.cw.gamebox.ui.dialog.CommentDialog;
import com.cw.gamebox.ui.dialog.PublicLoadingDialog;
import com.cw.gamebox.ui.dialog.ReplyDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.view.CusRadiusProgressBar;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the adapter's callback for row actions, as the reply page's listener for comment edits
 * and published replies, and as the refresh listener of the swipe layout.
 */
public class GameCommentListActivity extends BaseActivity2
        implements CommentListAdapter.CommentAdapterListener,
        CommentChangeListener, ReplyDialog.OnReplyListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so another screen can register once and be told of likes, deletions and new comments
     * made here. Only setGlobalListener assigns it, so it is never cleared when an instance is
     * destroyed.
     */
    private static CommentChangeListener globalListener;

    /**
     * Replaces any earlier listener; passing null stops all notifications, since every use checks
     * for null first.
     */
    public static void setGlobalListener(CommentChangeListener listener) {
        globalListener = listener;
    }

    /**
     * Read from the "gameinfokey" extra and may stay null. In that case appId stays 0 and the
     * score text can only come from the summary's own score.
     */
    private GameInfo2 gameInfo;
    private int appId = 0;
    /**
     * These three lists are handed to CommentListAdapter at creation and are only ever cleared,
     * filled or edited in place, never reassigned. Every change to them is therefore followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<Comment> hotComments = new ArrayList<Comment>();
    private List<Comment> myComments = new ArrayList<Comment>();
    private List<Comment> allComments = new ArrayList<Comment>();

    private SwipeRefreshLayout refreshLayout;
    private ListView commentList;
    private View headerView;
    private View footerView;
    private TextView scoreText;
    private TextView footerText;
    private CusRadiusProgressBar[] scoreBars;
    private TextView mineTitleText;
    private View writeCommentButton;

    private CommentListAdapter commentAdapter;

    /**
     * Sent as the sort parameter of the all-comments request and flipped between DESC and ASC by
     * onSortClick.
     */
    private String sortOrder = "DESC";
    /**
     * Paging cursor: the id of the last item in allComments, sent as comid for the next page. 0
     * means nothing has been loaded yet, and loadNextPage then only stops the spinner.
     */
    private int lastCommentId = 0;
    /**
     * refreshing, loadingHot and loadingMine mark the three refresh requests still pending.
     * finishRefreshIfAllDone ends the spinner only when all three are false, and onScroll blocks
     * paging while any is true.
     */
    private boolean refreshing = false;
    private boolean loadingHot = false;
    private boolean loadingMine = false;
    /**
     * True while a page load is in flight; a refresh may take over from it, see loadAllComments.
     */
    private boolean loadingMore = false;
    /**
     * Set when the last all-comments page returned fewer items than the response's maxCount; it
     * stops onScroll from asking for more.
     */
    private boolean noMoreComments = false;
    /**
     * Taken from the "regioncode" extra when present and sent as the regioncode parameter of the
     * load, like, submit and summary requests.
     */
    private String regionCode = "0";
    /**
     * Replaced by the token of each successful hot, mine or all-comments load. It is passed on to
     * the login, reply, report, VIP, user and reply-list screens.
     */
    private String responseToken = "0";
    /**
     * Set when a write attempt stops at login or at the certification page. The next successful
     * all-comments load then calls onWriteCommentClick again, and both that load and a submit
     * response reset it.
     */
    private boolean pendingCommentAfterLogin = false;
    /**
     * Guards submitComment and onWriteCommentClick against a second submission while one is
     * pending.
     */
    private boolean submittingComment = false;
    /**
     * loadingAll guards the all-comments request, and allRequestSeq numbers each such request so a
     * superseded callback can recognise itself and return early.
     */
    private boolean loadingAll = false;
    private int allRequestSeq = 0;
    /**
     * Per-endpoint busy flags: a second hot, mine or summary request is dropped while one is
     * running. The loading* flags, by contrast, track the refresh spinner.
     */
    private boolean hotRequestRunning = false;
    private boolean mineRequestRunning = false;
    private boolean loadingSummary = false;

    /**
     * commentDialog is rebuilt each time it opens; replyDialog and reportDialog are created once
     * and reused.
     */
    private CommentDialog commentDialog;
    private TipsDialog tipsDialog = null;

    private ReportDialog reportDialog = null;
    private ReplyDialog replyDialog = null;

    /**
     * Cached user id, compared in onResume to detect a login, logout or account switch made on
     * another screen.
     */
    private String currentUserId;

    private PublicLoadingDialog loadingDialog;

    //实名认证
    private UniversalTwoHorBtnDialog certificationDialog;
    //绑定手机
    private UniversalTwoHorBtnDialog bindPhoneDialog;

    /**
     * Builds the header and footer, reads the extras and wires the adapter and scroll paging. It
     * then starts the first full refresh with the spinner already showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_comment_list);
        setPageId("43");
        setRightButtonVisibility(View.GONE);
        setBackIcon(R.drawable.ic_back);
        setRightIcon(R.drawable.btn_game_write_comment_white);
        setSecondRightButtonVisibility(View.GONE);
        setTitle("全部评论");
        initViews();

        // Stored before the first onResume, so that call sees no change and does not load my
        // comments a second time.
        currentUserId = UserSession.getUserId(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // containsKey alone is not enough, as the key may map to null; regionCode then keeps
            // its default.
            if (extras.containsKey("regioncode") && extras.getString("regioncode") != null) {
                regionCode = extras.getString("regioncode");
            }
            if (extras.containsKey("gameinfokey")) {
                gameInfo = (GameInfo2) extras.getSerializable("gameinfokey");
            }
        }

        // Header and footer are added before setAdapter, which older ListView versions require.
        commentList.addHeaderView(headerView);
        commentList.addFooterView(footerView);

        if (gameInfo != null) {
            appId = gameInfo.getAppId();
        }
        // appId is resolved before the adapter is built because the adapter takes it as a
        // constructor argument.
        commentAdapter = new CommentListAdapter(allComments, hotComments, myComments, appId, this);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setSortOrder(sortOrder);

        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int visit) {
                // Closes any open row popup as soon as the user starts dragging the list.
                if (visit == SCROLL_STATE_TOUCH_SCROLL) {
                    commentAdapter.dismissPopup(absListView);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisit, int visCount, int totalCount) {
                // Loads the next page when fewer than five rows remain below the visible window.
                // For example, totalCount 30, firstVisit 20 and visCount 6 leave 4, which triggers
                // a load. No load starts while any refresh or page load runs, after the last page,
                // or when totalCount is 1.
                if (!loadingMore && !refreshing && !loadingHot && !loadingMine && !noMoreComments && totalCount != 1
                        && totalCount - firstVisit - visCount < 5) {
                    loadNextPage();
                }
            }
        });


        super.onRefresh();

        // refreshAll never calls setRefreshing(true), so callers other than the pull gesture turn
        // the spinner on themselves, as onSortClick and submitComment also do.
        refreshLayout.setRefreshing(true);
        refreshAll();
    }

    /**
     * When the signed-in user differs from the cached one, the mine section belongs to someone
     * else, so it is emptied and its write prompts hidden. A fresh load follows only when a user
     * is now signed in.
     */
    @Override
    protected void onResume() {
        if (!currentUserId.equals(UserSession.getUserId(this))) {
            currentUserId = UserSession.getUserId(this);
            myComments.clear();
            mineTitleText.setVisibility(View.GONE);
            writeCommentButton.setVisibility(View.GONE);
            setRightButtonVisibility(View.GONE);
            commentAdapter.notifyDataSetChanged();

            if (!TextUtils.isEmpty(currentUserId)) {
                // Marks the mine refresh pending so finishRefreshIfAllDone waits for it and
                // onScroll holds off paging.
                loadingMine = true;
                loadMyComments(0, LoadType.REFRESH);
            }
        }
        super.onResume();
    }

    /**
     * The request codes match those passed to startActivityForResult by the certification dialog
     * (11001) and the phone-binding dialog (11002). A successful result only closes that dialog
     * and does not resume the interrupted action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (11001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (certificationDialog != null && certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }
            }
        } else if (11002 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes the registration made in onCommentClick, so the reply page's static listener fields
     * no longer point at this instance.
     */
    @Override
    protected void onDestroy() {
        GameReplyListActivity.setCommentChangeListener((CommentChangeListener) null);
        GameReplyListActivity.setReplyListener((ReplyDialog.OnReplyListener) null);
        super.onDestroy();
    }

    protected void onRightTextClick() {
    }

    @Override
    protected void onBackClick() {
        closePage();
    }

    protected void onTitleClick() {
    }

    /**
     * The title bar's right button is a write-comment shortcut and shares ClickGuard debouncing
     * with the header button.
     */
    @Override
    protected void onRightButtonClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        onWriteCommentClick();
    }

    /**
     * Finds the refresh layout and the list. It inflates the header (score text, five star bars,
     * write prompt) and the paging footer, which onCreate later attaches to the list.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);
        commentList = (ListView) findView(R.id.game_comment_list);

        LayoutInflater inflater = LayoutInflater.from(this);

        headerView = inflater.inflate(R.layout.header_game_comment_list, null);
        scoreText = (TextView) headerView.findViewById(R.id.item_score);
        scoreText.getPaint().setFakeBoldText(true);
        // Five bars, indexes 0 to 4; updateScoreSummary maps each star value onto this index.
        scoreBars = new CusRadiusProgressBar[5];
        scoreBars[0] = (CusRadiusProgressBar) headerView.findViewById(R.id.progress_bar_view1);
        scoreBars[1] = (CusRadiusProgressBar) headerView.findViewById(R.id.progress_bar_view2);
        scoreBars[2] = (CusRadiusProgressBar) headerView.findViewById(R.id.progress_bar_view3);
        scoreBars[3] = (CusRadiusProgressBar) headerView.findViewById(R.id.progress_bar_view4);
        scoreBars[4] = (CusRadiusProgressBar) headerView.findViewById(R.id.progress_bar_view5);

        for (int i = 0; i < scoreBars.length; i++) {
            // Bars run from 0 to 100, so the server's rate fraction times 100 can be used directly
            // as progress.
            scoreBars[i].setMax(100.0F);
            scoreBars[i].setProgress(0.0F);
            scoreBars[i].setTrackColor(Color.parseColor("#5f636b")).setProgressColorRes(R.color.public_color_yellow);
        }

        mineTitleText = (TextView) headerView.findViewById(R.id.item_title_mine_txt);
        writeCommentButton = headerView.findViewById(R.id.item_comment_btn);
        writeCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }
                onWriteCommentClick();
            }
        });


        footerView = inflater.inflate(R.layout.footer_public_list_loading, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
    }

    /**
     * Restarts all four loads from the top: each list is cleared, its loading flag raised and its
     * request sent with comid 0. The adapter is notified at once so the emptied lists show while
     * the requests run.
     */
    private void refreshAll() {
        // Hidden until the all-comments request finishes; its done() shows it again.
        footerText.setVisibility(View.INVISIBLE);
        refreshing = true;
        allComments.clear();
        loadAllComments(0, sortOrder, LoadType.REFRESH);
        loadingHot = true;
        hotComments.clear();
        loadHotComments(0, LoadType.REFRESH);
        loadingMine = true;
        myComments.clear();
        loadMyComments(0, LoadType.REFRESH);
        // The summary request is not tracked by the refresh flags, so the spinner can stop before
        // the score header updates.
        loadScoreSummary();
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * comid carries the id of the last loaded comment, so the request asks for the page after it.
     */
    private void loadMoreComments(int lastId) {
        loadingMore = true;
        loadAllComments(lastId, sortOrder, LoadType.LOADMORE);
    }

    /**
     * Used after a page load; the spinner stops unless another page load has already started.
     */
    private void finishRefreshIfIdle() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Used after each refresh request. Only the last of the three to finish stops the spinner and
     * calls hideLoading.
     */
    private void finishRefreshIfAllDone() {
        if (!refreshing && !loadingHot && !loadingMine) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    /**
     * Routes a parsed response by type. Type 1 fills the hot list, type 2 fills the mine list and
     * toggles the write prompts, and any other type (the all-comments load passes 0) appends to or
     * replaces the all list and updates paging state. Every path ends with one adapter
     * notification.
     */
    private void handleCommentList(GameListResponse.CommentListResponse response, int type) {
        // A missing response, list or inner list leaves all lists and the footer untouched; the
        // caller has already reset its loading flags through done().
        if (response == null || response.getList() == null || response.getList().getList() == null) {
            return;
        }

        footerView.setVisibility(View.VISIBLE);

        List<Comment> commentList = response.getList().getList();
        if (type == 1) { //热门评论数据
            hotComments.clear();
            hotComments.addAll(commentList);
            // An empty server title falls back to a default section title, as in the other two
            // branches.
            commentAdapter.setHotTitle(TextUtils.isEmpty(response.getTitle()) ? "热门评论" : response.getTitle());
        } else if (type == 2) { // 我的评论数据
            myComments.clear();
            myComments.addAll(commentList);
            commentAdapter.setMineTitle(TextUtils.isEmpty(response.getTitle()) ? "我的评论" : response.getTitle());
            mineTitleText.setText(!TextUtils.isEmpty(response.getTitle()) ? response.getTitle() : "我的评论");

            // Having one's own comment hides every write prompt, matching the one-rating-per-game
            // check in onWriteCommentClick. With none, the header prompt and the title-bar button
            // appear.
            if (myComments.size() > 0) {
                mineTitleText.setVisibility(View.GONE);
                writeCommentButton.setVisibility(View.GONE);
                setRightButtonVisibility(View.GONE);
            } else {
                mineTitleText.setVisibility(View.VISIBLE);
                writeCommentButton.setVisibility(View.VISIBLE);
                setRightButtonVisibility(View.VISIBLE);
            }

        } else {//所有评论数据,分两种,一种是上拉加载,第二种是下拉刷新
            // Load-more appends a page, while refresh replaces the list. Both compare the page
            // size with the response's maxCount: with maxCount 20, a page of 12 sets
            // noMoreComments, while a full 20 keeps paging open.
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {

                if (commentList.size() < response.getList().getMaxCount()) {
                    noMoreComments = true;
                } else {
                    noMoreComments = false;
                }

                allComments.addAll(commentList);
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                // Cleared again here because onSortClick refreshes without clearing the list
                // first.
                allComments.clear();
                if (commentList.size() < response.getList().getMaxCount()) {
                    noMoreComments = true;
                } else {
                    noMoreComments = false;
                }
                allComments.addAll(commentList);
            }
            commentAdapter.setAllTitle(TextUtils.isEmpty(response.getTitle()) ? "全部评论" : response.getTitle());
            footerText.setText(noMoreComments ? R.string.string_footer_no_more
                    : R.string.string_footer_loading);
            // The last item's id becomes the cursor for the next page. An empty list instead shows
            // the empty-state footer text, overriding the text set just above.
            if (allComments.size() > 0) {
                Comment lastComment = allComments.get(allComments.size() - 1);
                lastCommentId = lastComment.getId();
            } else {
                footerText.setText(R.string.string_footer_no_date);
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the overall score and each star bar from the summary. Bars whose star value is absent
     * from the summary keep their earlier progress, since nothing resets them.
     */
    private void updateScoreSummary(DynamicLinkInfo.ScoreSummary scoreSummary) {
        if (scoreSummary == null) {
            return;
        }
        List<ScoreItem> scoreItemList = scoreSummary.getScoreItems();
        // The summary's score wins and the game's own score is only a fallback; with neither, the
        // text is left as it was.
        if (scoreSummary.getScore() != null || gameInfo != null) {
            scoreText.setText(scoreSummary.getScore() != null ? scoreSummary.getScore() : gameInfo.getScore());
        }
        if (scoreItemList != null && scoreItemList.size() > 0) {
            for (int i = 0; i < scoreItemList.size(); i++) {
                // Rate is parsed as a fraction and truncated, so "0.35" becomes 35.
                int rate = (int) (Double.parseDouble(scoreItemList.get(i).getRate()) * 100);
                // Star values are on a doubled scale matching submitComment's stars * 2: a value
                // of 8 (four stars) gives index 3, and 10 gives index 4.
                int index = scoreItemList.get(i).getStar() / 2 - 1;
                if (index < scoreBars.length) {
                    scoreBars[index].setProgress(rate);
                }
            }
        }
    }

    /**
     * Requests the hot list and hands it to handleCommentList as type 1. Only a REFRESH load
     * clears loadingHot, so only refresh loads affect the spinner.
     */
    private void loadHotComments(int comId, final LoadType loadType) {
        // A call made while a hot request is out is dropped; the request already out clears the
        // flags when its own callback runs.
        if (hotRequestRunning) {
            return;
        }
        hotRequestRunning = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(comId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "0");
        HttpClient.request(this, ApiUrls.HOT_COMMENT_LIST, params, new ResponseCallback() {
            // Runs first in both callbacks, so the busy flag and refresh state are reset whether
            // the request succeeded or failed.
            private void done() {
                hotRequestRunning = false;
                //取消刷新
                if (loadType.equals(LoadType.REFRESH)) {
                    loadingHot = false;
                    finishRefreshIfAllDone();
                }
            }

            @Override
            public void onSuccess(Object response, String token) {
                done();
                responseToken = token;
                if (response instanceof JSONObject) {
                    GameListResponse.CommentListResponse listResponse = new GameListResponse.CommentListResponse((JSONObject) response);
                    handleCommentList(listResponse, 1);
                }
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                done();
                LogUtil.e("GameCommentListActivity", errorMsg);
                // Only server messages and network loss reach the user as a toast; other errors
                // are only logged.
                if (errorCode == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(errorMsg);
                } else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
                }
            }
        });
    }

    /**
     * Same flow as loadHotComments, but for the signed-in user's own comments. Results arrive as
     * type 2 and are tracked by mineRequestRunning and loadingMine.
     */
    private void loadMyComments(int comId, final LoadType loadType) {
        if (mineRequestRunning) {
            return;
        }
        mineRequestRunning = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(comId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "0");
        HttpClient.request(this, ApiUrls.MY_COMMENT_LIST, params, new ResponseCallback() {
            private void done() {
                mineRequestRunning = false;
                //取消刷新
                if (loadType.equals(LoadType.REFRESH)) {
                    loadingMine = false;
                    finishRefreshIfAllDone();
                }
            }

            @Override
            public void onSuccess(Object response, String token) {
                done();
                responseToken = token;
                if (response instanceof JSONObject) {
                    GameListResponse.CommentListResponse listResponse = new GameListResponse.CommentListResponse((JSONObject) response);
                    handleCommentList(listResponse, 2);
                }
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                done();
                LogUtil.e("GameCommentListActivity", errorMsg);
                if (errorCode == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(errorMsg);
                } else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
                }
            }
        });
    }

    /**
     * Unlike the hot and mine loads, a busy all-comments request does not always drop the new
     * call. Example: a page load holds sequence 3 when a refresh arrives; the refresh is sent as
     * 4, and when the page reply comes back, 3 no longer equals 4, so its done() and data are
     * skipped. A refresh during a refresh, or a page load during any load, is dropped.
     */
    private void loadAllComments(int comId, String sort, final LoadType loadType) {
        if (loadingAll) {
            if (!loadType.equals(LoadType.REFRESH) || !loadingMore) {
                return;
            }
            // A refresh replaces a page load still in flight; that load's callback is then ignored.
            loadingMore = false;
        }
        loadingAll = true;
        // Incremented for every request sent, so only the newest request's callback passes the
        // checks in onSuccess and onFailure.
        final int requestSeq = ++allRequestSeq;
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        params.put("comid", Integer.toString(comId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "0");
        // Only this endpoint gets a sort parameter; the hot and mine requests send none.
        params.put("sort", sort);
        HttpClient.request(this, ApiUrls.ALL_COMMENT_LIST, params, new ResponseCallback() {
            // Clears the shared busy flag and shows the footer again. It then settles whichever
            // spinner state this request's type owns: the full refresh or a page load.
            private void done() {
                loadingAll = false;
                footerText.setVisibility(View.VISIBLE);
                //取消刷新
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefreshIfAllDone();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishRefreshIfIdle();
                }
            }

            @Override
            public void onSuccess(Object response, String token) {
                // A stale callback leaves loadingAll and every other flag to the newer request.
                if (requestSeq != allRequestSeq) {
                    return;
                }
                done();
                responseToken = token;
                if (response instanceof JSONObject) {
                    GameListResponse.CommentListResponse listResponse = new GameListResponse.CommentListResponse((JSONObject) response);
                    handleCommentList(listResponse, 0);
                }
                // Reopens the write flow deferred by a login or certification detour once fresh
                // data has arrived; the flag is cleared either way.
                if (pendingCommentAfterLogin) {
                    onWriteCommentClick();
                }
                pendingCommentAfterLogin = false;
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                if (requestSeq != allRequestSeq) {
                    return;
                }
                done();
                LogUtil.e("GameCommentListActivity", errorMsg);
                if (errorCode == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(errorMsg);
                } else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
                }
            }
        });
    }

    /**
     * Sends a like or unlike for one comment; flag is 1 to cancel an existing like and 0 to add
     * one. On success the counts are changed locally instead of reloading any list.
     */
    private void toggleCommentLike(final int comId, final int appid, final int flag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", Integer.toString(appid));
        params.put("comid", Integer.toString(comId));
        params.put("cancel", Integer.toString(flag));
        params.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.COMMENT_LIKE, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object response, String token) {
                if (hotComments != null) {
                    for (int i = 0; i < hotComments.size(); i++) {
                        Comment item = hotComments.get(i);
                        if (item.getId() == comId) {
                            // Only a cancel on a liked item decrements; every other case
                            // increments. Example: count 5, liked, flag 1 becomes 4 and unliked;
                            // count 5 with flag 0 becomes 6 and liked.
                            if (flag == 1 && item.isLiked()) {
                                item.setLikeCount(item.getLikeCount() - 1);
                                item.setLiked(false);
                            } else {
                                item.setLikeCount(item.getLikeCount() + 1);
                                item.setLiked(true);
                            }
                            // The global listener is told once per list that holds the comment, so
                            // it may hear the same change up to three times.
                            if (globalListener != null) {
                                globalListener.onCommentChanged(item);
                            }
                            break;
                        }
                    }
                }

                if (myComments != null) {
                    for (int i = 0; i < myComments.size(); i++) {
                        Comment item = myComments.get(i);
                        if (item.getId() == comId) {
                            if (flag == 1 && item.isLiked()) {
                                item.setLikeCount(item.getLikeCount() - 1);
                                item.setLiked(false);
                            } else {
                                item.setLikeCount(item.getLikeCount() + 1);
                                item.setLiked(true);
                            }
                            if (globalListener != null) {
                                globalListener.onCommentChanged(item);
                            }
                            break;
                        }
                    }
                }

                if (allComments != null) {
                    for (int i = 0; i < allComments.size(); i++) {
                        Comment item = allComments.get(i);
                        if (item.getId() == comId) {
                            if (flag == 1 && item.isLiked()) {
                                item.setLikeCount(item.getLikeCount() - 1);
                                item.setLiked(false);
                            } else {
                                item.setLikeCount(item.getLikeCount() + 1);
                                item.setLiked(true);
                            }
                            if (globalListener != null) {
                                globalListener.onCommentChanged(item);
                            }
                            break;
                        }
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                LogUtil.e("GameCommentListActivity", errorMsg);
                // Like failures are shown only when the callback marks them handled and supplies a
                // message.
                if (isHandled && !TextUtils.isEmpty(errorMsg)) {
                    GameBoxApplication.showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshAll();
    }

    /**
     * With no cursor yet there is nothing to page from, so the call only stops the spinner.
     * Otherwise it asks for the page after lastCommentId.
     */
    public void loadNextPage() {
        if (lastCommentId == 0) {
            refreshLayout.setRefreshing(false);
        } else {
            loadMoreComments(lastCommentId);
        }

    }

    //--------------------弹窗等方法----------------------
    private void onWriteCommentClick() {
        // Checks run in this order: network, pending submission, login, phone binding, real-name
        // certification, then the one-comment-per-game rule. Only when all pass is a new
        // CommentDialog opened.
        if (isNetworkUnavailable()) {
            return;
        }


        if (submittingComment) {
            return;
        }

        UserAccount currentUserAccount = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || currentUserAccount == null) {
            // Remembered so the write flow restarts after the next successful all-comments load.
            pendingCommentAfterLogin = true;
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, responseToken);
            return;
        }

        //未绑定手机或未实名认证弹窗
        if (checkPhoneBinding(currentUserAccount, 1, null) || checkRealNameCertification(currentUserAccount, 1, null)) {
            return;
        }

        // 如果自己已经评论，则提示每个游戏只能评一次
        boolean hasMyComment = false;
        if (myComments != null && myComments.size() > 0) {
            // 是否有自己的评论
            if (currentUserAccount.getUserId() == myComments.get(0).getUserId()) {
                hasMyComment = true;
            }
        }
        if (hasMyComment) {
            GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
        } else {
            commentDialog = new CommentDialog(this, commentDialogListener);
            commentDialog.show();
        }

    }

    /**
     * 未绑定手机弹窗
     * @param userAccount  用户信息
     * @param actionType   1.写评论   2.回复评论
     * @param comment      评论数据对象
     * @return 弹窗已显示或正在显示时返回 true
     */
    private boolean checkPhoneBinding(final UserAccount userAccount, final int actionType, final Comment comment) {
        // Returns false, letting the caller continue, when there is no account, the phone is
        // already bound, or the binding mode is neither 1 nor 2. Modes 1 and 2 both show the
        // dialog, but only in mode 1 does the left-button callback carry on with the action.
        if (null == userAccount || userAccount.isPhoneBound()
                || 1 != userAccount.getBindPhoneMode()
                && 2 != userAccount.getBindPhoneMode()) {
            return false;
        }

        // A dialog already on screen still blocks the action but is not shown twice.
        if (null != bindPhoneDialog && bindPhoneDialog.isShowing()) {
            return true;
        }

        // Captured as final so the callbacks can test the mode after this method returns; it also
        // picks the label text passed to the dialog.
        final int DeviceConfirmstatus = userAccount.getBindPhoneMode();
        String textRight = DeviceConfirmstatus == 1 ?
                getString(R.string.string_pass) : getString(R.string.string_cancel);

        bindPhoneDialog = new UniversalTwoHorBtnDialog(GameCommentListActivity.this, getString(R.string.tips_title),
                getString(R.string.bindphone_content),
                getString(R.string.bindphone_ok),
                textRight, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            // Opens the phone-binding page for a result. The dialog stays up until
            // onActivityResult closes it on success.
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (null != dialog && dialog.isShowing()) {
                    Intent intent = new Intent(GameCommentListActivity.this, BindingPhoneActivity.class);
                    intent.putExtra("jumpFlag", true);
                    startActivityForResult(intent, 11002);
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }

                // In mode 1 binding can be skipped: the flow goes on to the certification check
                // and, if that passes, opens the comment or reply dialog for actionType. In mode 2
                // dismissing simply ends the action.
                if (DeviceConfirmstatus == 1) {
                    if (checkRealNameCertification(userAccount, actionType, comment)) {
                        return;
                    }

                    if (actionType == 1) {
                        // 如果自己已经评论，则提示每个游戏只能评一次
                        boolean hasMyComment = false;
                        if (myComments != null && myComments.size() > 0 && userAccount.getUserId() == myComments.get(0).getUserId()) {
                            hasMyComment = true;
                        }
                        if (hasMyComment) {
                            GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
                        } else {
                            commentDialog = new CommentDialog(GameCommentListActivity.this, commentDialogListener);
                            commentDialog.show();
                        }
                    } else if (actionType == 2) {
                        if (replyDialog == null) {
                            replyDialog = new ReplyDialog(GameCommentListActivity.this, GameCommentListActivity.this);
                        }
                        // actionType 2 relies on the comment passed in by onReplyClick. Its id is
                        // the reply target, and the hint quotes its author's nickname and its
                        // text.
                        replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                        replyDialog.showWithTarget(appId, comment.getId(), 0, responseToken);
                    }

                }
            }
        });

        bindPhoneDialog.show();
        // Made non-cancellable after showing, so one of the two button callbacks must close it.
        bindPhoneDialog.setCancelable(false);

        return true;
    }

    /**
     * 未认证用户弹窗
     * @param userAccount  用户信息
     * @param actionType   1.写评论   2.回复评论
     * @param comment      评论数据对象
     * @return 弹窗已显示或正在显示时返回 true
     */
    private boolean checkRealNameCertification(final UserAccount userAccount, final int actionType, final Comment comment) {
        // Shows the dialog only for an account whose certification state is 0 and whose
        // certification mode is 1 or 2. Any other case returns false and the caller proceeds.
        if (null == userAccount || 0 != userAccount.getCertificationState()
                || 1 != userAccount.getCertificationMode()
                && 2 != userAccount.getCertificationMode()) {
            return false;
        }

        if (null != certificationDialog && certificationDialog.isShowing()) {
            return true;
        }

        final int ceritificationStatus = userAccount.getCertificationMode();
        String textRight = ceritificationStatus == 1 ?
                getString(R.string.string_pass) : getString(R.string.string_cancel);

        certificationDialog = new UniversalTwoHorBtnDialog(GameCommentListActivity.this, getString(R.string.tips_title),
                getString(R.string.certification_content_comment),
                getString(R.string.certification_ok_comment),
                textRight, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (null != dialog && dialog.isShowing()) {
                    // For a new comment the write flow is marked pending, so the next successful
                    // all-comments load reopens it.
                    if (actionType == 1) {
                        pendingCommentAfterLogin = true;
                    }
                    Intent intent = new Intent(GameCommentListActivity.this, UserInfoSetPrivateActivity.class);
                    intent.putExtra("ceritification_valid", true);
                    startActivityForResult(intent, 11001);
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }

                // Mode 1 allows skipping certification and continues straight to the comment or
                // reply dialog; mode 2 only closes the dialog.
                if (ceritificationStatus == 1) {
                    if (actionType == 1) {
                        // 如果自己已经评论，则提示每个游戏只能评一次
                        boolean hasMyComment = false;
                        if (myComments != null && myComments.size() > 0 && userAccount.getUserId() == myComments.get(0).getUserId()) {
                            hasMyComment = true;
                        }
                        if (hasMyComment) {
                            GameBoxApplication.showToast("抱歉，每个游戏只能评星级一次");
                        } else {
                            commentDialog = new CommentDialog(GameCommentListActivity.this, commentDialogListener);
                            commentDialog.show();
                        }
                    } else if (actionType == 2) {
                        if (replyDialog == null) {
                            replyDialog = new ReplyDialog(GameCommentListActivity.this, GameCommentListActivity.this);
                        }
                        replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                        replyDialog.showWithTarget(appId, comment.getId(), 0, responseToken);
                    }

                }
            }
        });
        certificationDialog.show();
        certificationDialog.setCancelable(false);

        return true;
    }

    @Override
    public void onVipClick() {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        VipCenterActivity.start(this, responseToken);
    }

    @Override
    public void onReplyChanged(CommentAuthor commentAuthor) {

    }

    @Override
    public void onLikeClick(int comId, int appid, View clickedView) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Logged-out users are sent to login with no pending action recorded, so the like must be
        // tapped again afterwards.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, responseToken);
        } else {
            // The Comment is read from the clicked view's item_tag, and its current liked state
            // picks the flag: liked gives 1 (cancel), otherwise 0.
            Object tagObj = clickedView.getTag(R.id.item_tag);
            if (tagObj instanceof Comment) {
                Comment item = (Comment) tagObj;
                int flag = item.isLiked() ? 1 : 0;
                toggleCommentLike(comId, appid, flag);
            }
        }
    }

    @Override
    public void onReplyClick(final int comId, final Comment comment) {

        // Follows the same login and gate order as writing a comment but skips the one-comment
        // rule. When a gate dialog shows, its mode-1 callbacks open the reply dialog instead.
        if (isNetworkUnavailable()) {
            return;
        }

        UserAccount userAccount = GameBoxApplication.getUserAccount();

        if (UserSession.isLoggedOut(this)
                || userAccount == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, responseToken);
        } else {
            //未绑定手机或未实名认证弹窗
            if (!checkPhoneBinding(userAccount, 2, comment) && !checkRealNameCertification(userAccount, 2, comment)) {
                if (replyDialog == null) {
                    replyDialog = new ReplyDialog(this, this);
                }
                replyDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                replyDialog.showWithTarget(appId, comment.getId(), 0, responseToken);
            }

            // The row popup is closed whichever dialog opened.
            commentAdapter.dismissPopup(commentList);
        }
    }

    @Override
    public void onCommentClick(int appid, Comment comment) {
        // Registered so edits made on the reply page flow back here; onDestroy clears them.
        GameReplyListActivity.setCommentChangeListener((CommentChangeListener) this);
        GameReplyListActivity.setReplyListener((ReplyDialog.OnReplyListener) this);
        GameReplyListActivity.launch(this, appId, comment, responseToken);
    }

    @Override
    public void onCommentAdded(Comment comment) {

    }

    @Override
    public void onSortClick() {
        // Flips between DESC and ASC, with any other value becoming ASC. Only the all-comments
        // section reloads from the top; the hot, mine and score sections are left as they are.
        if (sortOrder.equals("ASC")) {
            sortOrder = "DESC";
        } else {
            sortOrder = "ASC";
        }
        commentAdapter.setSortOrder(sortOrder);
        refreshLayout.setRefreshing(true);
        footerText.setVisibility(View.INVISIBLE);
        // Setting refreshing lets finishRefreshIfAllDone stop the spinner when this load
        // completes, provided no hot or mine refresh is pending. It also pauses paging.
        refreshing = true;
        loadAllComments(0, sortOrder, LoadType.REFRESH);
    }

    @Override
    public void onMoreClick(final int comId, final Comment comment) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        UserAccount loginUser = GameBoxApplication.getUserAccount();

        if (UserSession.isLoggedOut(this)
                || loginUser == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, responseToken);
            return;
        }

        // The comment's author decides the action: own comments get a delete confirmation, others
        // get the report dialog.
        if (loginUser.getUserId() == comment.getUserId()) {   // 是自己的评论
            // Any earlier confirmation still on screen is closed before a new one replaces it.
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            tipsDialog = null;
            tipsDialog = new TipsDialog(this, getString(R.string.tips_title), "是否删除该评论？",
                    getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm(Dialog basedialog) {
                            if (basedialog != null && basedialog.isShowing()) {
                                basedialog.dismiss();
                            }

                            final Map<String, String> params = new HashMap<String, String>();
                            params.put("commid", Integer.toString(comment.getId()));
                            params.put("type", "1"); //1表示删除
                            params.put("regioncode", responseToken);

                            HttpClient.request(GameCommentListActivity.this, ApiUrls.COMMENT_DELETE, params, new ResponseCallback() {
                                @Override
                                public void onSuccess(Object data, String requestUrl) {
                                    // 删除热评内容
                                    if (hotComments != null) {
                                        // Each list is searched by id, and at most one match is
                                        // removed from each; breaking right after the removal
                                        // keeps the index loop from running over a shifted list.
                                        for (int i = 0; i < hotComments.size(); i++) {
                                            Comment item = hotComments.get(i);
                                            if (item.getId() == comment.getId()) {
                                                hotComments.remove(item);
                                                break;
                                            }
                                        }
                                    }

                                    // 删除自己评论的内容
                                    if (myComments != null) {
                                        for (int i = 0; i < myComments.size(); i++) {
                                            Comment item = myComments.get(i);
                                            if (item.getId() == comment.getId()) {
                                                myComments.remove(item);
                                                break;
                                            }
                                        }
                                        // The write prompts are recomputed, since deleting one's
                                        // own comment allows writing again.
                                        if (myComments.size() > 0) {
                                            mineTitleText.setVisibility(View.GONE);
                                            writeCommentButton.setVisibility(View.GONE);
                                            setRightButtonVisibility(View.GONE);
                                        } else {
                                            mineTitleText.setVisibility(View.VISIBLE);
                                            writeCommentButton.setVisibility(View.VISIBLE);
                                            setRightButtonVisibility(View.VISIBLE);
                                        }
                                    }

                                    // 删除所有评论内容
                                    if (allComments != null) {
                                        for (int i = 0; i < allComments.size(); i++) {
                                            Comment item = allComments.get(i);
                                            if (item.getId() == comment.getId()) {
                                                allComments.remove(item);
                                                break;
                                            }
                                        }
                                    }

                                    // Notified once, after all lists are updated, unlike the
                                    // per-list calls in toggleCommentLike.
                                    if (globalListener != null) {
                                        globalListener.onCommentDeleted(comment);
                                    }

                                    commentAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                                    if (isHandled) {
                                        GameBoxApplication.showToast(errorMsg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel(Dialog basedialog) {
                            if (basedialog != null && basedialog.isShowing()) {
                                basedialog.dismiss();
                            }
                        }
                    });
            tipsDialog.show();
        } else {// 不是自己的评论
            // Reused across reports; the reason list comes from the application instance.
            if (reportDialog == null) {
                reportDialog = new ReportDialog(this);
            }
            reportDialog.showWithReasons(4,
                    comment.getId(),
                    GameBoxApplication.getInstance().getReportReasons(), responseToken);

            commentAdapter.dismissPopup(commentList);
        }
    }

    @Override
    public void onUserClick(long userId) {
        UserHomepageActivity.launch(this, userId, responseToken);
    }

    /**
     * The left button only closes the dialog. Publish keeps it open until submitComment succeeds,
     * so the dialog remains after a failed submission.
     */
    private CommentDialog.OnCommentListener commentDialogListener = new CommentDialog.OnCommentListener() {
        @Override
        public void onLeftButton(int stars, String str) {
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
        }

        @Override
        public void onPublish(int stars, String str) {
            submitComment(stars, str);
        }
    };


    /**
     * Validates the input and shows a blocking loading dialog, then posts the rating and text;
     * status 1 in the reply reloads every section.
     */
    private void submitComment(int stars, String comment) {
        if (submittingComment) {
            return;
        }
        // A rating of 0 stars is rejected with a hint. Empty text, or text over 100 characters,
        // returns silently and leaves the dialog open.
        if (0 == stars) {
            GameBoxApplication.showToast(R.string.tips_need_game_star);
            return;
        }
        if (TextUtils.isEmpty(comment) || comment.length() > 100) {
            return;
        }

        submittingComment = true;
        // An earlier loading dialog is cancelled first, so only one is tracked and later closed by
        // done().
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new PublicLoadingDialog(this);
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", Integer.toString(appId));
        // Stars are sent on a doubled scale: 4 stars become score 8, which updateScoreSummary maps
        // back to bar index 3.
        params.put("score", Integer.toString(stars * 2));
        params.put("content", comment);
        params.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.COMMENT_SUBMIT, params, new ResponseCallback() {
            private void done() {
                submittingComment = false;
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }

            @Override
            public void onSuccess(Object response, String token) {
                done();
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                if (response instanceof JSONObject) {
                    Comment.CommentSubmitResult submitResult = new Comment.CommentSubmitResult((JSONObject) response);
                    pendingCommentAfterLogin = false;
                    // Status 1 reloads every section and gives the global listener onCommentAdded
                    // with null rather than the new comment. Status 2 passes silently, and any
                    // other status shows a data-error toast.
                    if (submitResult.getStatus() == 1) {
                        refreshLayout.setRefreshing(true);
                        refreshAll();
                        if (globalListener != null) {
                            globalListener.onCommentAdded(null);
                        }
                    } else if (submitResult.getStatus() != 2) {
                        GameBoxApplication.showToast("数据异常");
                    }
                }
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                done();
                LogUtil.e("GameCommentListActivity", errorMsg);
                if (isHandled) {
                    GameBoxApplication.showToast(errorMsg);
                }
            }
        });
    }


    private void loadScoreSummary() {
        // One summary request at a time; the result only touches the header, never the lists or
        // the refresh flags.
        if (loadingSummary) {
            return;
        }
        loadingSummary = true;

        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("appid", Integer.toString(appId));
        HttpClient.request(this, ApiUrls.COMMENT_SCORE_SUMMARY, params, new ResponseCallback() {
            private void done() {
                loadingSummary = false;
            }

            @Override
            public void onSuccess(Object response, String token) {
                done();
                if (response instanceof JSONObject) {
                    DynamicLinkInfo.ScoreSummary scoreSummary = new DynamicLinkInfo.ScoreSummary((JSONObject) response);
                    updateScoreSummary(scoreSummary);
                }
            }

            @Override
            public void onFailure(int browserId, boolean isHandled, int errorCode, String errorMsg) {
                done();
                LogUtil.e("GameCommentListActivity", errorMsg);

                if (errorCode == ErrorCodes.SERVER_MESSAGE) {
                    GameBoxApplication.showToast(errorMsg);
                } else if (errorCode == ErrorCodes.NETWORK_UNAVAILABLE) {
                    GameBoxApplication.showToast(ErrorCodes.getErrorMessage(errorCode));
                }
            }
        });
    }

    @Override
    public void onCommentChanged(Comment item) {
        // Called from the reply page with an edited comment; nothing happens when the all list is
        // empty.
        if (item == null || allComments == null || allComments.size() <= 0)
            return;

        boolean allRefresh = false;
        for (int i = 0; i < allComments.size(); i++) {
            Comment c = allComments.get(i);
            if (item.getId() == c.getId()) {
                // The incoming object replaces the stored one but first takes over its latest
                // reply and reply count, so those stay as this screen tracked them. The loop has
                // no break, so every entry with that id is replaced; the hot and mine lists are
                // not touched.
                item.setLatestReply(c.getLatestReply());
                item.setReplyCount(c.getReplyCount());
                allComments.remove(i);
                allComments.add(i, item);
                allRefresh = true;
            }
        }
        if (allRefresh) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentDeleted(Comment item) {
        // For a deletion made on the reply page, this mirrors the delete path in onMoreClick. The
        // comment is removed from each list by id, the write prompts are recomputed, and the
        // deletion is passed on to the global listener.
        if (hotComments != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                Comment c = hotComments.get(i);
                if (c.getId() == item.getId()) {
                    hotComments.remove(c);
                    break;
                }
            }
        }

        if (myComments != null) {
            for (int i = 0; i < myComments.size(); i++) {
                Comment c = myComments.get(i);
                if (c.getId() == item.getId()) {
                    myComments.remove(c);
                    break;
                }
            }
            if (myComments.size() > 0) {
                mineTitleText.setVisibility(View.GONE);
                writeCommentButton.setVisibility(View.GONE);
                setRightButtonVisibility(View.GONE);
            } else {
                mineTitleText.setVisibility(View.VISIBLE);
                writeCommentButton.setVisibility(View.VISIBLE);
                setRightButtonVisibility(View.VISIBLE);
            }
        }

        if (allComments != null) {
            for (int i = 0; i < allComments.size(); i++) {
                Comment c = allComments.get(i);
                if (c.getId() == item.getId()) {
                    allComments.remove(c);
                    break;
                }
            }
        }
        if (item != null && globalListener != null) {
            globalListener.onCommentDeleted(item);
        }

        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReplyPublished(int appid, int comId, int commentReplyCount, String replyContent) {
        // Builds a local reply author from the reply text and, when signed in, the user's
        // nickname, so the reply shows without a reload.
        UserAccount loginUser = GameBoxApplication.getUserAccount();
        CommentAuthor curAuthor = new CommentAuthor();
        curAuthor.setContent(replyContent);
        if (loginUser != null) {
            curAuthor.setNickname(loginUser.getNickname());
        }
        if (allComments != null) {
            for (int i = 0; i < allComments.size(); i++) {
                Comment item = allComments.get(i);
                if (item.getId() == comId) {
                    int replay = item.getReplyCount();
                    // The new reply becomes the shown latest reply only when the comment had none.
                    // Count 0 becomes 1 with this reply shown, while count 3 becomes 4 and keeps
                    // its existing latest reply.
                    if (replay == 0) {
                        item.setLatestReply(curAuthor);
                    }
                    replay++;
                    item.setReplyCount(replay);
                    break;
                }
            }
        }

        // The same update repeats for the hot and mine lists, each matching entry being updated on
        // its own before the single notification below.
        if (hotComments != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                Comment item = hotComments.get(i);
                if (item.getId() == comId) {
                    int replay = item.getReplyCount();
                    if (replay == 0) {
                        item.setLatestReply(curAuthor);
                    }
                    replay++;
                    item.setReplyCount(replay);
                    break;
                }
            }
        }

        if (myComments != null) {
            for (int i = 0; i < myComments.size(); i++) {
                Comment item = myComments.get(i);
                if (item.getId() == comId) {
                    int replay = item.getReplyCount();
                    if (replay == 0) {
                        item.setLatestReply(curAuthor);
                    }
                    replay++;
                    item.setReplyCount(replay);
                    break;
                }
            }
        }

        commentAdapter.notifyDataSetChanged();
    }
}
