/*
 * Shows one channel's article feed in a ListView, with pull-to-refresh, paging as the user
 * scrolls, video autoplay, exposure reporting and actions on each item. A first load, a swipe or
 * reloadArticles goes through loadNewerArticles, and scrolling near the end goes through
 * loadMoreIfNeeded to loadOlderArticles. Both pick the tag-id endpoint or the plain list endpoint,
 * and the response is merged into the shared articles list that the adapter renders. The merge
 * also sets topArticleId and bottomArticleId, which become the cursors for the next request, while
 * the refreshing and loadingMore flags keep requests from overlapping. A broadcast receiver and
 * two event listeners are registered in onActivityCreated and released in onDestroy; they keep the
 * visible rows and the list in step with changes made elsewhere. Taps on items and menu choices
 * open detail pages or send like, follow, delete, essence and top requests, and on success these
 * patch the matching Article in place.
 */
package com.cw.gamebox.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ArticleListAdapter;
import com.cw.gamebox.adapter.listener.ArticleClickListener;
import com.cw.gamebox.adapter.listener.ArticleItemHolder;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.Analytics;
import com.cw.gamebox.common.ArrayUtils;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.DialogPrefs;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ViewUtils;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.ChannelItem;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.config.AppConstants;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.EssayInfoActivity;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.VipCenterActivity;
import com.cw.gamebox.ui.dialog.ArticleMenuDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.ui.view.EssayImagesViewInList;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for buttons, list rows, the adapter's item views, the article
 * menu dialog, video surfaces and the swipe layout, so all user input arrives in the methods
 * below.
 */
public class TabArticleItemFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ArticleClickListener, ArticleMenuDialog.OnMenuActionListener, EwJzvdStdNew.VideoClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Sent as maxcount by requestArticleList. handleListResult compares the returned count with
     * the response's max count to decide whether more pages exist.
     */
    private static final Integer pageSize = 10;
    /**
     * Static, so every instance of this fragment shares it. onActivityCreated sets it to whether
     * Wi-Fi is connected, and playVisibleEssayImages does nothing while it is false.
     */
    public static boolean autoPlayVideo = true;

    private MainActivity mainActivity;
    private View footerView;
    private ProgressBar refreshProgress;
    public TextView newArticleTipsView;
    /**
     * Set when a page comes back shorter than the max count. While it is true, onScroll stops
     * starting load-more requests.
     */
    private boolean noMoreData = false;
    /**
     * The user id read at the last resume or request. onResume compares it with the current
     * session to detect an account switch, and setUserVisibleHint treats an empty or null value as
     * logged out.
     */
    private String lastUserId;
    /**
     * Cursor for refresh requests, taken from the first article after each list update. A value of
     * 0 makes requestArticleList send the refresh action type.
     */
    private long topArticleId = 0L;
    /**
     * Cursor for load-more requests, taken from the last article. While it is 0 and no tags are
     * followed, loadMoreIfNeeded does nothing.
     */
    private long bottomArticleId = 0L;
    /**
     * The same list object is handed to the adapter in initViews, so every change here must be
     * followed by notifyDataSetChanged to show on screen.
     */
    private ArrayList<Article> articles = new ArrayList<Article>();
    private ArticleListAdapter articleAdapter;
    private ListView articleList;
    private TextView footerText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by any successful list response. Together with an empty list, it decides whether
     * reloadArticles shows the full loading state and whether the finish methods re-enable
     * swiping.
     */
    private boolean hasLoaded = false;

    /**
     * Reports whether onResume has run at least once; resumed is only ever set to true in this
     * class.
     */
    public boolean isPageResumed() {
        return resumed;
    }

    public void setChannel(ChannelItem channel) {
        this.channel = channel;
    }

    private ChannelItem channel;


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException. Tab badges,
        // new-item counts and init state all go through this reference.
        this.mainActivity = (MainActivity) context;
    }


    /**
     * Set at the start of loadNewerArticles and cleared by the request callbacks just before
     * finishRefresh, which returns early while it is still true. onScroll also checks it, so
     * paging does not start during a refresh.
     */
    public boolean refreshing = false;
    /**
     * The load-more counterpart of refreshing, with the same set, clear and finish order.
     */
    public boolean loadingMore = false;

    /**
     * 关注频道未登录时显示"视图集合为空"提示；否则 200ms 后开始首次加载。
     */
    public void scheduleInitialLoad() {
        // A type 1 channel with a logged-out user shows the empty view instead of loading. The
        // early return leaves initialLoadScheduled false, so a call made after login still
        // schedules the first load.
        boolean isDynamic = channel != null && channel.getType() == 1;
        if (isDynamic && UserSession.isLoggedOut(getContext())) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 200 ms delay gives the fragment time to be detached or to lose its view,
                    // so the runnable checks both before touching views.
                    if (getActivity() == null || getView() == null) return;
                    listNoneView.setVisibility(View.VISIBLE);
                }
            }, 200);
            return;
        }

        // 先显示 loading 状态，200ms 后真正拉取
        if(!initialLoadScheduled) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getView() == null) {
                        // 如果界面状态已终止，则返回
                        return;
                    }
                    listNoneView.setVisibility(View.GONE);
                    // topArticleId is still 0 here, so requestArticleList sends this as a refresh.
                    loadNewerArticles(topArticleId);
                    refreshProgress.setVisibility(View.VISIBLE);  //显示进度条（正在加载）
                }
            }, 200);
            initialLoadScheduled = true; // 标记预加载过
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 使用可复用的ROOTVIEW
        int resId = R.layout.fragment_article_item;
        // Goes through the cached root so that the view, and the list state inside it, survive
        // onCreateView being called again for the same instance.
        return inflateCachedView(inflater, container, savedInstanceState, resId);
    }

    /**
     * 不用每次都重新加载RootView
     */
    protected View cachedRootView;
    /**
     * Inflates only when there is no cached view or the cached one was built from another layout,
     * whose id is kept in the view's tag. Otherwise it returns the same view object.
     */
    public View inflateCachedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resId) {
        // resId is boxed to an Integer, which matches the Integer stored as the tag below. A tag
        // from another layout id fails the check and forces a new inflate.
        if(cachedRootView == null || !cachedRootView.getTag().equals(resId)) {
            cachedRootView = inflater.inflate(resId, container, false /*attachToRoot*/);
            cachedRootView.setTag(resId);
        }
        // A view can have only one parent, and Android throws when adding a view that is still
        // attached. The reused root is therefore detached from its old container first.
        if(cachedRootView.getParent() != null) {
            ((ViewGroup)cachedRootView.getParent()).removeView(cachedRootView);
        }
        return cachedRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Resolving regionCode: when extras hold "regioncode" with a non-null value, that value is
        // used. When the key is present but null, the previous value stays. When the key is
        // absent, the application's regionCode is used, and with no extras at all the default "0"
        // remains.
        Intent intent = getActivity().getIntent();
        Bundle bd = intent.getExtras();
        if (bd != null) {
            if (bd.containsKey("regioncode")) {
                if(bd.getString("regioncode") != null) {
                    regionCode = bd.getString("regioncode");
                }
            }else {
                regionCode = GameBoxApplication.getInstance().regionCode;
            }
        }
        // initViews must run first, because the receiver and listeners below use articleList, and
        // updateNewArticleTips uses errorNetLayout.
        initViews();
        // onActivityCreated can run again for a reused fragment. Unregistering the earlier
        // receiver and listeners before making new ones avoids double registration and duplicate
        // callbacks.
        if (null != topicMsgReceiver) {
            getActivity().unregisterReceiver(topicMsgReceiver);
        }
        if (null != this.refreshEventHelper) {
            this.refreshEventHelper.unregister();
        }
        if (null != this.articleEventListener) {
            this.articleEventListener.unregister();
        }

        // 注册话题消息的Receiver
        topicMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 刷新列表中可见的条目
                if(NetworkUtils.canLoadImage(getActivity())) {
                    if(articleList != null){
                        // Walks only the attached child views, which are the rows on screen, and
                        // finds each holder through the holder_tag on the view.
                        for (int index = 0; index <articleList.getChildCount(); index++) {
                            View childView = articleList.getChildAt(index);
                            Object tag = childView.getTag(R.id.holder_tag);
                            if (tag instanceof ArticleItemHolder) {
                                ((ArticleItemHolder)tag).refresh();
                            }
                        }
                    }
                }

                updateNewArticleTips();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cw.gamebox.ITopicMsgService");
        // From Android 13 the flags overload is available, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from this receiver. Older releases use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(topicMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(topicMsgReceiver, filter);
        }
        // Does the same row refresh and tip update as the receiver, driven by AsyncLoadTask's
        // onChanged instead of a broadcast.
        refreshEventHelper = new AsyncLoadTask(getActivity()) {
            @Override
            public void onChanged() {
                // 刷新列表中可见的条目
                if(NetworkUtils.canLoadImage(getActivity())) {
                    if(articleList != null){
                        for (int index = 0; index <articleList.getChildCount(); index++) {
                            View childView = articleList.getChildAt(index);
                            Object tag = childView.getTag(R.id.holder_tag);
                            if (tag instanceof ArticleItemHolder) {
                                ((ArticleItemHolder)tag).refresh();
                            }
                        }
                    }
                }

                updateNewArticleTips();
            }
        };
        this.refreshEventHelper.register();
        // 文章事件监听注册
        articleEventListener = new ArticleActionListener(getActivity()) {
            @Override
            public void onArticleUpdated(Article article) {
                if (null == articles || article == null) return;
                int findIndex = -1;
                for (int index = 0; index < articles.size(); index++) {
                    Article artItem = articles.get(index);
                    if (artItem.getId() == article.getId()
                            && artItem.getSysArtId() == article.getSysArtId()) {
                        findIndex = index;
                        break;
                    }
                }
                if (findIndex == -1) return;
                // 用修改结果覆盖之前的数据
                articles.remove(findIndex);
                articles.add(findIndex, article);

                // 用修改结果覆盖ListView中相应条目的显示状态
                if(NetworkUtils.canLoadImage(getActivity())) {
                    if (articleList != null) {
                        for (int index = 0; index < articleList.getChildCount(); index++) {
                            View childView = articleList.getChildAt(index);
                            Object tag = childView.getTag(R.id.holder_tag);
                            if (tag instanceof ArticleItemHolder) {
                                ArticleItemHolder holder = (ArticleItemHolder) tag;
                                // The list lookup matched on id and sysArtId, but visible holders
                                // are matched on id alone before their like state, content and
                                // view are refreshed.
                                if (holder.article != null && holder.article.getId() == article.getId()) {
                                    holder.updateLikeState(article);
                                    holder.updateContent(article);
                                    holder.refresh();
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onArticleDeleted(Article article) {
                if (null == articles || article == null) return;
                int findIndex = -1;
                for (int index = 0; index < articles.size(); index++) {
                    Article artItem = articles.get(index);
                    if (artItem.getId() == article.getId()
                            && artItem.getSysArtId() == article.getSysArtId()) {
                        findIndex = index;
                        break;
                    }
                }
                if (findIndex == -1) return;
                // After removal, both cursors are recomputed from the new ends of the list. When
                // the list becomes empty, they keep their old values.
                articles.remove(findIndex);
                if(articles.size()>0){
                    topArticleId = articles.get(0).getId();
                    bottomArticleId = articles.get(articles.size()-1).getId();
                }
                if (articleAdapter != null) articleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onArticleAdded(Article article) {
                // The article's mask must contain every bit of the channel's mask. For example, a
                // channel with 0b0110 accepts an article with 0b0111, since 0b0111 & 0b0110 =
                // 0b0110, but rejects 0b0010. A channel mask of 0 accepts every article.
                if ((article.getTypeMask() & channel.getTypeMask()) == channel.getTypeMask()) {
                    boolean sholdAdd = true;
                    int artOfficialId = article.getTopicId();
                    long artAuthorId = article.getAuthorId();
                    // In a follow channel the article is added only when its topic is followed or,
                    // for articles without a topic, when its author is followed. A positive topic
                    // id means the author is never checked.
                    if (channel != null && channel.isFollowChannel()) {
                        // 关注频道只添加已关注的订阅号或用户的动态
                        sholdAdd = false;
                        if (artOfficialId > 0) {
                            if (null != FollowManager.followedTopics && FollowManager.followedTopics.size() > 0) {
                                for (FollowedUser userItem : FollowManager.followedTopics) {
                                    if (userItem.getId() == artOfficialId) {
                                        sholdAdd = true;
                                        break;
                                    }
                                }
                            }
                        } else if (artAuthorId > 0) {
                            if (null != FollowManager.followedUserIds && FollowManager.followedUserIds.size() > 0) {
                                for (Integer userId : FollowManager.followedUserIds) {
                                    // The Integer is unboxed and widened to long before it is
                                    // compared with the author id.
                                    if (userId.intValue() == artAuthorId) {
                                        sholdAdd = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (sholdAdd) {
                        // New articles go to the head of the list, the same end that refresh
                        // results are prepended to.
                        articles.add(0, article);
                        articleAdapter.notifyDataSetChanged();
                    }
                }

            }
        };
        this.articleEventListener.register();

        // Sets the tip and cacheFlag once the views exist, before any load has finished.
        updateNewArticleTips();
        // 视频自动播放设定
        autoPlayVideo = DeviceUtils.isWifiConnected(getActivity());

    }

    /**
     * The last value given to setUserVisibleHint. onResume uses it to launch login only when this
     * page is the one showing.
     */
    private boolean visibleToUser = false;
    /**
     * Ensures the login screen is launched at most once per fragment instance; nothing in this
     * class resets it.
     */
    private boolean loginPrompted = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (TextUtils.isEmpty(lastUserId) && channel != null && channel.getType() == 1) {
            // 动态页当前未登录：用户切换到该页时弹出登录页
            if (isVisibleToUser && !loginPrompted) {
                LoginActivity.start(mainActivity, regionCode);
                loginPrompted = true;
            }
            // 显示"视图集合为空"提示
            if(listNoneView != null) {
                listNoneView.setVisibility(View.VISIBLE);
            }
        } else {
            if(listNoneView != null) {
                listNoneView.setVisibility(View.GONE);
            }
        }
    }


    public View errorNetLayout;
    private View listNoneView;

    @Override
    public void onResume() {


        // resumed becomes true only at the end of the first onResume, so this block runs when the
        // page is returned to, not when it is first shown.
        if(resumed) {
            // 登录用户变化时重新加载列表
            if (!lastUserId.equals(UserSession.getUserId(getActivity()))) {
                topArticleId = 0L;
                articles.clear();
                articleAdapter.notifyDataSetChanged();
                articleList.smoothScrollToPosition(0);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadArticles();
                    }
                }, 500);
            }
            // 从详情页返回列表页时，恢复可见条目的状态
            if (returnedFromDetail && NetworkUtils.canLoadImage(getActivity())) {
                if (articleList != null) {
                    for (int index = 0; index < articleList.getChildCount(); index++) {
                        View childView = articleList.getChildAt(index);
                        Object tag = childView.getTag(R.id.holder_tag);
                        if (tag instanceof ArticleItemHolder) {
                            ((ArticleItemHolder) tag).restoreState();
                        }
                    }
                }
            }
            returnedFromDetail = false;
        }


        // Recorded after the comparison above, so the next resume compares against the user seen
        // now.
        lastUserId = UserSession.getUserId(getActivity());
        // 动态tab未登录时，显示"视图集合为空"提示
        boolean isLoggedIn = !TextUtils.isEmpty(lastUserId);
        boolean isDynamicTab = channel != null && channel.getType() == 1;
        if (!isLoggedIn && isDynamicTab) {
            if (visibleToUser && !loginPrompted) {
                LoginActivity.start(mainActivity, regionCode);
                loginPrompted = true;
            }
            // listNoneView is used without a null check here, which relies on onActivityCreated
            // having run initViews before the first resume.
            listNoneView.setVisibility(View.VISIBLE);
        } else {
            listNoneView.setVisibility(View.GONE);
        }

        resumed = true;

        super.onResume();
        // The 500 ms delay lets the list lay out its rows before exposure is read from the child
        // views.
        new Handler(Looper.getMainLooper())
                .postDelayed(TabArticleItemFragment.this::reportListExposure, 500);

    }


    private void reportListExposure() {
        reportExposure(articleList);
    }

    /**
     * False until the first onResume completes; it gates the return-visit logic in onResume.
     */
    private boolean resumed = false;

    @Override
    public void onPause() {
        super.onPause();
        // 非返回详情页的主动暂停
        if (!returnedFromDetail) {
            pauseEssayImages(articleList);
        }
    }



    /**
     * Created in onActivityCreated and unregistered in both onActivityCreated and onDestroy.
     */
    protected BroadcastReceiver topicMsgReceiver;
    protected AsyncLoadTask refreshEventHelper;
    private ArticleActionListener articleEventListener;

    @Override
    public void onDestroy() {
        Jzvd.backPress();
        if (null != topicMsgReceiver) {
            // Each reference is set to null after unregistering, so a later onActivityCreated on
            // the same instance does not unregister it a second time.
            getActivity().unregisterReceiver(topicMsgReceiver);
            topicMsgReceiver = null;
        }
        if (null != this.articleEventListener) {
            this.articleEventListener.unregister();
            this.articleEventListener = null;
        }
        if (null != this.refreshEventHelper) {
            this.refreshEventHelper.unregister();
            this.refreshEventHelper = null;
        }

        super.onDestroy();
    }


    private boolean initialLoadScheduled = false; // 标记预加载过，如果已经初始化过则跳过
    /**
     * Jumps to the first row at once and reloads 500 ms later. It does nothing when the list view
     * has not been created yet.
     */
    public void scrollToTopAndRefresh() {
        if(articleList != null) {
            articleList.setSelection(0);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadArticles();
                }
            }, 500);
        }
    }

    public void reloadArticles() {
        // On a first load with nothing shown, it shows the progress bar and disables swiping so
        // the user cannot start a second refresh at the same time. Otherwise it shows the swipe
        // spinner. The finish methods re-enable swiping once data exists.
        if (!hasLoaded && articles.isEmpty()) {
            showLoadingState();
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setRefreshing(true);
        }
        loadNewerArticles(topArticleId);
    }

    /**
     * Set just before opening a detail page with a running video. onPause then skips pausing, and
     * onResume restores the holders and clears it.
     */
    public boolean returnedFromDetail = false;
    /**
     * Needs getView() to be non-null, which holds when it is called from onActivityCreated after
     * onCreateView.
     */
    private void initViews() {
        listNoneView = getView().findViewById(R.id.list_none);
        getView().findViewById(R.id.btn_go_login).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        articleList = (ListView) getView().findViewById(R.id.article_list);
        // A reused root view already holds its footer, so the count check stops a second footer
        // being added when initViews runs again.
        if (articleList.getFooterViewsCount() == 0) {
            footerView  = LayoutInflater.from(getActivity()).inflate(R.layout.footer_public_list_loading,null);
            footerText = (TextView) footerView.findViewById(R.id.footer_loading_txt);
            articleList.addFooterView(footerView);
        }

        // The adapter receives the shared articles list and this fragment as its callback target.
        articleAdapter = new ArticleListAdapter(getActivity(), articles, this, this);
        articleList.setAdapter(articleAdapter);
        articleList.setOnItemClickListener(this);
        articleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (view ==null) {
                    return;
                }
                // On a touch scroll the adapter is told first. Once scrolling settles at idle,
                // exposure is reported and autoplay is re-evaluated for the rows now on screen.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    articleAdapter.onTouchScroll(view);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    reportExposure(view);
                    playVisibleEssayImages(view);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts when fewer than 3 items remain past the visible window. For
                // example, total 25 with the footer, first 18 and visible 5 gives 25 − 18 − 5 = 2,
                // so more are loaded. A total of 1 means only the footer is present, so nothing is
                // loaded.
                if(!loadingMore && !refreshing && !noMoreData && totalItemCount!=1 && (totalItemCount - firstVisibleItem-visibleItemCount<3)){
                    loadMoreIfNeeded();
                }
                // The current inline player is released once its list position scrolls outside the
                // visible range. Fullscreen players and negative positions are left alone.
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN && Jzvd.CURRENT_JZVD.positionInList >= 0 && (Jzvd.CURRENT_JZVD.positionInList < firstVisibleItem || Jzvd.CURRENT_JZVD.positionInList >= firstVisibleItem + visibleItemCount)) Jzvd.releaseAllVideos();
            }
        });

        newArticleTipsView = (TextView) getView().findViewById(R.id.new_article_tips);
        newArticleTipsView.setOnClickListener(this);
        errorNetLayout = getView().findViewById(R.id.errornet_layout);
        refreshProgress = (ProgressBar) getView().findViewById(R.id.refresh_progress);
        getView().findViewById(R.id.errornet_btn).setOnClickListener(this);
    }



    /**
     * Also hides the new-article tip and clears the badge on tab 2 as soon as a refresh starts.
     */
    private void loadNewerArticles(long topId) {
        refreshing = true;

        newArticleTipsView.setVisibility(View.GONE);

        mainActivity.setTabBadge(2, 0);
        // A tabType 1 channel with followed tags requests by tag ids: up to 10 unread ids, joined
        // by commas, with rIndex counting them. Unread ids 5, 7 and 9 give "5,7,9" and rIndex 3.
        // With 11 or more unread, the loop appends 10 ids and breaks when rIndex reaches 11, so 11
        // is passed as the count.
        if (channel != null && channel.getTabType() == 1) {
            // 适用分类型标签频道的文章列表加载
            List<ChannelItem.TagItem> listItems = getFollowedTags(getActivity(), channel);
            if (null != listItems && listItems.size() > 0) {
                StringBuilder idlist = new StringBuilder();
                int rIndex = 0;
                for (ChannelItem.TagItem item : listItems) {
                    if(item.read == 0)
                    {
                        if (rIndex++ != 0) {
                            if (rIndex > 10) {
                                break;
                            }
                            idlist.append(",");
                        }
                        idlist.append(item.id);
                    }
                }
                // rIndex stays 0 when every tag is read, and the plain channel list is requested
                // instead, using cacheFlag.
                if (rIndex > 0) {
                    requestArticleListByIds(idlist.toString(), rIndex, LoadType.REFRESH);
                } else {
                    requestArticleList(topId, channel != null ? channel.getId() : 0, LoadType.REFRESH, cacheFlag);
                }
            } else {
                requestArticleList(topId, channel != null ? channel.getId() : 0, LoadType.REFRESH, cacheFlag);
            }
        } else {
            // The channel id goes into the tagid parameter of the plain list request, or 0 when
            // there is no channel.
            requestArticleList(topId, channel != null ? channel.getId() : 0, LoadType.REFRESH, cacheFlag);
        }

    }

    /**
     * Uses the same tag selection as loadNewerArticles but with LOADMORE, and the plain path
     * always sends useCache 1. The tag-id request carries no cursor.
     */
    private void loadOlderArticles(long bottomId) {
        loadingMore = true;
        if (channel != null && channel.getTabType() == 1) {
            // 适用分类型标签频道的文章列表加载
            List<ChannelItem.TagItem> listItems = getFollowedTags(getActivity(), channel);
            if (null != listItems && listItems.size() > 0) {
                StringBuilder idlist = new StringBuilder();
                int rIndex = 0;
                for (ChannelItem.TagItem item : listItems) {
                    if(item.read == 0)
                    {
                        if (rIndex++ != 0) {
                            if (rIndex > 10) {
                                break;
                            }
                            idlist.append(",");
                        }
                        idlist.append(item.id);
                    }
                }
                if (rIndex > 0) {
                    requestArticleListByIds(idlist.toString(), rIndex, LoadType.LOADMORE);
                } else {
                    requestArticleList(bottomId, channel != null ? channel.getId() : 0, LoadType.LOADMORE, 1);
                }
            } else {
                requestArticleList(bottomId, channel != null ? channel.getId() : 0, LoadType.LOADMORE, 1);
            }
        } else {
            requestArticleList(bottomId, channel != null ? channel.getId() : 0, LoadType.LOADMORE, 1);
        }
    }

    /**
     * Starts as "0" and is replaced by the string each successful list request hands to onSuccess.
     * It is then sent as regioncode by the action requests and passed to the adapter and to the
     * activities opened from here.
     */
    private String serverExtra = "0";
    private List<ChannelItem.TagItem> followedTags = null; // 当前频道关注的标签列表，同步保存在本地

    /**
     * 获取当前列表所关注的频道标签信息
     * @param context
     * @param channel
     * @return
     */
    public List<ChannelItem.TagItem> getFollowedTags(Context context, ChannelItem channel) {
        // The result is cached after the first non-null computation, so later changes to the
        // channel's tag ids are not picked up by this instance.
        if (null != followedTags) {
            return followedTags;
        }
        // The channel's comma-separated tag ids decide the result and its order. Each id becomes a
        // tag with read 0 and copies the saved read state when one exists. For example, ids "3,5"
        // with saved [(5, read 1), (8, read 1)] give [(3, 0), (5, 1)], and saved tag 8 is dropped.
        // Ids that fail to parse are skipped.
        List<ChannelItem.TagItem> listItems = DialogPrefs.getChannelTags(context, channel.getId());
        String ids = channel.getTagIds(); //频道的特定标签id，按英文逗号分隔
        if (!TextUtils.isEmpty(ids)) {
            String[] tagIds = ids.split(",");
            ArrayUtils.isEmpty(tagIds);
            if (tagIds.length > 0) {
                //自动补全新增标签ID
                followedTags = new ArrayList<ChannelItem.TagItem>();
                for (String idItem : tagIds) {
                    try {
                        long id = Long.parseLong(idItem);
                        ChannelItem.TagItem tag = new ChannelItem.TagItem(id, 0);
                        if (null != listItems) {
                            for (ChannelItem.TagItem savedTag : listItems) {
                                if (savedTag.id == id) {
                                    tag.read = savedTag.read;
                                    // Removing during the for-each loop is immediately followed by
                                    // break, so the iteration never continues over the changed
                                    // list. A saved tag also cannot match a second id.
                                    listItems.remove(savedTag);
                                    break;
                                }
                            }
                        }
                        followedTags.add(tag);
                    } catch (NumberFormatException ex) {
                    }
                }
                // 保存到本地
                DialogPrefs.saveChannelTags(context, channel.getId(), followedTags);
            }
        }
        // When the channel lists no usable ids, the saved list is returned as it stands, which may
        // be null.
        if (null == followedTags || followedTags.size() == 0) {
            followedTags = listItems;
        }
        return followedTags;
    }

    /**
     * Sets read to 1 for each id in the comma list that is present in followedTags, then saves the
     * list. For example, 12 unread tags give a first request for 10, then 2, and after that the
     * plain list.
     */
    private void markTagsRead(String tagIds) {
        if (!TextUtils.isEmpty(tagIds) && null != followedTags) {
            String[] ids = tagIds.split(",");
            if (ids.length > 0) {
                for (String idItem : ids) {
                    try {
                        long id = Long.parseLong(idItem);
                        for (ChannelItem.TagItem item : followedTags) {
                            if(item.id == id) {
                                item.read = 1;
                                break;
                            }
                        }
                    } catch (NumberFormatException ex) {
                    }
                }
                // Saves even when none of the ids matched, since the save happens whenever at
                // least one id string is present.
                DialogPrefs.saveChannelTags(getContext(), channel.getId(), followedTags);
            }
        }
    }


    /**
     * 完成刷新操作，重置刷新变量
     */
    private void finishRefresh() {
        // Called from request callbacks that may arrive after the view is gone, so it checks for
        // an attached activity and a view first.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // Callers clear refreshing before calling this. If a refresh is still marked as running,
        // the spinner and progress bar are left as they are.
        if (refreshing) return;
        if (hasLoaded || !articles.isEmpty()) {
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setRefreshing(false);
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        // The error layout is hidden here even after a failure. onFailure calls showNetError
        // afterwards when the list is empty, so the order of those two calls decides what shows.
        errorNetLayout.setVisibility(View.GONE);
        ViewUtils.hideProgress(refreshProgress);   //隐藏进度条
        // Runs before the response is merged into articles, since the request callback calls
        // finishRefresh before it handles the result.
        updateNewArticleTips();

    }

    /**
     * Mirrors finishRefresh for load-more: it returns early while loadingMore is still set and
     * otherwise restores the same views.
     */
    private void finishLoadMore() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        if (loadingMore) return;

        if (hasLoaded || !articles.isEmpty()) {
            refreshLayout.setEnabled(true);
        }
        refreshLayout.setRefreshing(false);
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.GONE);
        ViewUtils.hideProgress(refreshProgress);
        updateNewArticleTips();
    }

    /**
     * Merges a plain-list response. LOADMORE appends. For REFRESH, a page shorter than the max
     * count is prepended to the current list, and a full page replaces it. With max 10, 3 new
     * items on top of 20 give 23, while 10 items give a list of those 10 alone.
     */
    private void handleListResult(GameListResponse.ArticleListResponse resp, LoadType loadType) {
        if (getActivity() == null || getView() == null || resp.getList() == null
                || resp.getList().getList() == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        if (loadType.equals(LoadType.LOADMORE)) {
            // For example, 7 returned with a max of 10 means this was the last page.
            noMoreData = (resp.getList().getList().size() < resp.getList().getMaxCount());
            articles.addAll(resp.getList().getList());
        } else if (loadType.equals(LoadType.REFRESH)) {
            newArticleTipsView.setVisibility(View.GONE);
            mainActivity.setTabBadge(2, 0);
            // Stores the current time as the last refresh mark before the list changes.
            AppConstants.setLastRefreshMark(AppConstants.currentTime());
            if (resp.getList().getList().size() < resp.getList().getMaxCount()) {
                // A short refresh page marks the end only when the list was empty, as that page is
                // then the whole data set.
                if(this.articles.size() == 0) {
                    noMoreData = true;
                }
            } else {
                this.articles.clear();
                noMoreData = false;
            }
            this.articles.addAll(0, resp.getList().getList());
        }
        // An empty list overrides the footer text with the no-data string.
        footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
        if(this.articles.size() > 0){
            // Cursors are taken from both ends after every merge. They are left unchanged when the
            // list is empty.
            topArticleId = this.articles.get(0).getId();
            bottomArticleId = this.articles.get(this.articles.size()-1).getId();
            listNoneView.setVisibility(View.GONE);
        }else{
            footerText.setText(R.string.string_footer_no_date);
        }

        articleAdapter.notifyDataSetChanged();
        articleAdapter.setServerExtra(serverExtra);
        // The 500 ms delay lets the adapter bind the new rows before exposure and autoplay inspect
        // the child views.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure(articleList);
                playVisibleEssayImages(articleList);
            }
        }, 500);

    }

    /**
     * Merges a tag-id response, taking the load type from the response rather than from the
     * caller. REFRESH replaces the whole list. Unlike handleListResult, it leaves noMoreData and
     * the two cursors as they were.
     */
    private void handleResultPage(GameListResponse.ArticleListResponse resp) {
        if (getActivity() == null || getView() == null || resp.getList() == null
                || resp.getList().getList() == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        if (resp.getList().getLoadType().equals(LoadType.LOADMORE)) {
            articles.addAll(resp.getList().getList());
        } else if (resp.getList().getLoadType().equals(LoadType.REFRESH)) {
            newArticleTipsView.setVisibility(View.GONE);
            mainActivity.setTabBadge(2, 0);
            AppConstants.setLastRefreshMark(AppConstants.currentTime());
            articles.clear();
            articles.addAll(0, resp.getList().getList());
        }
        footerText.setText(noMoreData ? R.string.string_footer_no_more : R.string.string_footer_loading);
        if(this.articles.size() > 0){
            listNoneView.setVisibility(View.GONE);
        }else{
            footerText.setText(R.string.string_footer_no_date);
        }
        articleAdapter.notifyDataSetChanged();
        articleAdapter.setServerExtra(serverExtra);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure(articleList);
                playVisibleEssayImages(articleList);
            }
        }, 500);
    }

    protected String regionCode = "0";
    /**
     * Any init state other than 1 ends the request at once: the activity is told, the matching
     * flag is cleared and the finish method runs, so the spinners stop.
     */
    private void requestArticleList(long articleId, int tagId, final LoadType loadType, int useCache) {
        if(!(GameBoxApplication.getInstance().getInitState() == 1)) {
            //没网络
            mainActivity.isInitReady(false);
            if(loadType.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            }
            else if(loadType.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
            return;
        }
        // The user is recorded at request time, so that onResume can detect a switch made
        // afterwards.
        lastUserId = UserSession.getUserId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.ARTICLE_LIST;
        param.put("regioncode", regionCode);
        param.put("articleid", Long.toString(articleId));
        int laodtype = loadType.value;
        // articleId 0 has no cursor, so even a LOADMORE call is sent with the refresh action type.
        if(articleId == 0) {
            // 请求列表顶端时按刷新处理
            laodtype = LoadType.REFRESH.value;
        }
        param.put("actiontype", Integer.toString(laodtype));
        param.put("usecache", Integer.toString(useCache));
        param.put("maxcount", Integer.toString(pageSize));
        param.put("tagid", Integer.toString(tagId));
        HttpClient.request(getActivity(), url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String u) {
                // Flags are cleared and the finish method runs before parsing. On a refresh, the
                // tip therefore sees the old list and refreshing false.
                this.finishRequest();
                // hasLoaded becomes true even when the data is not a JSONObject and nothing is
                // merged.
                hasLoaded = true;
                serverExtra = u;
                if (data instanceof JSONObject) {
                    GameListResponse.ArticleListResponse gameListResponse = new GameListResponse.ArticleListResponse((JSONObject) data);
                    handleListResult(gameListResponse, loadType);
                }
            }

            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                this.finishRequest();
                LogUtil.e("TabArticleItemFragment", errorMessage);
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
                // The error layout is shown only when nothing is listed. With articles on screen,
                // a failure leaves them in place and shows only the optional toast.
                if (articles.isEmpty()) {
                    showNetError();
                }
            }

            private void finishRequest() {
                if(loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                }
                else if(loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    /**
     * Unlike requestArticleList, it sends no cursor or cache flag, and the action type is never
     * rewritten. The number of requested tags goes out as maxcount.
     */
    private void requestArticleListByIds(final String artIds, int tagNums, final LoadType loadType) {
        if(!(GameBoxApplication.getInstance().getInitState() == 1)) {
            //没网络
            mainActivity.isInitReady(false);
            if (loadType.equals(LoadType.REFRESH)) {
                refreshing = false;
                finishRefresh();
            } else if (loadType.equals(LoadType.LOADMORE)) {
                loadingMore = false;
                finishLoadMore();
            }
            return;
        }
        lastUserId = UserSession.getUserId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.ARTICLE_LIST_BY_TAGS;
        param.put("regioncode", regionCode);
        param.put("ids", artIds);
        int laodtype = loadType.value;
        param.put("actiontype", Integer.toString(laodtype));
        param.put("maxcount", Integer.toString(tagNums));
        HttpClient.request(getActivity(), url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String u) {
                this.finishRequest();
                hasLoaded = true;
                serverExtra = u;
                if (data instanceof JSONObject) {
                    GameListResponse.ArticleListResponse gameListResponse = new GameListResponse.ArticleListResponse((JSONObject) data);
                    handleResultPage(gameListResponse);
                }
                // Only a successful response marks the requested tags as read. Once every tag is
                // read, rIndex stays 0 and loading falls back to the plain channel list.
                markTagsRead(artIds);
            }

            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                this.finishRequest();
                LogUtil.e("TabArticleItemFragment", errorMessage);
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
                if (articles.isEmpty()) {
                    showNetError();
                }
            }

            private void finishRequest() {
                if (loadType.equals(LoadType.REFRESH)) {
                    refreshing = false;
                    finishRefresh();
                } else if (loadType.equals(LoadType.LOADMORE)) {
                    loadingMore = false;
                    finishLoadMore();
                }
            }
        });
    }

    /**
     * 1 lets the next plain refresh use the cache. updateNewArticleTips sets it to 0 when new
     * items are waiting, so the next refresh fetches fresh data.
     */
    public int cacheFlag = 1;
    /**
     * Asks MainActivity how many of the current articles count as new. The tip and the tab-2 badge
     * appear only when there are some, no error layout is visible and no refresh is running.
     * errorNetLayout must already be set, which initViews does.
     */
    public void updateNewArticleTips() {
        if(mainActivity!=null) {
            int appendCount = mainActivity.countNewItems(articles);
            if (appendCount > 0 && errorNetLayout.getVisibility() != View.VISIBLE && !refreshing) {
                newArticleTipsView.setVisibility(View.VISIBLE);
                mainActivity.setTabBadge(2, 1);
                // 有新增，再刷新强制拉一下，而不是用缓存
                cacheFlag = 0;
            } else {
                // 列表刷新默认用缓存
                cacheFlag = 1;
            }
        }
    }


    /**
     * Hides the error layout and shows the progress bar. errorNetLayout is looked up again if it
     * is still null.
     */
    private void showLoadingState() {
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);  //显示进度条（正在加载）
        updateNewArticleTips();
    }

    /**
     * Shows the error layout, whose button calls reloadArticles through onClick, and hides the
     * progress bar.
     */
    private void showNetError() {
        if (errorNetLayout == null) {
            errorNetLayout = getView().findViewById(R.id.errornet_layout);
        }
        errorNetLayout.setVisibility(View.VISIBLE);
        ViewUtils.hideProgress(refreshProgress);
        updateNewArticleTips();
    }

    @Override
    public void onRefresh() {
        // The swipe layout shows its own spinner, so this goes straight to loadNewerArticles
        // without reloadArticles' state changes.
        loadNewerArticles(topArticleId);
    }

    /**
     * With no bottom cursor and no followed tags there is nothing to page, so the swipe spinner is
     * stopped. When tags exist, the tag-id request goes ahead even with a cursor of 0.
     */
    public void loadMoreIfNeeded() {
        // bottomArticleId 为零且没有标签时无需加载更多数据
        if (bottomArticleId == 0L) {
            if (null == followedTags || followedTags.size() == 0) {
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        loadOlderArticles(bottomArticleId);
    }

    /**
     * Follows through FollowManager with the given id. onFollow passes a topic id here. On success
     * or failure the rows on screen are refreshed so the follow state they show is updated.
     */
    private void followAuthor(int authorId) {
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), serverExtra);
            return;
        }
        FollowManager.follow(getActivity(), authorId, 0, "111", new FollowCallback() {
            @Override
            public void onSuccess() {
                GameBoxApplication.showToast("关注成功！");
                if(NetworkUtils.canLoadImage(getActivity())) {
                    if(articleList != null){
                        for (int index = 0; index <articleList.getChildCount(); index++) {
                            View childView = articleList.getChildAt(index);
                            Object tag = childView.getTag(R.id.holder_tag);
                            if (tag instanceof ArticleItemHolder) {
                                ((ArticleItemHolder)tag).refresh();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if(NetworkUtils.canLoadImage(getActivity())) {
                    if(articleList != null){
                        for (int index = 0; index <articleList.getChildCount(); index++) {
                            View childView = articleList.getChildAt(index);
                            Object tag = childView.getTag(R.id.holder_tag);
                            if (tag instanceof ArticleItemHolder) {
                                ((ArticleItemHolder)tag).refresh();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Blocks a second like request until the first one's callback clears it. It is cleared in both
     * success and failure.
     */
    private boolean likeInProgress = false;
    private void likeArticle(final long articleId, final int likeFlag) {
        if(likeInProgress){
            return;
        }
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), serverExtra);
            return;
        }
        likeInProgress = true;
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.ARTICLE_LIKE;
        param.put("articleid", Long.toString(articleId));
        param.put("cancel", Integer.toString(likeFlag)); // like:0  unlike:1
        param.put("regioncode", serverExtra);
        HttpClient.request(getActivity(), url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String u) {
                likeInProgress = false;
                // On success the first article with this id is patched. When unliking an article
                // marked liked, the count goes down, for example 5 liked becomes 4 not liked. Any
                // other case sets liked and adds one, even with likeFlag 1 on an article not
                // marked liked.
                for (Article artItem : articles) {
                    if (artItem.getId() == articleId) {
                        if (likeFlag == 1 && artItem.isLiked()) {
                            // 取消点赞
                            artItem.setLiked(false);
                            artItem.setLikeCount(artItem.getLikeCount() - 1);
                        } else {
                            // 点赞
                            artItem.setLiked(true);
                            artItem.setLikeCount(artItem.getLikeCount() + 1);
                            ArticleActions.onLiked(getActivity(), artItem, serverExtra);
                        }
                        if(NetworkUtils.canLoadImage(getActivity())) {
                            if(articleList != null){
                                for (int index = 0; index <articleList.getChildCount(); index++) {
                                    View childView = articleList.getChildAt(index);
                                    Object tag = childView.getTag(R.id.holder_tag);
                                    if (tag instanceof ArticleItemHolder) {
                                        ArticleItemHolder holder = (ArticleItemHolder)tag;
                                        // Only the row showing this article is updated, and only
                                        // its like state.
                                        if(holder.article != null && holder.article.getId() == artItem.getId()){
                                            holder.updateLikeState(artItem);
                                        }
                                    }
                                }
                            }
                        }

                        // Publishes the changed article through ArticleActionListener so that
                        // other listeners can update their copies.
                        ArticleActionListener.notifyChanged(getActivity(), artItem);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                likeInProgress = false;
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * 关注/取关用户
     * @param id      被关注的用户ID
     * @param flag    1 关注，-1 取关
     */
    private void followSource(long id, final int flag) {
        // On success, FollowManager is refreshed and a toast is shown. The rows on screen are not
        // refreshed here.
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), serverExtra);
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.FOLLOW;
        param.put("followid", Long.toString(id));
        param.put("flag", Integer.toString(flag));
        param.put("regioncode", serverExtra);
        HttpClient.request(getActivity(), url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String u) {
                FollowManager.refresh(getActivity());
                if(flag == 1) {
                    GameBoxApplication.showToast("关注成功！");
                } else if(flag == -1){
                    GameBoxApplication.showToast("取关成功！");
                }
            }
            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Any dialog that is still showing is dismissed before a new one is built, so there is at most
     * one delete prompt.
     */
    private void deleteArticle(final long articleId, final long sysArticleId) {
        if (UserSession.isLoggedOut(getActivity())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(getActivity(), serverExtra);
            return;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
        deleteDialog = new TipsDialog(getActivity(), getString(R.string.tips_title),
                "是否删除该动态？", getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm(final Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Map<String, String> param = new HashMap<String, String>();
                String url = ApiUrls.ARTICLE_DELETE;
                param.put("articleid", Long.toString(articleId));
                param.put("sysartid", Long.toString(sysArticleId));
                param.put("regioncode", serverExtra);
                HttpClient.request(getActivity(), url, param,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(Object data, String u) {
                                // Both ids must match. The article is removed inside the for-each
                                // loop, and the break right after it means iteration never
                                // continues over the changed list.
                                for (Article artHit : articles) {
                                    if (artHit.getId() == articleId
                                            && artHit.getSysArtId() == sysArticleId) {
                                        articles.remove(artHit);
                                        articleAdapter.notifyDataSetChanged();
                                        GameBoxApplication.showToast("删除成功");
                                        ArticleActions.onDeleted(mainActivity, artHit, serverExtra);
                                        ArticleActionListener.notifyDeleted(getActivity(), artHit);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                                if (isToast) {
                                    GameBoxApplication.showToast(errorMessage);
                                }
                            }
                        });
            }

            @Override
            public void onCancel(Dialog dialog) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * onoff true sends cancel "0" and sets flag bit 1. False sends "1" and clears it. The list is
     * patched only after the server accepts the change.
     */
    private void setEssence(final long articleId, final long sysArticleId, final boolean onoff){
        if (UserSession.isLoggedOut(mainActivity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(mainActivity, serverExtra);
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.ARTICLE_ESSENCE;
        param.put("articleid", Long.toString(articleId));
        param.put("sysartid", Long.toString(sysArticleId));
        param.put("cancel", onoff ? "0" : "1");
        param.put("regioncode", serverExtra);
        HttpClient.request(mainActivity, url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String s) {
                for (Article artItem : articles) {
                    if (artItem.getId() == articleId
                            && artItem.getSysArtId() == sysArticleId) {
                        // 加精
                        if (onoff) {
                            artItem.addFlag(1);
                            GameBoxApplication.showToast("加精成功");
                            ArticleActions.onEssenceSet(mainActivity, artItem, serverExtra);
                        } else {
                            artItem.removeFlag(1);
                            GameBoxApplication.showToast("取消加精成功");
                        }
                        articleAdapter.notifyDataSetChanged();
                        ArticleActionListener.notifyChanged(mainActivity, artItem);
                        break;
                    }
                }

            }

            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Same pattern as setEssence, using flag bit 2.
     */
    private void setTop(final long articleId, final long sysArticleId, final boolean onoff) {
        if (UserSession.isLoggedOut(mainActivity)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(mainActivity, serverExtra);
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.ARTICLE_TOP;
        param.put("articleid", Long.toString(articleId));
        param.put("sysartid", Long.toString(sysArticleId));
        param.put("cancel", onoff? "0": "1");
        param.put("regioncode", serverExtra);
        HttpClient.request(mainActivity, url, param, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String s) {
                for (Article artItem : articles) {
                    if (artItem.getId() == articleId
                            && artItem.getSysArtId() == sysArticleId) {
                        // 置顶
                        if (onoff) {
                            artItem.addFlag(2);
                            GameBoxApplication.showToast("置顶成功");
                            ArticleActions.onTopSet(mainActivity, artItem, serverExtra);
                        } else {
                            artItem.removeFlag(2);
                            GameBoxApplication.showToast("取消置顶成功");
                        }
                        articleAdapter.notifyDataSetChanged();
                        ArticleActionListener.notifyChanged(mainActivity, artItem);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int code, boolean isToast, int errorcode, String errorMessage) {
                if (isToast) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Created on first use and reused. Each showing is given the article tapped.
     */
    private ArticleMenuDialog menuDialog;
    /**
     * The report dialog is created once and reused, and shown with the application's report
     * reasons and regionCode.
     */
    private void reportArticle(long articleId) {
        if(reportDialog == null){
            reportDialog = new ReportDialog(getActivity());
        }
        reportDialog.showWithReasons(1,articleId,GameBoxApplication.getInstance().getReportReasons(),regionCode);
    }
    private ReportDialog reportDialog;
    private TipsDialog deleteDialog;

    /**
     * Each share callback posts its work through runOnUiThread, so the toasts run on the main
     * thread whatever thread ShareHelper reports from.
     */
    private void shareArticle(final Article article, final ShareInfo shareInfo) {
        new ShareHelper(getActivity()).share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(final ShareHelper.ShareResult shareResult) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                        ArticleActions.onShared(getActivity(), article, shareResult, serverExtra);
                    }
                });
            }

            @Override
            public void onFailture(ShareHelper.ShareResult shareResult, final String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast(msg);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult shareResult) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget: a null callback means the result is ignored. The second argument is sent as
     * topicid, and the caller passes the article's topic id.
     */
    private void markMessageRead(int msgId, int userId, int topicType, String topicName) {
        Map<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.MESSAGE_READ;
        param.put("msgid", Integer.toString(msgId));
        param.put("topicid", Integer.toString(userId));
        param.put("typeid", Integer.toString(topicType));
        param.put("position", Integer.toString(8));
        param.put("title", topicName);
        param.put("regioncode", regionCode);
        HttpClient.request(getActivity(), url, param, (ResponseCallback) null);
    }

    /**
     * 停止列表中的所有视频
     */
    private void pauseEssayImages(AbsListView listView){
        // Pauses the image and video view in every row on screen, whatever its position.
        for (int l = 0; l < listView.getChildCount(); l++) {
            View childView = listView.getChildAt(l);
            View essayImages = childView.findViewById(R.id.item_essay_images);
            if (essayImages instanceof EssayImagesViewInList) {
                ((EssayImagesViewInList) essayImages).pauseVideo();
            }
        }
    }

    /**
     * 播放列表中可见的视频
     */
    private void playVisibleEssayImages(AbsListView listView) {
        // A row counts as visible when its midpoint lies strictly inside (0, list height). With a
        // height of 1000, a row from −100 to 300 has midpoint 100 and is visible, while a row from
        // 900 to 1300 has midpoint 1100 and is paused.
        int listViewHeight = listView.getHeight();
        // When autoplay is off, this returns before the off-screen pass too, so nothing is paused
        // here either.
        if(!autoPlayVideo){
            return;
        }

        //停止不在可见区域内的视频
        for (int l = 0; l < listView.getChildCount(); l++) {
            View childView = listView.getChildAt(l);
            View essayImages = childView.findViewById(R.id.item_essay_images);
            int childViewScreenMiddle = (childView.getTop() + childView.getBottom()) / 2;
            if (essayImages instanceof EssayImagesViewInList) {
                if(childViewScreenMiddle <=0 || childViewScreenMiddle>= listViewHeight) {
                    ((EssayImagesViewInList) essayImages).pauseVideo();
                }
            }
        }

        //尝试播放手动播放的
        boolean havePlayManually = false;
        for (int l = 0; l < listView.getChildCount(); l++) {
            View childView = listView.getChildAt(l);
            View essayImages = childView.findViewById(R.id.item_essay_images);
            int childViewScreenMiddle = (childView.getTop() + childView.getBottom()) / 2;
            if (essayImages instanceof EssayImagesViewInList
                    && childViewScreenMiddle > 0
                    && childViewScreenMiddle < listViewHeight
            ) {
                // Stops at the first visible row whose autoPlayVideo returns true, so each pass
                // starts at most one row.
                havePlayManually = ((EssayImagesViewInList) essayImages).autoPlayVideo();
                if(havePlayManually) {
                    break;
                }
            }
        }
        //没有则正常播放
        if(!havePlayManually) {
            for (int l = 0; l < listView.getChildCount(); l++) {
                View childView = listView.getChildAt(l);
                View essayImages = childView.findViewById(R.id.item_essay_images);
                int childViewScreenMiddle = (childView.getTop() + childView.getBottom()) / 2;
                if (essayImages instanceof EssayImagesViewInList
                        && childViewScreenMiddle > 0
                        && childViewScreenMiddle < listViewHeight
                ) {
                    if(((EssayImagesViewInList) essayImages).autoPlayVideo()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     *  上报列表中可见动态的曝光
     */
    private void reportExposure(AbsListView listview) {

        // Only rows whose position_tag lies between the first and last visible positions are
        // counted. Each one triggers its own exposure request and adds its id to the analytics
        // array.
        int firstItemPos = listview.getFirstVisiblePosition();
        int lastItemPos = listview.getLastVisiblePosition();

        JSONArray articlesJSON = new JSONArray();

        for (int l = 0; l < listview.getChildCount(); l++) {

            View childView = listview.getChildAt(l);
            Object posTag = childView.getTag(R.id.position_tag);

            View itemView = childView.findViewById(R.id.item_layout);
            if (itemView!=null) {
                Object tag = itemView.getTag(R.id.item_tag);
                if (posTag instanceof Integer && tag instanceof Article) {
                    int targetPos = (Integer) posTag;
                    if (firstItemPos <= targetPos && targetPos <= lastItemPos) {
                        Article article = (Article) tag;
                        Map<String, String> params = new HashMap<>();
                        params.put("dynid", Long.toString(article.getId()));
                        articlesJSON.put(Long.toString(article.getId()));
                        params.put("regioncode", serverExtra);
                        HttpClient.request(getActivity(), ApiUrls.ARTICLE_EXPOSURE, params, (ResponseCallback) null);
                    }
                }
            }
        }

        // The analytics event is sent only when Analytics.enabled is 1. It is sent even when no
        // article qualified, with an empty id list and a count of 0.
        if (Analytics.enabled == 1){
            try {
                JSONObject jsonArtData = new JSONObject();
                jsonArtData.put("article_ids",articlesJSON);
                jsonArtData.put("article_num",articlesJSON.length());
                Analytics.track("article_list_show",jsonArtData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the player of the attached row whose essay has this id, whether or not it is
     * playing, or null when that row is off screen.
     */
    private EwJzvdStdNew findPlayingVideo(long sid){
        for (int l = 0; l < articleList.getChildCount(); l++) {
            View childView = articleList.getChildAt(l);

            View essayImages = childView.findViewById(R.id.item_essay_images);
            if (essayImages instanceof EssayImagesViewInList) {
                EssayImagesViewInList imagesView = (EssayImagesViewInList) essayImages;
                if(imagesView.essay != null && imagesView.essay.getId() == sid) {
                    return imagesView.videoPlayer;
                }
            }
        }
        return null;
    }

    /**
     * The adapter also holds the footer, so getItem may return something other than an Article,
     * which is ignored. Articles with a non-zero state or an id of 0 or less do not open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        Object itemObject = parent.getAdapter().getItem(position);
        if (itemObject instanceof Article) {
            Article item = (Article) itemObject;
            if (item.getState() != 0 || item.getId() <= 0L) {
                return;
            }
            if(item.hasVideo()) {
                //存在视频，检查对应的动态有没有播放视频

                EwJzvdStdNew videoPlayer = findPlayingVideo(item.getId());
                //如果找到播放器并且可见，则带着视频进入详情页
                if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                    // A visible player for this article is started if it is not already the
                    // current one. ignoreDetach and returnedFromDetail then keep it running
                    // through onPause and get the holders restored in onResume.
                    if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                        videoPlayer.startHomePageVideo();
                    }
                    //防止Detach时自动停止视频
                    videoPlayer.ignoreDetach = true;
                    returnedFromDetail = true;
                    EssayInfoActivity.openWithVideo(mainActivity, item, serverExtra, true, 1);
                }else {
                    EssayInfoActivity.openByArticle(mainActivity, item, serverExtra);
                }
            } else {
                EssayInfoActivity.openByArticle(mainActivity, item, serverExtra);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        // The retry button hides the error layout, makes sure the list container is visible, and
        // reloads.
        if (v.getId() == R.id.errornet_btn) {
            if (errorNetLayout.getVisibility() == View.VISIBLE) {
                errorNetLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            reloadArticles();
        } else if (v.getId() == R.id.new_article_tips) {
            scrollToTopAndRefresh();
        } else if (v.getId() == R.id.btn_go_login) {
            LoginActivity.start(getActivity(), serverExtra);
        }
    }

    /**
     * Receives clicks from views inside a row; the Article comes from the view's item_tag, and the
     * view id picks the action.
     */
    @Override
    public void onItemClick(View v) {
        if(!ClickGuard.isClickAllowed()){
            return;
        }
        Object tag = v.getTag(R.id.item_tag);
        if (!(tag instanceof Article)) {
            return;
        }
        Article article = (Article) tag;
        // The body, content text, comment button and comment area all use the same state and id
        // check and the same video handoff. The comment routes open the detail page with
        // OperateCheckCommentary.
        if (v.getId() == R.id.item_layout || v.getId() == R.id.item_essay_content_txt) {
            // 跳转到动态详情页
            if(article.getState() != 0 || article.getId() <= 0L) {
                return;
            }
            if(article.hasVideo()) {
                //存在视频，检查对应的动态有没有播放视频

                EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                //如果找到播放器并且可见，则带着视频进入详情页
                if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                    if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                        videoPlayer.startHomePageVideo();
                    }
                    //防止Detach时自动停止视频
                    videoPlayer.ignoreDetach = true;
                    returnedFromDetail = true;
                    EssayInfoActivity.openWithVideo(mainActivity, article, serverExtra, true, 1);
                }else {
                    EssayInfoActivity.openByArticle(mainActivity, article, serverExtra);
                }
            } else {
                EssayInfoActivity.openByArticle(mainActivity, article, serverExtra);
            }

        } else if (v.getId() == R.id.item_author_icon || v.getId() == R.id.item_author_name) {
            // 跳转到用户的个人中心
            UserHomepageActivity.launch(getActivity(), article.getAuthorId(), serverExtra);
        } else if (v.getId() == R.id.item_official_icon || v.getId() == R.id.item_official_name) {
            GameCircleInfoActivity.start2(getActivity(), article.getGameCircle(), serverExtra);
        } else if (v.getId() == R.id.item_vip_level) {
            VipCenterActivity.start(getActivity(),serverExtra);
        } else if (v.getId() == R.id.item_game_circle) {
            GameCircleInfoActivity.start2(getActivity(), article.getGameCircle(), serverExtra);
        } else if (v.getId() == R.id.item_comment_btn) {
            if (article.getState() != 0 || article.getId() <= 0L) {
                return;
            }
            if(article.hasVideo()) {
                //存在视频，检查对应的动态有没有播放视频

                EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                //如果找到播放器并且可见，则带着视频进入详情页
                if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                    if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                        videoPlayer.startHomePageVideo();
                    }
                    //防止Detach时自动停止视频
                    videoPlayer.ignoreDetach = true;
                    returnedFromDetail = true;
                    EssayInfoActivity.openWithVideoOperate(mainActivity, article,
                            serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary, returnedFromDetail, 1);
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article,
                            serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary);
                }
            } else {
                EssayInfoActivity.startByArticle(mainActivity, article,
                        serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary);
            }

        } else if (v.getId() == R.id.item_goods_btn) {
            //点赞
            if (UserSession.isLoggedOut(getActivity())) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(getActivity(), serverExtra);
            } else {
                // 审核中的动态不能操作
                if (article.getState() == 2) {
                    GameBoxApplication.showToast("审核中，暂未开放该功能");
                    return;
                }
                // An article already liked sends 1 to undo the like.
                if (article.isLiked()) {
                    likeArticle(article.getId(), 1);
                } else {
                    likeArticle(article.getId(), 0);
                }
            }
        } else if (v.getId() == R.id.item_share_btn) {
            final ShareInfo shareInfo = article.getShareInfo();
            if (null != shareInfo) {
                // The article id is attached to the share info as JSON of the form {"artid": id}.
                // When serialization fails, the extra is left as it was.
                JSONObject extInfo = new JSONObject();
                try {
                    extInfo.put("artid", article.getId());
                    shareInfo.setExtra(extInfo.toString());
                } catch (JSONException e) {
                }
                if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                    // Glide's blocking get must not run on the main thread, so sharing with a
                    // cover image fetches the bitmap on a new thread first.
                    new Thread(() -> shareWithCover(shareInfo, article)).start();
                } else {
                    shareArticle(article, shareInfo);
                }
            }
        } else if (v.getId() == R.id.item_message_layout) {
            ArticleMessage artMsg = article.getMessage();
            if (null != artMsg) {
                DynamicLinkInfo.AttachmentInfo linkInfo = artMsg.getLinkInfo();
                if (null != linkInfo) {
                    markMessageRead(artMsg.getId(), article.getTopicId(), artMsg.getTypeId(), artMsg.getTitle());
                    Navigator.open(getActivity(), null, null, linkInfo.getType(), linkInfo.getValue(), serverExtra);
                }
            }
        } else if (v.getId() == R.id.item_essay_link_layout_style_1
                || v.getId() == R.id.item_essay_link_layout_style_2
                || v.getId() == R.id.item_essay_link_layout_style_3) {
            // Only the first link is opened, and only when the list of links is non-empty.
            if (null != article.getLinks() && !article.getLinks().isEmpty()) {
                //只解析第一个链接
                Article.ArticleLink articleLink = article.getLinks().get(0);
                if (null != articleLink) {
                    DynamicLinkInfo.AttachmentInfo linkInfo = articleLink.getLinkInfo();
                    Navigator.open(getActivity(), null, null, linkInfo.getType(), linkInfo.getValue(), serverExtra);
                }
            }
        } else if (v.getId() == R.id.item_essay_menu) {
            // The menu dialog is created once and reused. A showing one is dismissed before it is
            // shown again for the new article.
            if(menuDialog == null){
                menuDialog = new ArticleMenuDialog(getActivity(),this);
            }
            if(menuDialog.isShowing()){
                menuDialog.dismiss();
            }
            menuDialog.showWithArticle(article);

        } else if (v.getId() == R.id.item_comment_layout) {
            if (article.getState() != 0 || article.getId() <= 0L) {
                return;
            }
            if(article.hasVideo()) {
                //存在视频，检查对应的动态有没有播放视频

                EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                //如果找到播放器并且可见，则带着视频进入详情页
                if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                    if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                        videoPlayer.startHomePageVideo();
                    }
                    //防止Detach时自动停止视频
                    videoPlayer.ignoreDetach = true;
                    returnedFromDetail = true;
                    EssayInfoActivity.openWithVideoOperate(mainActivity, article,
                            serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary, returnedFromDetail, 1);
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article,
                            serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary);
                }
            } else {
                EssayInfoActivity.startByArticle(mainActivity, article,
                        serverExtra, EssayInfoActivity.OperateType.OperateCheckCommentary);
            }
        }
    }

    /**
     * Runs on a background thread. When canLoadImage is false it returns without sharing at all.
     * Otherwise the bitmap, or null on failure, goes into the static ShareHelper.shareBitmap
     * before the share runs on the UI thread.
     */
    private void shareWithCover(final ShareInfo shareInfo, final Article article) {
        if(!NetworkUtils.canLoadImage(mainActivity)) {
            return;
        }
        FutureTarget<Bitmap> target = Glide.with(mainActivity).asBitmap()
                .load(shareInfo.getImageUrl())
                .submit();
        try {
            ShareHelper.shareBitmap = target.get();
        } catch (Exception e) {
            e.printStackTrace();
            ShareHelper.shareBitmap = null;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareArticle(article, shareInfo);
            }
        });
    }

    /**
     * Every menu action first dismisses its dialog. Logged out, it opens the detail page with
     * OperateFollow when the article is valid. Logged in, a positive topic id gets a toast when
     * already followed or is followed through followAuthor. Otherwise another user's article
     * toggles following its author, and the user's own article does nothing.
     */
    @Override
    public void onFollow(Dialog dalog, Article article) {
        if(mainActivity != null && dalog!=null && dalog.isShowing()) {
            dalog.dismiss();
        }
        UserAccount u = GameBoxApplication.getUserAccount();

        if(UserSession.isLoggedOut(mainActivity) || u == null) {
            // 未登录时进入详情页
            if (article.getState() == 0 && article.getId() > 0L) {
                if(article.hasVideo()) {
                    //存在视频，检查对应的动态有没有播放视频

                    EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                    //如果找到播放器并且可见，则带着视频进入详情页
                    if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        //防止Detach时自动停止视频
                        videoPlayer.ignoreDetach = true;
                        returnedFromDetail = true;
                        EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow, returnedFromDetail, 1);
                    }else {
                        EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateFollow);
                }
            }
            return;
        }
        if (article.getTopicId() > 0) {
            // 首先检查订阅号是否已经被关注过
            boolean followFlag = false;
            if(null != FollowManager.followedTopics && FollowManager.followedTopics.size() > 0) {
                for (FollowedUser uItem : FollowManager.followedTopics) {
                    if (uItem.getId() == article.getTopicId()) {
                        followFlag = true;
                    }
                }
            }
            if (followFlag) {
                // 订阅号已经被关注了，只做提示
                GameBoxApplication.showToast("该订阅号已关注~~");
            } else {
                followAuthor(article.getTopicId());
            }
        } else if (u.getUserId() != article.getAuthorId()) {
            // 首先检查作者是否已经被关注过
            boolean followFlag = false;
            if(null != FollowManager.followedUserIds && FollowManager.followedUserIds.size() > 0) {
                for (Integer cItem : FollowManager.followedUserIds) {
                    if (cItem.intValue() == article.getAuthorId()) {
                        followFlag = true;
                    }
                }
            }
            if (followFlag) {
                // 已关注则取关
                followSource(article.getAuthorId(), -1); // -1 代表取关
            } else {
                // 未关注则关注
                followSource(article.getAuthorId(), 1); // 1 代表关注
            }
        }
    }

    /**
     * Logged in, only articles without a topic go on: another user's article opens the report
     * dialog, and the user's own article goes to the delete confirmation. An article with a topic
     * does nothing.
     */
    @Override
    public void onReport(Dialog dalog, Article article) {
        if(mainActivity != null && dalog!=null && dalog.isShowing()) {
            dalog.dismiss();
        }
        UserAccount u = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(mainActivity) || u == null) {
            // 未登录时进入详情页
            if (article.getState() == 0 && article.getId() > 0L) {
                if(article.hasVideo()) {
                    //存在视频，检查对应的动态有没有播放视频

                    EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                    //如果找到播放器并且可见，则带着视频进入详情页
                    if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        //防止Detach时自动停止视频
                        videoPlayer.ignoreDetach = true;
                        returnedFromDetail = true;
                        EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow, returnedFromDetail, 1);
                    }else {
                        EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateFollow);
                }
            }
            return;
        }
        if (article.getTopicId() <= 0) {
            if (u.getUserId() != article.getAuthorId()) {
                // 别人的动态则举报
                reportArticle(article.getId());
            } else {
                // 这个动态是自己的话就直接删除
                deleteArticle(article.getId(), article.getSysArtId());
            }
        }
    }

    /**
     * Toggles essence: bit 1 clear means set it. Flags 3 have bit 1 set, so the request cancels
     * essence. The logged-out path is the same as in onFollow.
     */
    @Override
    public void onHighlight(Dialog dalog, Article article) {
        if(mainActivity != null && dalog!=null && dalog.isShowing()) {
            dalog.dismiss();
        }
        UserAccount u = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(mainActivity) || u == null) {
            // 未登录时进入详情页
            if (article.getState() == 0 && article.getId() > 0L) {
                if(article.hasVideo()) {
                    //存在视频，检查对应的动态有没有播放视频

                    EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                    //如果找到播放器并且可见，则带着视频进入详情页
                    if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        //防止Detach时自动停止视频
                        videoPlayer.ignoreDetach = true;
                        returnedFromDetail = true;
                        EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow, returnedFromDetail, 1);
                    }else {
                        EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateFollow);
                }
            }
            return;
        }

        setEssence(article.getId(), article.getSysArtId(),
                (article.getFlags() & 1) != 1);

    }

    /**
     * Toggles top using bit 2. Flags 1 give (1 & 2) = 0, so the request sets top.
     */
    @Override
    public void onTop(Dialog dalog, Article article) {
        if(mainActivity != null && dalog!=null && dalog.isShowing()) {
            dalog.dismiss();
        }
        UserAccount u = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(mainActivity) || u == null) {
            // 未登录时进入详情页
            if (article.getState() == 0 && article.getId() > 0L) {
                if(article.hasVideo()) {
                    //存在视频，检查对应的动态有没有播放视频

                    EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                    //如果找到播放器并且可见，则带着视频进入详情页
                    if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        //防止Detach时自动停止视频
                        videoPlayer.ignoreDetach = true;
                        returnedFromDetail = true;
                        EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow, returnedFromDetail, 1);
                    }else {
                        EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateFollow);
                }
            }
            return;
        }

        setTop(article.getId(), article.getSysArtId(),
                (article.getFlags() & 2) != 2);

    }

    /**
     * Deletion goes ahead for the user's own article or when the circle role is 2. With author 7,
     * user 9 and role 1, the toast is shown; with role 2, the confirmation opens. The article's
     * game circle must be non-null for the role lookup.
     */
    @Override
    public void onDelete(Dialog dalog, Article article) {
        if(mainActivity != null && dalog!=null && dalog.isShowing()) {
            dalog.dismiss();
        }
        UserAccount u = GameBoxApplication.getUserAccount();
        if(UserSession.isLoggedOut(mainActivity) || u == null) {
            // 未登录时进入详情页
            if (article.getState() == 0 && article.getId() > 0L) {
                if(article.hasVideo()) {
                    //存在视频，检查对应的动态有没有播放视频

                    EwJzvdStdNew videoPlayer = findPlayingVideo(article.getId());
                    //如果找到播放器并且可见，则带着视频进入详情页
                    if(videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                        if(videoPlayer != EwJzvdStdNew.CURRENT_JZVD) {
                            videoPlayer.startHomePageVideo();
                        }
                        //防止Detach时自动停止视频
                        videoPlayer.ignoreDetach = true;
                        returnedFromDetail = true;
                        EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow, returnedFromDetail, 1);
                    }else {
                        EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                                EssayInfoActivity.OperateType.OperateFollow);
                    }
                }else {
                    EssayInfoActivity.startByArticle(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateFollow);
                }
            }
            return;
        }
        int flag = FollowManager.getCircleRole(article.getGameCircle().getId()); //当前用户在该圈子中的角色
        if (u.getUserId() != article.getAuthorId() && flag != 2) {
            // 不是自己的动态，且角色不为 2 时不能删除
            GameBoxApplication.showToast("不能删除别人的动态");
        } else {
            deleteArticle(article.getId(), article.getSysArtId());
        }
    }

    /**
     * The surface's tag must hold an Article with state 0 and a positive id. The tapped player is
     * started if needed and kept across detach, and the detail page opens with the video and
     * OperateCheckCommentary.
     */
    @Override
    public void onVideoClicked(EwJzvdStdNew surface){
        Object tag = surface.getTag();
            if(tag instanceof Article) {
                Article article = (Article)tag;
                if(article.getState() == 0 && article.getId() > 0L) {
                    //点击视频则带着视频进入详情页
                    if(surface != EwJzvdStdNew.CURRENT_JZVD) {
                        surface.startHomePageVideo();
                    }
                    //防止Detach时自动停止视频
                    surface.ignoreDetach = true;
                    returnedFromDetail = true;
                    EssayInfoActivity.openWithVideoOperate(mainActivity, article, serverExtra,
                            EssayInfoActivity.OperateType.OperateCheckCommentary, returnedFromDetail, 1);

                }
            }
    }
}
