/*
 * Shows one article's comments in a nested vertical list, loaded a page at a time from the comment
 * list endpoint. The constructor builds the adapter over comments, adds the scroll listener, then
 * starts a refresh. refresh clears the list and requests from comment id 0, while scrolling near
 * the end requests the page after lastCommentId. Each response goes through onDataLoaded, which
 * updates comments, hasNoMore, the cursor and the adapter's footer text. The dialog and reply
 * callbacks patch entries of the same list in place.
 */
package com.cw.gamebox.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ArticleCommentListAdapter;
import com.cw.gamebox.common.DeviceUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.listener.ReplyItemListener;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleReply;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.ui.dialog.ArticleCommentDialog;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleCommentListView extends NestedChildRecyclerView implements ReplyItemListener, ArticleCommentDialog.CommentListener {

    /**
     * comments is handed to the adapter when it is built, and every change to comments below is
     * followed by an adapter notify call.
     */
    public ArticleCommentListAdapter adapter;
    private String regionCode;
    private ArticleCommentListAdapter.CommentActionListener adapterListener;
    public List<ArticleComment> comments = new ArrayList<>();
    /**
     * Id of the last entry in comments, sent as the cursor for the next page. It is left unchanged
     * when the list ends up empty.
     */
    private int lastCommentId;
    private long articleId;
    /**
     * isRefreshing and isLoadingMore are set before a request and cleared by its callback.
     * hasNoMore blocks further page loads once a short page has arrived.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean hasNoMore;

    public ArticleCommentListView(Context context, long articleId, String regionCode, ArticleCommentListAdapter.CommentActionListener commentActionListener) {
        super(context);
        this.articleId = articleId;
        this.adapterListener = commentActionListener;
        this.regionCode = regionCode;
        init();
    }

    /**
     * refresh does nothing while adapter is null, so setupRecyclerView must run before it.
     */
    private void init() {
        setupRecyclerView();
        addScrollListener();
        refresh();
    }

    private void setupRecyclerView() {
        // Adds 12 dp of top and bottom padding. With clipping to padding off, items stay drawn
        // while they scroll through it.
        int space = DeviceUtils.dpToPx(GameBoxApplication.getAppContext(), 12.0F);
        setPadding(0, space, 0, space);
        setClipToPadding(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ArticleCommentListAdapter(articleId, comments, regionCode, adapterListener);
        setAdapter(adapter);
    }

    private void addScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change, not only when scrolling stops. Example: 30
                // adapter items with last visible position 26 gives a gap of 4, under 5. The next
                // page then loads if no request is running and more pages remain.
                boolean isLastPosition = getAdapterItemCount(ArticleCommentListView.this) - findLastVisiblePosition(ArticleCommentListView.this) < 5;
                if (!isLoadingMore && !isRefreshing && !hasNoMore && isLastPosition)
                    loadMore();
            }
        });
    }


    private int findLastVisiblePosition(RecyclerView recyclerView) {
        int lastVisiblePos = -1;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            lastVisiblePos = llm.findLastVisibleItemPosition();
        }
        return lastVisiblePos;
    }

    private int getAdapterItemCount(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != null)
            return recyclerView.getAdapter().getItemCount();
        return -1;
    }

    /**
     * Skips when a refresh is already running. Clearing and notifying before the request empties
     * the list on screen at once; the first page is then asked for with cursor 0.
     */
    public void refresh() {
        if (!isRefreshing && adapter != null) {
            comments.clear();
            adapter.notifyDataSetChanged();

            resetScrollState();
            isRefreshing = true;
            requestComments(0, LoadType.REFRESH);
        }
    }

    private void loadMore() {
        isLoadingMore = true;
        requestComments(lastCommentId, LoadType.LOADMORE);
    }

    private void onDataLoaded(GameListResponse.CommentResponse response) {
        if (response != null && response.getList() != null && response.getList().getList() != null) {
            List<ArticleComment> resultComments = response.getList().getList();

            // A load-more page shorter than the server's maxCount marks the end, and only the
            // appended range is notified. Example: 15 comments and a page of 10 with maxCount 20
            // inserts rows 15 to 24 and sets hasNoMore.
            if (response.getList().getLoadType().equals(LoadType.LOADMORE)) {
                hasNoMore = resultComments.size() < response.getList().getMaxCount();
                comments.addAll(resultComments);
                adapter.notifyItemRangeInserted(comments.size() - resultComments.size(), resultComments.size());
            } else if (response.getList().getLoadType().equals(LoadType.REFRESH)) {
                // A short refresh page is inserted at the top and ends paging only if the list was
                // empty. A full page replaces the whole list, clears hasNoMore and resets the
                // scroll state.
                if (resultComments.size() < response.getList().getMaxCount()) {
                    if (comments.size() == 0)
                        hasNoMore = true;
                    comments.addAll(0, resultComments);
                    adapter.notifyItemRangeInserted(0, resultComments.size());
                } else {
                    comments.clear();
                    hasNoMore = false;
                    comments.addAll(0, resultComments);
                    adapter.notifyDataSetChanged();
                    resetScrollState();
                }
            }
            // An empty list gets footer resource 0 and keeps the previous cursor. Notifying the
            // last adapter row re-binds it so the new footerTextRes can show.
            adapter.footerTextRes = hasNoMore ? R.string.string_footer_no_more : R.string.string_footer_loading;
            if (comments.size() > 0) {
                lastCommentId = comments.get(comments.size() - 1).getId();
            } else {
                adapter.footerTextRes = 0;
            }
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    /**
     * comid carries the paging cursor (0 on refresh), actiontype carries loadType.value, and
     * maxcount is sent as "0". Both callbacks first clear the flag for this request's loadType, so
     * a failed or non-JSON response does not block later loads. Only a JSONObject result reaches
     * onDataLoaded.
     */
    private void requestComments(int lastId, LoadType loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("articleid", Long.toString(articleId));
        params.put("comid", Integer.toString(lastId));
        params.put("actiontype", Integer.toString(loadType.value));
        params.put("maxcount", "0");
        params.put("regioncode", regionCode);

        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.COMMENT_LIST_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String message) {
                resetLoadingFlags();
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    GameListResponse.CommentResponse response = new GameListResponse.CommentResponse(json);
                    onDataLoaded(response);
                }
            }

            @Override
            public void onFailure(int status, boolean showMsg, int code, String message) {
                resetLoadingFlags();
                LogUtil.e("ArticleCommentListView", message);
                if (showMsg) {
                    GameBoxApplication.showToast(message);
                }
            }

            private void resetLoadingFlags() {
                if (loadType.equals(LoadType.REFRESH)) {
                    isRefreshing = false;
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    isLoadingMore = false;
                }
            }
        });
    }

    /**
     * Replaces, at the same index, every entry whose id matches. The loop has no break, so
     * duplicate ids are all replaced.
     */
    @Override
    public void onCommentChanged(ArticleComment comment) {
        if (comment != null && comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++) {
                ArticleComment item = comments.get(i);
                if (comment.getId() == item.getId()) {
                    comments.remove(i);
                    comments.add(i, comment);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Appends the new comment only when hasNoMore is set; otherwise the list is left as it is.
     */
    @Override
    public void onCommentPublished(long articleId, ArticleComment comment) {
        if (hasNoMore) {
            comments.add(comment);
            adapter.notifyItemInserted(comments.size() - 1);
        }
    }

    /**
     * Builds a reply holding the text and, when a user is signed in, that user's nickname. Only
     * the first comment with commentId changes: the reply becomes its latest reply only if its
     * count was 0, and the count rises by one. Example: a count of 0 becomes 1 with this reply
     * shown, while a count of 3 becomes 4 and the earlier latest reply stays.
     */
    @Override
    public void onReplyPublished(long articleId, int commentId, int touserid, String text) {
        UserAccount user = GameBoxApplication.getUserAccount();
        ArticleReply reply = new ArticleReply();
        reply.setContent(text);

        if (user != null) {
            reply.setNickname(user.getNickname());
        }

        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                ArticleComment comment = comments.get(i);
                if (comment.getId() == commentId) {
                    int count = comment.getReplyCount();
                    if (count == 0) {
                        comment.setLatestReply(reply);
                    }
                    count++;
                    comment.setReplyCount(count);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onReplyChanged(ArticleReply reply) {

    }
}
