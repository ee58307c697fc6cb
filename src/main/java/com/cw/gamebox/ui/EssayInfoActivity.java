/*
 * Shows one article in full: the post itself, its video or images, and its comment and like lists.
 * The screen is built from an Article passed in the intent or from an article id. Any passed
 * Article is bound at once, then loadArticle fetches the server copy and binds that through
 * bindArticle. A NestedParentRecyclerView shows two rows: a top holder for the author, text,
 * media, links and recommendations, and a child holder whose ViewPager switches between the
 * comment list and the like list. A floating player in the root layout is resized as the list
 * scrolls and once the video's aspect ratio is known. User actions (like, comment, follow, share,
 * report, delete, essence, top) check login and sometimes phone binding and certification, call
 * HttpClient, change the shared `article` object, and then broadcast the change through
 * ArticleActionListener.notifyChanged.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.adapter.ArticleCommentListAdapter;
import com.cw.gamebox.adapter.ArticleGoodsListAdapter;
import com.cw.gamebox.common.Analytics;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.TimeUtil;
import com.cw.gamebox.common.TimeUtil.TimeBiggerThanNowException;
import com.cw.gamebox.common.MediaHelper;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.common.ViewAlphaUtil;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.AsyncLoadTask;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.listener.ReplyItemListener;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.ArticleComment;
import com.cw.gamebox.model.ArticleGoods;
import com.cw.gamebox.model.ArticleMessage;
import com.cw.gamebox.model.ArticleReply;
import com.cw.gamebox.model.DynamicLinkInfo;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.binding.EssayTopViewBinding;
import com.cw.gamebox.ui.dialog.ArticleCommentDialog;
import com.cw.gamebox.ui.dialog.ArticleMenuDialog;
import com.cw.gamebox.ui.dialog.ReportDialog;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.report.ArticleActions;
import com.cw.gamebox.ui.view.ArticleCommentListView;
import com.cw.gamebox.ui.view.ArticleGoodsListView;
import com.cw.gamebox.view.EwJzvdStdNew;
import com.cw.gamebox.view.beta.SwipeRefreshLayout;
import com.cw.gamebox.view.nested.NestedBaseChildViewHolder;
import com.cw.gamebox.view.nested.NestedBaseTopViewHolder;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;
import com.cw.gamebox.view.nested.NestedParentBaseAdapter;
import com.cw.gamebox.view.nested.NestedParentRecyclerView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the top bar and bottom bar buttons, the handler for
 * ArticleMenuDialog actions and the pull-to-refresh listener, so these callbacks all reach the
 * same `article` field.
 */
public class EssayInfoActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener, ArticleMenuDialog.OnMenuActionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the article on screen. It is null until an Article comes from the extras or the first
     * load succeeds. bindArticle replaces it, and both ListItem entries point at this same object,
     * so changes made here show up when the holders are rebound.
     */
    private Article article = null;
    /**
     * Comes from the article in bindArticle. While it is null the bottom share button does
     * nothing.
     */
    private ShareInfo shareInfo;

    /**
     * Set only by reloadArticle and cleared in the load callbacks, including the recommendation
     * request's callbacks. finishLoading stops the refresh spinner and progress bar only while
     * this is false.
     */
    private boolean loadingArticle = false;
    /**
     * Blocks a second follow or unfollow request in followUser and toggleFollowRecommend until the
     * first finishes. Both the success and the failure callbacks clear it.
     */
    private boolean followInProgress = false;
    private boolean pendingRefresh = false;
    /**
     * Read from the "ArticleStartVideo" extra. When true, TopViewHolder takes over the player that
     * is already playing instead of starting a new one, and marks autoplay as done.
     */
    private boolean startVideo = false;
    /**
     * Read from the "ArticleLocation" extra and passed to attachVideo when startVideo is set.
     */
    private int articleLocation;
    /**
     * Blocks toggleGoods while a like or unlike request is in flight. Both callbacks clear it.
     */
    private boolean goodsInProgress = false;

    /**
     * Defaults to "0" and is replaced only by a non-null "regioncode" extra. It goes into the
     * load, comment-like, browse, topic-message and recommendation requests, and it is copied into
     * the adapter and both holders when they are created.
     */
    private String regionCode = "0";
    /**
     * Starts as "0". Each successful loadArticle overwrites it with the raw response text. It is
     * then passed to LoginActivity, the comment dialog, ArticleActions and several requests.
     */
    private String sessionToken = "0";

    /**
     * The user id seen when the screen was created or last resumed. onResume compares it with the
     * current id to find out whether the user logged in or switched accounts.
     */
    private String lastUserId;
    /**
     * False until the first onResume has run. On a later resume with a changed user, the
     * pull-to-refresh spinner alone shows progress and the progress bar is not shown again.
     */
    private boolean resumed = false;

    protected BroadcastReceiver topicReceiver;
    /**
     * onChanged rebinds the author block from the current article. It is registered in onCreate
     * and unregistered in onDestroy, so it never outlives the screen.
     */
    protected AsyncLoadTask lifecycleListener;

    /**
     * These dialogs are created lazily and kept in fields so they can be reused or checked with
     * isShowing. onActivityResult dismisses commentCertDialog and bindPhoneDialog and sets them to
     * null.
     */
    private ArticleMenuDialog menuDialog;
    private ReportDialog reportDialog;
    private UniversalTwoHorBtnDialog commentCertDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;
    private TipsDialog deleteTipsDialog;
    private ArticleCommentDialog commentDialog;

    /**
     * Defaults to OperateNormal. The Follow, Like and Comment values make onCreate send a
     * logged-out user straight to login.
     */
    private OperateType operateType = OperateType.OperateNormal;

    /**
     * Writes the extras that onCreate reads back: the id under "ArticleId", the region under
     * "regioncode" and the enum under "ArticleOperate". An enum is Serializable, so it can travel
     * as an extra.
     */
    public static Intent buildIntentById(Activity activity, long articleId, String regionCode, OperateType operateType) {
        Intent intent = new Intent(activity, EssayInfoActivity.class);
        intent.putExtra("ArticleId", articleId);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("ArticleOperate", operateType);
        return intent;
    }

    /**
     * Puts the whole Article under "ArticleKey". onCreate reads it with getSerializable and
     * prefers its id over any "ArticleId".
     */
    public static Intent buildIntentByArticle(Activity activity, Article article, String regionCode, OperateType operateType) {
        Intent intent = new Intent(activity, EssayInfoActivity.class);
        intent.putExtra("ArticleKey", article);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("ArticleOperate", operateType);
        return intent;
    }

    /**
     * Opens the page only for a positive id, in normal mode. startById checks the id again, so
     * either entry point is safe to call directly.
     */
    public static void openById(Activity activity, long articleId, String regionCode) {
        if (articleId > 0) {
            startById(activity, articleId, regionCode, OperateType.OperateNormal);
        }
    }

    /**
     * Reads article.getId() without a null check, so the caller must pass a non-null article. Ids
     * of 0 or below open nothing.
     */
    public static void openByArticle(Activity activity, Article article, String regionCode) {
        if (article.getId() > 0) {
            startByArticle(activity, article, regionCode, OperateType.OperateNormal);
        }
    }

    /**
     * Same id guard as openById, with a caller-chosen OperateType. For example, OperateFollow
     * makes the new page ask a logged-out user to log in.
     */
    public static void startById(Activity activity, long articleId, String regionCode, OperateType operateType) {
        if (articleId > 0) {
            Intent intent = buildIntentById(activity, articleId, regionCode, operateType);
            activity.startActivity(intent);
        }
    }

    /**
     * Called from inside this class to reopen the page in a given mode. Recommendation clicks and
     * the logged-out follow and menu paths all go through here.
     */
    public static void startByArticle(Activity activity, Article article, String regionCode, OperateType operateType) {
        if (article.getId() > 0) {
            Intent intent = buildIntentByArticle(activity, article, regionCode, operateType);
            activity.startActivity(intent);
        }
    }

    /**
     * Adds "ArticleStartVideo" and "ArticleLocation" on top of the article extras. With startVideo
     * true, the new page's TopViewHolder calls attachVideo(index) to take over the player that is
     * already running.
     */
    public static void openWithVideo(Activity activity, Article article, String regionCode, boolean startVideo, int index) {
        if (article.getId() > 0) {
            Intent intent = buildIntentByArticle(activity, article, regionCode, OperateType.OperateNormal);
            intent.putExtra("ArticleStartVideo", startVideo);
            intent.putExtra("ArticleLocation", index);
            activity.startActivity(intent);
        }
    }

    /**
     * Same as openWithVideo, but the caller also picks the OperateType.
     */
    public static void openWithVideoOperate(Activity activity, Article article, String regionCode, OperateType operateType, boolean startVideo, int index) {
        if (article.getId() > 0) {
            Intent intent = buildIntentByArticle(activity, article, regionCode, operateType);
            intent.putExtra("ArticleStartVideo", startVideo);
            intent.putExtra("ArticleLocation", index);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_info);

        setPageId("58");
        PhotoActivity.setPendingRegionCode(pageId);

        // Both heights must be computed before initViews, because initViews sets the player's
        // height from videoHeight. Landscape height is 5/9 of the screen width (1080 wide gives
        // 600). Portrait height is 6/10 of the screen height (2400 tall gives 1440).
        videoHeight = DeviceUtils.getScreenWidth(this) * 5 / 9;
        portraitVideoHeight = DeviceUtils.getScreenHeight(this) * 6 / 10;

        // Stays 0 when no id extra is present and no Article was passed. loadArticle then sends
        // articleid "0".
        long articleId = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The null check means a "regioncode" extra that is present but null leaves the
            // default "0" in place.
            if (bundle.containsKey("regioncode") && bundle.getString("regioncode") != null) {
                regionCode = bundle.getString("regioncode");
            }
            if (bundle.containsKey("ArticleKey")) {
                article = (Article) bundle.getSerializable("ArticleKey");
            }
            if (bundle.containsKey("ArticleId")) {
                articleId = bundle.getLong("ArticleId");
            }
            if (bundle.containsKey("ArticleOperate")) {
                operateType = (OperateType) bundle.getSerializable("ArticleOperate");
            }
            if (bundle.containsKey("ArticleStartVideo")) {
                startVideo = bundle.getBoolean("ArticleStartVideo");
            }
            if (bundle.containsKey("ArticleLocation")) {
                articleLocation = bundle.getInt("ArticleLocation");
            }
        }

        // A passed Article's own id overrides any "ArticleId" extra. The adapter and the load
        // request both use this id.
        if (article != null) {
            articleId = article.getId();
        }

        // The views must exist before the adapter, receiver callbacks and bindArticle touch
        // refreshLayout, progressBar or the bottom count views.
        initViews();
        setTitle("动态详情");

        // The user id is captured before a possible login redirect. When the user comes back
        // logged in, onResume sees a different id and reloads the article.
        lastUserId = UserSession.getUserId(this);
        // Follow, like and comment entry modes need an account. A logged-out user gets a toast and
        // the login screen on top of this page, which stays open underneath.
        if (operateType == OperateType.OperateFollow || operateType == OperateType.OperateLike || operateType == OperateType.OperateComment) {
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, sessionToken);
            }
        }

        // Rebinds the author block when a topic broadcast arrives. It matches when the broadcast
        // id is -1, when the article has no topic (0), or when the ids are equal. For example,
        // with article topic 12, a broadcast of 12 or -1 rebinds and 5 is ignored. The receiver
        // runs on the main thread, so it cannot fire before onCreate has set up the adapter.
        topicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int topicId = intent.getIntExtra("Str_Topic_ID", 0);
                if (topicId == -1 || (article != null && (article.getTopicId() == 0 || article.getTopicId() == topicId))) {
                    if (adapter.topHolder != null) {
                        adapter.topHolder.bindAuthor(article);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cw.gamebox.ITopicMsgService");
        // From Android 13, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(topicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(topicReceiver, filter);
        }

        // Rebinds the author block whenever this task reports a change, but only once a top holder
        // exists and an article is bound.
        lifecycleListener = new AsyncLoadTask(this) {
            @Override
            public void onChanged() {
                if (adapter.topHolder != null) {
                    if (article != null) {
                        adapter.topHolder.bindAuthor(article);
                    }
                }
            }
        };
        lifecycleListener.register();

        // The list must exist before bindArticle runs. bindArticle uses its size to choose between
        // adding the two rows (first bind) and repointing the rows that already exist.
        itemList = new ArrayList<>();
        // The adapter keeps this first article id and region code, and the child lists are created
        // with them. A later bindArticle refreshes those lists but does not pass a new id.
        adapter = new ParentAdapter(itemList, this, articleId, regionCode);
        recyclerView.setAdapter(adapter);

        // Turning off change animations stops the rows cross-fading when bindArticle calls
        // notifyDataSetChanged. If the list has no item animator, the cast gives null and the
        // NullPointerException is swallowed.
        try {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (NullPointerException e) {
            // ignore
        }

        // The scroll listener does three jobs: it fits the child row to the space below the top
        // bar, resizes the floating player, and sends a browse report when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float distance = EssayInfoActivity.this.recyclerView.getScollYDistance();
                // Measured once, the first time it can be (after an article is bound). Video
                // articles use the landscape video height and others use the top bar's height.
                // After it becomes non-zero it is never recomputed.
                if (topbarOffset == 0 && article != null) {
                    if (article.hasVideo()) {
                        topbarOffset = videoHeight;
                    } else {
                        topbarOffset = topbarLayout.getHeight();
                    }
                }
                int listViewHeight = recyclerView.getHeight();
                // Sets the tab row's height to the list height minus the offset, so the pager
                // fills the area under the bar. For example, a 2000 px list with a 600 px offset
                // gives 1400. It is applied again only when that value changes, for example after
                // a resize.
                if (videoScrollHeight == 0 || videoScrollHeight != listViewHeight - topbarOffset) {
                    if (adapter != null && adapter.childHolder != null) {
                        videoScrollHeight = listViewHeight - topbarOffset;
                        adapter.childHolder.itemView.getLayoutParams().height = videoScrollHeight;
                        adapter.childHolder.itemView.requestLayout();
                    }
                }
                // Takes the header video container's height the first time the container is not
                // GONE and has a size. For articles without video it stays 0, and the early return
                // below leaves the player alone.
                if (listHeaderHeight == 0 && adapter != null && adapter.topHolder != null) {
                    View videoContainer = adapter.topHolder.getVideoContainer();
                    if (videoContainer.getVisibility() != View.GONE) {
                        listHeaderHeight = videoContainer.getHeight();
                    }
                }
                if (listHeaderHeight == 0) {
                    return;
                }
                // shrink the floating player while the header scrolls away
                if (distance < listHeaderHeight - topbarOffset) {
                    videoPlayer.getLayoutParams().height = (int) (listHeaderHeight - distance);
                } else {
                    videoPlayer.getLayoutParams().height = videoHeight;
                }
                videoPlayer.requestLayout();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, getLocalVisibleRect's top is how much of the
                // recommendation block is hidden above, so height minus top is the part still
                // showing. A browse report of type 1 is sent when that part is larger than
                // topbarOffset. For example, a 500 px block with 100 hidden has 400 showing, which
                // is past a 300 offset. This can report again on every idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter != null && adapter.topHolder != null && adapter.topHolder.topViews != null) {
                        View firstItem = adapter.topHolder.topViews.recommendLayout;
                        Rect visibleRect = new Rect();
                        if (firstItem.getVisibility() == View.VISIBLE && firstItem.getLocalVisibleRect(visibleRect)) {
                            if (topbarOffset < firstItem.getHeight() - visibleRect.top) {
                                reportClick(article.getId(), 1);
                            }
                        }
                    }
                }
            }
        });

        // Both indicators are turned on before the load. loadArticle's callbacks clear them
        // through finishLoading, which works here because loadingArticle is still false.
        showLoading();
        refreshLayout.setRefreshing(true);
        // Shows the passed Article at once, or does nothing when none was passed. The server copy
        // from loadArticle replaces it when it arrives.
        bindArticle(article);
        loadArticle(articleId);
        // Sends the show event only when Analytics.enabled is 1. A JSON error only prints a stack
        // trace and skips the event.
        if (Analytics.enabled == 1) {
            try {
                JSONObject data = new JSONObject();
                data.put("article_id", articleId);
                Analytics.track("article_info_show", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A different user id, for example after a login started from this page, means the like,
        // follow and ownership state may have changed, so the article is loaded again. When no
        // article is bound there is nothing to reload, and a toast is shown instead.
        if (!lastUserId.equals(UserSession.getUserId(this))) {
            if (article != null) {
                if (!resumed) {
                    showLoading();
                }
                refreshLayout.setRefreshing(true);
                reloadArticle(article.getId());
            } else {
                GameBoxApplication.showToast("数据异常");
            }
            // Updated even when no reload happened, so the same account change does not trigger a
            // second reload on the next resume.
            lastUserId = UserSession.getUserId(this);
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        // The receiver and lifecycle listener are removed here, matching their registration in
        // onCreate. Without this they would keep calling back into a destroyed screen.
        if (topicReceiver != null) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }
        if (lifecycleListener != null) {
            lifecycleListener.unregister();
            lifecycleListener = null;
        }
        // The size listener is still waiting only when the video never reported its size. It
        // removes itself after its first call and clears this field.
        if (videoCallback != null) {
            videoPlayer.removeVideoSizeListener(videoCallback);
        }
        videoPlayer.ignoreDetach = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // When the video player handles the back press (for example by leaving fullscreen), the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen leaves the foreground, so playback does not
        // continue in the background.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 11001 is the certification screen opened by commentCertDialog's right button, and 11002
        // is the phone-binding screen opened by bindPhoneDialog's. On RESULT_OK the blocking
        // dialog is closed and set to null, so the next check builds a new one if it is still
        // needed. The comment dialog is not opened automatically; the user has to tap again.
        if (11001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (commentCertDialog != null && commentCertDialog.isShowing()) {
                    commentCertDialog.dismiss();
                    commentCertDialog = null;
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

    private SwipeRefreshLayout refreshLayout;

    private NestedParentRecyclerView recyclerView;
    private ParentAdapter adapter;
    private List<ListItem> itemList;

    public ConstraintLayout rootLayout;
    /**
     * Starts as the player from the layout. attachVideo can replace it with the player that is
     * already playing globally, so sizing and playback calls must always go through this field.
     */
    public EwJzvdStdNew videoPlayer;
    /**
     * A one-shot listener that waits for the video's real size. It is created only when the size
     * is not known yet and removes itself after its first call.
     */
    public EwJzvdStdNew.VideoSizeListener videoCallback;
    /**
     * Once true, applyVideoRatio ignores all later ratios. The first source to report wins: the
     * known size of the attached player, the poster bitmap, the w and h values in the poster URL,
     * or the video size listener.
     */
    private boolean videoSized;
    private int videoHeight;
    private int portraitVideoHeight;

    /**
     * These three sizes are measured lazily by the scroll listener. 0 means not measured yet.
     */
    int videoScrollHeight = 0;
    int topbarOffset = 0;
    int listHeaderHeight = 0;

    private View topbarLayout;
    private View bgTopbarLayout;
    private View topbarLineLayout;
    private TextView topbarTitle;

    private TextView commentCountView;
    private TextView goodsCountView;

    /**
     * Both list views are created by the ChildTabViewHolder constructor, so they are null until
     * the child row first exists. That is why every use checks them for null.
     */
    ArticleCommentListView commentListView;
    ArticleGoodsListView goodsListView;

    private ProgressBar progressBar;

    private void initViews() {

        rootLayout = findViewById(R.id.root_layout);

        videoPlayer = findViewById(R.id.item_essay_video);
        // The player is set to location 0 and given the landscape height, which onCreate computed
        // before this call.
        videoPlayer.setLocation(0);
        videoPlayer.getLayoutParams().height = videoHeight;
        videoPlayer.requestLayout();

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.public_refresh_scheme_backgroup_color);

        recyclerView = findViewById(R.id.essay_recyclerview);
        recyclerView.init();

        commentCountView = findViewById(R.id.btn_article_bottom_comment_ic);
        goodsCountView = findViewById(R.id.btn_article_bottom_goods);
        progressBar = findViewById(R.id.refresh_progress);

        topbarLayout = findViewById(R.id.topbar_layout);
        bgTopbarLayout = findViewById(R.id.bg_topbar_layout);
        topbarLineLayout = findViewById(R.id.bg_topbar_line_layout);
        topbarTitle = findViewById(R.id.topbar_title);
        // The top bar's background, divider and title start fully transparent. TopViewHolder.bind
        // keeps them transparent for video articles and makes them opaque for the rest.
        ViewAlphaUtil.setAlpha(bgTopbarLayout, 0);
        ViewAlphaUtil.setAlpha(topbarLineLayout, 0);
        ViewAlphaUtil.setAlpha(topbarTitle, 0);

        // Every view registered here goes to onClick. goodsCountView has the id
        // btn_article_bottom_goods and commentCountView has btn_article_bottom_comment_ic; these
        // are the ids onClick checks.
        findViewById(R.id.btn_public_topbar_back).setOnClickListener(this);
        findViewById(R.id.btn_public_topbar_menu).setOnClickListener(this);

        findViewById(R.id.btn_article_bottom_share).setOnClickListener(this);
        findViewById(R.id.btn_article_bottom_comment).setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        goodsCountView.setOnClickListener(this);
    }

    private void bindArticle(Article article) {
        // A null article is ignored, so the first call from onCreate does nothing when only an id
        // was passed.
        if (article == null) {
            return;
        }
        this.article = article;
        //设置分享信息
        shareInfo = article.getShareInfo();
        // The share extra is a JSON object holding the article id under "artid". The image is
        // fetched on a separate thread because loadShareBitmap blocks on Glide's future. When
        // there is no image, the static bitmap is cleared so a previous article's picture is not
        // shared.
        if (shareInfo != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("artid", article.getId());
                shareInfo.setExtra(data.toString());
            } catch (JSONException ignored) {
            }
            if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                new Thread(this::loadShareBitmap).start();
            } else {
                ShareHelper.shareBitmap = null;
            }
        } else {
            ShareHelper.shareBitmap = null;
        }
        // On the first bind the two rows are added: type 0 for the top and type 1 for the tabs
        // (the comment listener reads itemList.get(1)). On later binds the existing rows are
        // pointed at the new object and both lists are refreshed. notifyDataSetChanged then
        // rebinds the holders.
        if (itemList.size() > 0) {
            for (ListItem item : itemList) {
                item.article = this.article;
            }
            if (commentListView != null) {
                commentListView.refresh();
            }
            if (goodsListView != null) {
                goodsListView.refresh();
            }
        } else {
            itemList.add(new ListItem(this.article, 0));
            itemList.add(new ListItem(this.article, 1));
        }
        adapter.notifyDataSetChanged();
        // The bottom like button shows the liked state: yellow text and the selected icon when
        // liked, gray text and the normal icon when not.
        if (article.isLiked()) {
            goodsCountView.setTextColor(getResources().getColor(R.color.public_color_yellow));
            goodsCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_article_info_goods_s, 0, 0, 0);
        } else {
            goodsCountView.setTextColor(getResources().getColor(R.color.public_color_gray_1));
            goodsCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_article_info_goods_n, 0, 0, 0);
        }
        // Counts above 999 are shown as "999+". For example, 999 shows "999" and 1000 shows
        // "999+". The comment line writes the same rule the other way round.
        goodsCountView.setText(article.getLikeCount() > 999 ? "999+" : getString(R.string.int2string, article.getLikeCount()));
        commentCountView.setText(article.getCommentCount() <= 999 ? getString(R.string.int2string, article.getCommentCount()) : "999+");
        // Tells other screens that hold this article about the new data.
        ArticleActionListener.notifyChanged(this, this.article);
    }

    private void loadShareBitmap() {
        // When the network is unavailable, nothing is fetched and the static bitmap is left as it
        // was. A failed fetch sets it to null.
        if (NetworkUtils.isAvailable(this)) {
            FutureTarget<Bitmap> target = Glide.with(this).asBitmap().load(shareInfo.getImageUrl()).submit();
            try {
                ShareHelper.shareBitmap = target.get();
            } catch (Exception e) {
                e.printStackTrace();
                ShareHelper.shareBitmap = null;
            }
        }
    }

    /**
     * Moves the globally current player into rootLayout at the position of the layout's own
     * player, then points videoPlayer at it so later sizing and playback act on the instance that
     * is actually playing. Nothing happens when the current player is not an EwJzvdStdNew.
     */
    public void attachVideo(int location) {
        if (Jzvd.CURRENT_JZVD instanceof EwJzvdStdNew) {
            EwJzvdStdNew player = ((EwJzvdStdNew) Jzvd.CURRENT_JZVD);
            player.gotoDetail(rootLayout, rootLayout.indexOfChild(videoPlayer), location);
            videoPlayer = ((EwJzvdStdNew) Jzvd.CURRENT_JZVD);
            videoPlayer.setLocation(0);
        }
    }

    /**
     * getLocalVisibleRect returns false when the player is fully clipped, so the player must be
     * both VISIBLE and at least partly on screen.
     */
    public boolean isVideoVisible() {
        Rect display = new Rect();
        return videoPlayer.getVisibility() == View.VISIBLE
                && videoPlayer.getLocalVisibleRect(display);
    }

    /**
     * Starts the video when it is visible and its state is not 7, and returns true only when it
     * started. TopViewHolder.bind stores the result in autoPlayed so autoplay is tried only until
     * it succeeds once.
     */
    public boolean playVideoIfVisible() {
        if (isVideoVisible() && videoPlayer.state != 7) {
            videoPlayer.startVideo();
            return true;
        }
        return false;
    }

    /**
     * Also handed to ArticleReplyListActivity in onReplyClick, so comments posted there update
     * this page in the same way.
     */
    private ArticleCommentDialog.CommentListener commentListener = new ArticleCommentDialog.CommentListener() {

        @Override
        public void onCommentPublished(long articleId, ArticleComment comment) {
            // Appends the new comment to the article's list when that list is loaded, adds 1 to
            // the count and updates the bottom counter. Rebinding itemList.get(1) then refreshes
            // the tab title from the new count.
            if (EssayInfoActivity.this.article != null) {
                List<ArticleComment> comments = EssayInfoActivity.this.article.getComments();
                if (comments != null) {
                    comments.add(comment);
                }
                EssayInfoActivity.this.article.setCommentCount(EssayInfoActivity.this.article.getCommentCount() + 1);
                commentCountView.setText(article.getCommentCount() <= 999 ? getString(R.string.int2string, article.getCommentCount()) : "999+");
                ArticleActionListener.notifyChanged(EssayInfoActivity.this, article);
            }
            if (adapter != null && adapter.childHolder != null) {
                adapter.childHolder.bind(itemList.get(1));
            }
            if (commentListView != null) {
                commentListView.onCommentPublished(articleId, comment);
            }
        }

        @Override
        public void onReplyPublished(long articleId, int commentId, int type, String content) {
            if (commentListView != null) {
                commentListView.onReplyPublished(articleId, commentId, type, content);
            }
        }
    };

    /**
     * Passed to ArticleReplyListActivity so comment and reply edits made there are applied to this
     * page's comment list.
     */
    private ReplyItemListener replyListener = new ReplyItemListener() {

        @Override
        public void onCommentChanged(ArticleComment comment) {
            if (commentListView != null) {
                commentListView.onCommentChanged(comment);
            }
        }

        @Override
        public void onReplyChanged(ArticleReply reply) {
            if (commentListView != null) {
                commentListView.onReplyChanged(reply);
            }
        }
    };

    private void showCommentDialog() {
        // The checks run in this order: screen closing, article state 2, login, phone binding,
        // then certification. Each check that shows its own dialog returns true and stops the flow
        // here.
        if (isDestroyedOrFinishing()) {
            return;
        }
        if (article.getState() == 2) {
            GameBoxApplication.showToast("审核中，暂未开放该功能");
            return;
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            // Short-circuit evaluation means certification is not checked while the binding dialog
            // is up. If the user skips binding, the dialog's left button runs the certification
            // check itself.
            if (checkBindPhone(account, 1, null) || checkCertification(account, 1, null)) {
                return;
            }
            // The dialog is created once and reused. Hint and initial text are set on every call
            // because replyToComment sets them differently.
            if (commentDialog == null) {
                commentDialog = new ArticleCommentDialog(this, commentListener);
            }
            commentDialog.setHint("");
            commentDialog.setInitialText(getString(R.string.string_comment));
            commentDialog.showForComment(article.getId(), sessionToken);
        }
    }

    private void replyToComment(ArticleComment comment) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        // Without the list view there is nowhere to show the reply, so the request is dropped.
        if (commentListView == null) {
            return;
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            // The reply dialog opens only when neither blocking dialog was shown. The hint quotes
            // the target as "@nickname content".
            if (!checkBindPhone(account, 2, comment) && !checkCertification(account, 2, comment)) {
                if (commentDialog == null) {
                    commentDialog = new ArticleCommentDialog(this, commentListener);
                }
                commentDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                commentDialog.setInitialText(getString(R.string.string_reply));
                commentDialog.showForReply(article.getId(), comment.getId(), 0, sessionToken);
            }
            // Runs for any logged-in user, so any open report popups in the list close whether or
            // not the dialog opened.
            commentListView.adapter.hideReportPopups(commentListView);
        }
    }


    //type:1:回复动态 2：回复评论
    private boolean checkBindPhone(UserAccount account, int type, ArticleComment comment) {
        // Applies only to accounts without a bound phone whose bind mode is 1 or 2. A dialog that
        // is already showing counts as blocking, and no second dialog is created.
        if (account != null && !account.isPhoneBound() &&
                (account.getBindPhoneMode() == 1 || account.getBindPhoneMode() == 2)) {
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                return true;
            }
            // Mode 1 gives a skip button that continues to the comment flow. Mode 2 gives a cancel
            // button that only closes the dialog. The value is captured in a local so the inner
            // listener can read it.
            int certState = account.getBindPhoneMode();
            String dialogLeftText = certState == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
            bindPhoneDialog = new UniversalTwoHorBtnDialog(this, getString(R.string.tips_title), getString(R.string.bindphone_content),
                    getString(R.string.bindphone_ok), dialogLeftText, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                @Override
                public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    // Opens phone binding for result 11002. The dialog stays open until
                    // onActivityResult sees RESULT_OK.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            Intent intent = new Intent(EssayInfoActivity.this, BindingPhoneActivity.class);
                            intent.putExtra("jumpFlag", true);
                            startActivityForResult(intent, 11002);
                        }
                    }
                }

                @Override
                public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    if (bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                        bindPhoneDialog = null;
                    }
                    // In skip mode (1), the certification check still runs before the comment or
                    // reply dialog opens. Type 1 opens a comment on the article and type 2 a reply
                    // to `comment`.
                    if (certState == 1) {
                        if (checkCertification(account, type, comment)) {
                            return;
                        }

                        if (type == 1) {
                            if (commentDialog == null) {
                                commentDialog = new ArticleCommentDialog(EssayInfoActivity.this, commentListener);
                            }
                            commentDialog.setHint("");
                            commentDialog.setInitialText(getString(R.string.string_comment));
                            commentDialog.showForComment(article.getId(), sessionToken);
                        } else if (type == 2) {
                            if (commentDialog == null) {
                                commentDialog = new ArticleCommentDialog(EssayInfoActivity.this, commentListener);
                            }
                            commentDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                            commentDialog.setInitialText(getString(R.string.string_reply));
                            commentDialog.showForReply(article.getId(), comment.getId(), 0, sessionToken);
                        }
                    }
                }
            });
            bindPhoneDialog.show();
            // Set after show, so back and outside taps cannot close the dialog. Only its buttons
            // can.
            bindPhoneDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    //type:1:回复动态 2：回复评论
    private boolean checkCertification(UserAccount account, int type, ArticleComment comment) {
        // Applies when certification state is 0 and mode is 1 or 2. As with phone binding, mode 1
        // allows skipping and mode 2 only cancels, and a dialog already showing counts as
        // blocking.
        if (account != null && account.getCertificationState() == 0 &&
                (account.getCertificationMode() == 1 || account.getCertificationMode() == 2)) {
            if (commentCertDialog != null && commentCertDialog.isShowing()) {
                return true;
            }
            int certState = account.getCertificationMode();
            String dialogLeftText = certState == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel);
            commentCertDialog = new UniversalTwoHorBtnDialog(EssayInfoActivity.this, getString(R.string.tips_title), getString(R.string.certification_content_comment),
                    getString(R.string.certification_ok_comment), dialogLeftText, new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                @Override
                public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            // Opens the private-info screen with the certification flag for result
                            // 11001. onActivityResult closes this dialog on success.
                            Intent intent = new Intent(EssayInfoActivity.this, UserInfoSetPrivateActivity.class);
                            intent.putExtra("ceritification_valid", true);
                            startActivityForResult(intent, 11001);
                        }
                    }
                }

                @Override
                public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                    if (commentCertDialog.isShowing()) {
                        commentCertDialog.dismiss();
                        commentCertDialog = null;
                    }
                    // Skipping certification in mode 1 goes straight to the comment or reply
                    // dialog, because phone binding has already been dealt with.
                    if (certState == 1) {
                        if (type == 1) {
                            if (commentDialog == null) {
                                commentDialog = new ArticleCommentDialog(EssayInfoActivity.this, commentListener);
                            }
                            commentDialog.setHint("");
                            commentDialog.setInitialText(getString(R.string.string_comment));
                            commentDialog.showForComment(article.getId(), sessionToken);
                        } else if (type == 2) {
                            if (commentDialog == null) {
                                commentDialog = new ArticleCommentDialog(EssayInfoActivity.this, commentListener);
                            }
                            commentDialog.setHint("@" + comment.getNickname() + " " + comment.getContent());
                            commentDialog.setInitialText(getString(R.string.string_reply));
                            commentDialog.showForReply(article.getId(), comment.getId(), 0, sessionToken);
                        }
                    }
                }
            });
            commentCertDialog.show();
            commentCertDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    private void loadArticle(long articleId) {
        // Sends the region code and article id. The same request serves the first load,
        // pull-to-refresh and the reload after an account change.
        Map<String, String> argument = new HashMap<>();
        argument.put("regioncode", regionCode);
        argument.put("articleid", Long.toString(articleId));
        HttpClient.request(this, ApiUrls.ARTICLE_INFO, argument, new ResponseCallback() {

            @Override
            public void onSuccess(Object result, String response) {
                // Both callbacks first clear loadingArticle and call finishLoading, so the
                // spinners stop whatever the outcome.
                onRequestDone();
                sessionToken = response;
                // A result that is not a JSONObject leaves the current article on screen
                // unchanged. A JSONObject is parsed into a new Article and bound, which replaces
                // the field.
                if (result instanceof JSONObject) {
                    Article article = new Article((JSONObject) result);
                    EssayInfoActivity.this.bindArticle(article);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                onRequestDone();
                LogUtil.e("EssayInfoActivity", errorMessage);
                // A toast appears only when responseError is set. Other failures are only logged.
                if (responseError) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }

            private void onRequestDone() {
                loadingArticle = false;
                finishLoading();
            }
        });
    }

    /**
     * cancel 1 removes the user's like and 0 adds one. The local comment changes only after the
     * server succeeds.
     */
    private void setCommentLike(int commentId, long articleId, int cancel) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("articleid", Long.toString(articleId));
        arguments.put("comid", Integer.toString(commentId));
        arguments.put("cancel", Integer.toString(cancel));
        arguments.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.COMMENT_LIKE, arguments, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String response) {
                if (commentListView == null || commentListView.comments == null) {
                    return;
                }
                // Finds the comment by id, changes it in place, and redraws index i. For example,
                // a liked comment with 5 likes and cancel 1 becomes unliked with 4. With cancel 0
                // it becomes liked with 6, and the like is also reported through ArticleActions.
                for (int i = 0; i < commentListView.comments.size(); i ++) {
                    ArticleComment comment = commentListView.comments.get(i);
                    if (comment.getId() == commentId) {
                        if (cancel == 1 && comment.isLiked()) {
                            comment.setLikeCount(comment.getLikeCount() - 1);
                            comment.setLiked(false);
                        } else {
                            comment.setLikeCount(comment.getLikeCount() + 1);
                            comment.setLiked(true);
                            ArticleActions.onCommentLiked(EssayInfoActivity.this, article.getId(), commentId, sessionToken);
                        }
                        if (commentListView.adapter != null) {
                            commentListView.adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                LogUtil.e("EssayInfoActivity", errorMessage);
                if (responseError && !TextUtils.isEmpty(errorMessage)) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * A fire-and-forget browse report with no callback. otype 1 comes from the recommendation
     * block being visible, and 2 from a click on a recommendation.
     */
    private void reportClick(long articleId, int listPos) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("articleid", Long.toString(articleId));
        arguments.put("otype", Integer.toString(listPos));
        arguments.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.ARTICLE_BROWSE, arguments, (ResponseCallback) null);
    }

    @Override
    public void onRefresh() {
        if (this.article != null) {
            reloadArticle(article.getId());
        }
    }

    private void reloadArticle(long articleId) {
        // Marks the load as in flight before sending it. The callback clears the flag and then
        // stops the spinners.
        loadingArticle = true;
        loadArticle(articleId);
    }

    private void finishLoading() {
        // While a reload is in flight the indicators stay on. The load callback clears the flag
        // before calling this, so this call then hides them.
        if (!loadingArticle) {
            refreshLayout.setRefreshing(false);
            hideLoading();
        }
    }

    private void reportTopicMessage(int messageId, int topicId, int type, String title) {
        // Reports a click on the article's message block. The position is fixed at 8 and no
        // callback is used.
        Map<String, String> arguments = new HashMap<>();
        arguments.put("msgid", Integer.toString(messageId));
        arguments.put("topicid", Integer.toString(topicId));
        arguments.put("typeid", Integer.toString(type));
        arguments.put("position", Integer.toString(8));
        arguments.put("title", title);
        arguments.put("regioncode", regionCode);
        HttpClient.request(this, ApiUrls.TOPIC_MESSAGE_CLICK, arguments, (ResponseCallback) null);
    }

    /**
     * @param type:1:取消点赞 0：点赞
     */
    private void toggleGoods(long articleId, final int type) {
        // Checks in order: a request already in flight, article state 2, then login. Only after
        // all three is the flag set and the request sent.
        if (goodsInProgress) {
            return;
        }
        if (article.getState() == 2) {
            GameBoxApplication.showToast("审核中，暂未开放该功能");
            return;
        }
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
            return;
        }
        goodsInProgress = true;
        Map<String, String> arguments = new HashMap<>();
        arguments.put("articleid", Long.toString(articleId));
        arguments.put("cancel", Integer.toString(type));
        arguments.put("regioncode", sessionToken);
        HttpClient.request(this, ApiUrls.ARTICLE_LIKE, arguments, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, String response) {
                goodsInProgress = false;
                // With type 1 on a liked article, the like is removed and the count goes down. Any
                // other success sets liked, adds 1 and reports the like. For example, 1000 likes
                // minus one shows "999" instead of "999+".
                if (type == 1 && article.isLiked()) {
                    article.setLiked(false);
                    article.setLikeCount(article.getLikeCount() - 1);
                    goodsCountView.setTextColor(getResources().getColor(R.color.public_color_gray_1));
                    goodsCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_article_info_goods_n, 0, 0, 0);
                } else {
                    article.setLiked(true);
                    article.setLikeCount(article.getLikeCount() + 1);
                    goodsCountView.setTextColor(getResources().getColor(R.color.public_color_yellow));
                    goodsCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_article_info_goods_s, 0, 0, 0);
                    ArticleActions.onLiked(EssayInfoActivity.this, article, sessionToken);
                }
                goodsCountView.setText(article.getLikeCount() > 999 ? "999+" : getString(R.string.int2string, article.getLikeCount()));
                // The tab shows the count while it is above 0, for example a count of 3 goes into
                // the article_tab_goods format, and the plain label at 0.
                if (adapter != null && adapter.childHolder != null) {
                    if (article.getLikeCount() > 0) {
                        adapter.childHolder.goodsTab.setText(getString(R.string.article_tab_goods, article.getLikeCount()));
                    } else {
                        adapter.childHolder.goodsTab.setText(getString(R.string.string_goods));
                    }
                }
                if (goodsListView != null) {
                    goodsListView.refresh();
                }
                ArticleActionListener.notifyChanged(EssayInfoActivity.this, article);
            }

            @Override
            public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                goodsInProgress = false;
                if (responseError) {
                    GameBoxApplication.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Keeps the last top and child holders it created, so the activity can reach them from the
     * scroll listener, the follow callbacks and the comment listener. Both references are null
     * until the rows are first created.
     */
    class ParentAdapter extends NestedParentBaseAdapter<ListItem> {

        TopViewHolder topHolder;
        ChildTabViewHolder childHolder;
        private EssayInfoActivity activity;
        private long articleId;
        private String regionCode;

        ParentAdapter(List<ListItem> list, EssayInfoActivity activity, long articleId, String regionCode) {
            super(list);
            this.activity = activity;
            this.articleId = articleId;
            this.regionCode = regionCode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int type) {
            topHolder = new TopViewHolder(activity, parent, regionCode);
            return topHolder;
        }

        @Override
        public NestedBaseChildViewHolder onCreateChildViewHolder(ViewGroup parent, int type) {
            childHolder = new ChildTabViewHolder(activity, parent, articleId, regionCode);
            return childHolder;
        }
    }

    /**
     * A row: its type picks the holder, and `article` is the shared object that bindArticle
     * repoints on each load.
     */
    static class ListItem implements NestedParentBaseAdapter.Item {

        Article article;
        int type;

        ListItem(Article article, int type) {
            this.article = article;
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * Binds the article header: author or topic, game circle, text, the video or image grid,
     * message, link card and video recommendations. It also sets the floating player's height from
     * the video shape.
     */
    class TopViewHolder extends NestedBaseTopViewHolder<ListItem> implements View.OnClickListener {

        /**
         * "#.#" keeps at most one decimal place. Follow counts of 10000 and above are divided by
         * 10000: 12345 gives "1.2" and 10000 gives "1".
         */
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        WeakReference<EssayInfoActivity> activityRef;
        String regionCode;
        /**
         * Stays null until the first bindAuthor on a video article. Creating the list before
         * sending the request means later rebinds do not send another request.
         */
        private List<Article> recommendList = null;

        /**
         * Created on first need. With no core threads, no size limit and a SynchronousQueue, each
         * duration task starts on its own thread right away, and idle threads end after 0 seconds.
         */
        private ExecutorService executor;
        private boolean autoPlayed;

        EssayTopViewBinding topViews;

        TopViewHolder(EssayInfoActivity activity, ViewGroup parent, String regionCode) {
            super(parent, R.layout.view_essay_info_top);

            topViews = EssayTopViewBinding.bind(itemView);
            activityRef = new WeakReference<>(activity);
            this.regionCode = regionCode;

            // Attaching happens before the size check below, so videoPlayer already refers to the
            // playing instance when its size is read.
            if (startVideo) {
                attachVideo(activityRef.get().articleLocation);
            }

            topViews.getRoot().setOnClickListener(this);
            topViews.authorIcon.setOnClickListener(this);
            topViews.authorName.setOnClickListener(this);
            topViews.vipLevel.setOnClickListener(this);
            topViews.followButton.setOnClickListener(this);
            topViews.gameCircleLayout.setOnClickListener(this);
            topViews.gameCircleFollowButton.setOnClickListener(this);
            topViews.messageLayout.setOnClickListener(this);
            topViews.linkLayoutStyle1.setOnClickListener(this);
            topViews.linkLayoutStyle2.setOnClickListener(this);
            topViews.linkLayoutStyle3.setOnClickListener(this);
            for (RelativeLayout layout : topViews.recommendItems) {
                layout.setOnClickListener(itemClickListener);
            }

            // When the attached player already knows its video size, the player and the header
            // container are sized at once: width at least height uses the landscape height,
            // otherwise the portrait height. For example, 1920×1080 gets 600 and 720×1280 gets
            // 1440.
            if (videoPlayer == Jzvd.CURRENT_JZVD &&
                    videoPlayer.textureView.currentVideoWidth > 0 &&
                    videoPlayer.textureView.currentVideoHeight > 0) {
                if (videoPlayer.textureView.currentVideoWidth >= videoPlayer.textureView.currentVideoHeight) {
                    videoPlayer.getLayoutParams().height = videoHeight;
                    topViews.videoLayout.getLayoutParams().height = videoHeight;
                } else {
                    videoPlayer.getLayoutParams().height = portraitVideoHeight;
                    topViews.videoLayout.getLayoutParams().height = portraitVideoHeight;
                }
                videoPlayer.requestLayout();
                topViews.videoLayout.requestLayout();
                videoSized = true;
            } else {
                // When the size is not known yet, a single shared listener waits for it. An
                // existing listener is reused rather than replaced.
                if (videoCallback == null) {
                    videoCallback = new EwJzvdStdNew.VideoSizeListener() {
                        @Override
                        public void onSizeChanged(int width, int height) {
                            // The listener removes itself and clears the field after its first
                            // call, whether or not a ratio was applied, so onDestroy has nothing
                            // left to remove.
                            float ratio = (float) width / height;
                            if (ratio != 0) {
                                try {
                                    applyVideoRatio(ratio);
                                } catch (Throwable e) {
                                    // ignore
                                }
                            }
                            videoPlayer.removeVideoSizeListener(videoCallback);
                            videoCallback = null;
                        }
                    };
                }
                videoPlayer.addVideoSizeListener(videoCallback);
            }
        }

        private View.OnClickListener itemClickListener = this::onItemClick;

        /**
         * Recommendation cards carry their Article in the item_tag tag. Only type 0 articles with
         * a positive id are opened, and each open sends a browse report of type 2 for the current
         * article.
         */
        private void onItemClick(View view) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            Object tag = view.getTag(R.id.item_tag);
            if (tag instanceof Article) {
                Article article = (Article) tag;
                if (article.getType() == 0 && article.getId() > 0) {
                    startByArticle(activityRef.get(), article, regionCode, OperateType.OperateNormal);
                    reportClick(EssayInfoActivity.this.article.getId(), 2);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            // Tags are set in bind, so clicks before the first bind do nothing.
            Object tag = v.getTag(R.id.item_tag);
            if (tag instanceof Article) {
                Article article = (Article) tag;
                if (v.getId() == R.id.item_author_icon || v.getId() == R.id.item_author_name) {
                    // A topic article's author block opens the game circle page; otherwise the
                    // author's home page opens.
                    if (article.getTopicId() > 0) {
                        GameCircleInfoActivity.start2(activityRef.get(), article.getGameCircle(), regionCode);
                    } else {
                        UserHomepageActivity.launch(activityRef.get(), article.getAuthorId(), regionCode);
                    }
                } else if (v.getId() == R.id.item_follow_btn) {
                    UserAccount account = GameBoxApplication.getUserAccount();
                    // A logged-out follow tap reopens this article in follow mode, whose onCreate
                    // sends the user to login. This happens only for type 0 articles.
                    if (UserSession.isLoggedOut(activityRef.get()) || account == null) {
                        if (article.getType() == 0) {
                            startByArticle(activityRef.get(), article, regionCode, OperateType.OperateFollow);
                        }
                    } else if (article.getTopicId() <= 0) {
                        // Following yourself is ignored. Membership in followedUserIds decides the
                        // flag: -1 unfollows and 1 follows.
                        if (account.getUserId() != article.getAuthorId()) {
                            boolean followed = false;
                            if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                                for (Integer f : FollowManager.followedUserIds) {
                                    if (f == article.getAuthorId()) {
                                        followed = true;
                                    }
                                }
                            }
                            if (followed) {
                                followUser(article.getAuthorId(), -1);
                            } else {
                                followUser(article.getAuthorId(), 1);
                            }
                        }
                    } else {
                        toggleFollowRecommend(article.getGameId());
                    }
                } else if (v.getId() == R.id.item_vip_level) {
                    VipCenterActivity.start(activityRef.get(), regionCode);
                } else if (v.getId() == R.id.item_game_circle_follow_btn) {
                    UserAccount account = GameBoxApplication.getUserAccount();
                    if (UserSession.isLoggedOut(activityRef.get()) || account == null) {
                        if (article.getType() == 0) {
                            startByArticle(activityRef.get(), article, regionCode, OperateType.OperateFollow);
                        }
                    } else {
                        // The id to follow is the article's game id for topic articles. Otherwise
                        // it is the circle's game id when positive, and the article's game id when
                        // not. For example, a circle game id of 0 with an article game id of 42
                        // gives 42.
                        int userId = 0;
                        if (article.getTopicId() > 0) {
                            userId = article.getGameId();
                        } else {
                            int gamecircleId = article.getGameId();
                            GameCircle gameCircle = article.getGameCircle();
                            if (gameCircle != null && gameCircle.getGameId() > 0) {
                                userId = gameCircle.getGameId();
                            } else {
                                userId = gamecircleId;
                            }
                        }
                        toggleFollowRecommend(userId);
                    }
                } else if (v.getId() == R.id.item_game_circle_layout) {
                    GameCircleInfoActivity.start2(activityRef.get(), article.getGameCircle(), regionCode);
                } else if (v.getId() == R.id.item_comment_btn) {
                    startByArticle(activityRef.get(), article, regionCode, OperateType.OperateCheckCommentary);
                } else if (v.getId() == R.id.item_message_layout) {
                    // The click is reported before navigating. Nothing happens without a message
                    // or link info.
                    ArticleMessage message = article.getMessage();
                    if (message != null) {
                        DynamicLinkInfo.AttachmentInfo info = message.getLinkInfo();
                        if (info != null) {
                            reportTopicMessage(message.getId(), article.getTopicId(), message.getTypeId(), message.getTitle());
                            Navigator.open(activityRef.get(), null, null, info.getType(), info.getValue(), regionCode);
                        }
                    }
                } else if (v.getId() == R.id.item_essay_link_layout_style_1 ||
                        v.getId() == R.id.item_essay_link_layout_style_2 ||
                        v.getId() == R.id.item_essay_link_layout_style_3) {
                    // Only the first link is used, whichever of the three card styles was clicked.
                    if (article.getLinks() != null && !article.getLinks().isEmpty()) {
                        Article.ArticleLink articleLink = article.getLinks().get(0);
                        if (articleLink != null) {
                            DynamicLinkInfo.AttachmentInfo info = articleLink.getLinkInfo();
                            Navigator.open(activityRef.get(), null, null, info.getType(), info.getValue(), regionCode);
                        }
                    }
                }
            }
        }

        public View getVideoContainer() {
            return topViews.videoLayout;
        }

        /**
         * Gets the ratio from the loaded poster, as a bitmap or a GIF, but only while the player
         * is unsized. Returning false lets Glide still put the image into the view.
         */
        private RequestListener<Drawable> posterListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (!videoSized) {
                    float ratio = 0;
                    if (resource instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                    }
                    if (resource instanceof GifDrawable) {
                        GifDrawable drawable = (GifDrawable) resource;
                        ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    }
                    if (ratio != 0) {
                        applyVideoRatio(ratio);
                    }
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        };

        /**
         * A ratio of at least 1 (landscape or square) uses the landscape height, anything below
         * uses the portrait height. For example, 1.78 gives 600 and 0.5625 gives 1440. After the
         * first call the size is fixed.
         */
        private void applyVideoRatio(float ratio) {
            if (!videoSized) {
                if (ratio >= 1) {
                    videoPlayer.getLayoutParams().height = videoHeight;
                    topViews.videoLayout.getLayoutParams().height = videoHeight;
                } else {
                    videoPlayer.getLayoutParams().height = portraitVideoHeight;
                    topViews.videoLayout.getLayoutParams().height = portraitVideoHeight;
                }
                videoPlayer.requestLayout();
                topViews.videoLayout.requestLayout();
                videoSized = true;
            }
        }

        /**
         * Called from bind, the topic receiver, the lifecycle listener and the follow callbacks.
         * It refreshes the circle block, the follow buttons, the author name and icon, the VIP
         * badge and the recommendations.
         */
        private void bindAuthor(Article article) {
            FollowedUser followedUser = null;
            int gameCircleUserId = 0;
            int gameCircleId = 0;

            GameCircle circle = article.getGameCircle();
            // The circle block is shown only for a circle with a non-zero id. Otherwise it is
            // hidden.
            if (circle != null && circle.getId() != 0) {
                if (!TextUtils.isEmpty(circle.getIconUrl())) {
                    if (NetworkUtils.isAvailable(itemView.getContext())) {
                        Glide.with(itemView.getContext()).asBitmap()
                                .load(circle.getIconUrl())
                                .into(topViews.gameCircleIcon);
                    }
                } else {
                    topViews.gameCircleIcon.setImageResource(R.drawable.bg_image_on_loading);
                }
                topViews.gameCircleName.setText(circle.getName());
                String followNum;
                // Counts under 10000 are shown in full. For example, 9999 stays as it is and 25000
                // becomes "2.5" with the W suffix.
                if (circle.getFollowCount() < 10000) {
                    followNum = circle.getFollowCount() + "人关注";
                } else {
                    followNum = decimalFormat.format(circle.getFollowCount() / 10000f) + "W人关注";
                }
                topViews.gameCircleFollowCount.setText(followNum);
                gameCircleId = circle.getTopicId();
                boolean followed = false;
                // When the circle has no topic id, followed topics are matched by app id against
                // the circle's game id. Otherwise they are matched by topic id. The first match is
                // kept for the canUnfollow check below.
                if (gameCircleId == 0) {
                    for (FollowedUser u : FollowManager.followedTopics) {
                        if (u.getAppId() == circle.getGameId()) {
                            followed = true;
                            followedUser = u;
                            break;
                        }
                    }
                } else {
                    for (FollowedUser u : FollowManager.followedTopics) {
                        if (u.getId() == gameCircleId) {
                            followed = true;
                            followedUser = u;
                            break;
                        }
                    }
                }
                if (!followed) {
                    topViews.gameCircleFollowButton.setText(R.string.string_attention);
                    topViews.gameCircleFollowButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    topViews.gameCircleFollowButton.setText(R.string.string_has_attention);
                    topViews.gameCircleFollowButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                }
                gameCircleUserId = circle.getGameId();
                topViews.gameCircleLayout.setVisibility(View.VISIBLE);
            } else {
                topViews.gameCircleLayout.setVisibility(View.GONE);
            }
            // Both follow buttons are shown only when the circle has an id and the followed entry,
            // if any, allows unfollowing. For non-topic articles the author follow button is
            // decided again further down.
            if (gameCircleUserId != 0 || gameCircleId != 0) {
                if (followedUser == null || followedUser.canUnfollow()) {
                    topViews.followButton.setVisibility(View.VISIBLE);
                    topViews.gameCircleFollowButton.setVisibility(View.VISIBLE);
                } else {
                    topViews.followButton.setVisibility(View.GONE);
                    topViews.gameCircleFollowButton.setVisibility(View.GONE);
                }
            } else {
                topViews.followButton.setVisibility(View.GONE);
                topViews.gameCircleFollowButton.setVisibility(View.GONE);
            }

            UserAccount account = GameBoxApplication.getUserAccount();
            // Topic articles have no VIP badge and use a bold name. Their follow button reflects
            // whether the topic id is in followedTopics.
            if (article.getTopicId() > 0) {
                topViews.vipLevel.setVisibility(View.GONE);
                boolean followed = false;
                if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                    for (FollowedUser u : FollowManager.followedTopics) {
                        if (u.getId() == article.getTopicId()) {
                            followed = true;
                            break;
                        }
                    }
                }
                if (!followed) {
                    topViews.followButton.setText(R.string.string_follow);
                    topViews.followButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    topViews.followButton.setText(R.string.string_has_attention);
                    topViews.followButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                }
                topViews.authorName.getPaint().setFakeBoldText(true);
                topViews.authorName.setText(article.getAuthorName() == null ? "" : article.getAuthorName());
                if (!TextUtils.isEmpty(article.getAuthorIcon())) {
                    if (NetworkUtils.isAvailable(itemView.getContext())) {
                        Glide.with(itemView.getContext()).asBitmap()
                                .load(article.getAuthorIcon())
                                .into(topViews.authorIcon);
                    }
                } else {
                    topViews.authorIcon.setImageResource(R.drawable.bg_icon_on_loading);
                }
            } else {
                // For user articles, followedUserIds decides the button text. The button is hidden
                // only on your own article and shown otherwise, which overrides the circle-based
                // visibility above.
                boolean followed = false;
                if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                    for (Integer f : FollowManager.followedUserIds) {
                        if (f == article.getAuthorId()) {
                            followed = true;
                            break;
                        }
                    }
                }
                if (followed) {
                    topViews.followButton.setText(R.string.string_has_attention);
                    topViews.followButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                } else {
                    topViews.followButton.setText(R.string.string_follow);
                    topViews.followButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                }
                if (account != null && account.getUserId() == article.getAuthorId()) {
                    topViews.followButton.setVisibility(View.GONE);
                } else {
                    topViews.followButton.setVisibility(View.VISIBLE);
                }
                topViews.authorName.getPaint().setFakeBoldText(false);
                if (!TextUtils.isEmpty(article.getAuthorName())) {
                    topViews.authorName.setText(article.getAuthorName());
                } else {
                    topViews.authorName.setText(R.string.string_nickname_not_set);
                }
                // The badge background goes by level threshold: 13 and up, 9 and up, 5 and up, 1
                // and up, else level 0. For example, level 10 gets the level-9 background. A null
                // level hides the badge.
                if (article.getVipLevel() != null) {
                    topViews.vipLevel.setVisibility(View.VISIBLE);
                    topViews.vipLevel.setText("V" + article.getVipLevel());
                    if (article.getVipLevel().intValue() >= 13) {
                        topViews.vipLevel.setBackgroundResource(R.drawable.bg_vip_level_13);
                    } else if (article.getVipLevel().intValue() >= 9) {
                        topViews.vipLevel.setBackgroundResource(R.drawable.bg_vip_level_9);
                    } else if (article.getVipLevel().intValue() >= 5) {
                        topViews.vipLevel.setBackgroundResource(R.drawable.bg_vip_level_5);
                    } else if (article.getVipLevel().intValue() >= 1) {
                        topViews.vipLevel.setBackgroundResource(R.drawable.bg_vip_level_1);
                    } else {
                        topViews.vipLevel.setBackgroundResource(R.drawable.bg_vip_level_0);
                    }
                } else {
                    topViews.vipLevel.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(article.getAuthorIcon())) {
                    if (NetworkUtils.isAvailable(itemView.getContext())) {
                        Glide.with(itemView.getContext()).asBitmap().load(article.getAuthorIcon())
                                .placeholder(R.drawable.ic_mine_head_default)
                                .error(R.drawable.ic_mine_head_default)
                                .fallback(R.drawable.ic_mine_head_default)
                                .apply(RequestOptions.circleCropTransform())
                                .into(topViews.authorIcon);
                    }
                } else {
                    topViews.authorIcon.setImageResource(R.drawable.ic_mine_head_default);
                }
            }
            // A first link hides the circle block, overriding the visibility set above.
            if (article.getLinks() != null && article.getLinks().size() > 0 && article.getLinks().get(0) != null) {
                topViews.gameCircleLayout.setVisibility(View.GONE);
            }
            // Recommendations are fetched only for video articles, and at most once per holder.
            // For other articles the block is hidden.
            if (article.hasVideo()) {
                if (recommendList == null) {
                    recommendList = new ArrayList<>();
                    loadRecommend(article.getId(), circle != null ? circle.getId() : 0, 3);
                }
            } else {
                topViews.recommendLayout.setVisibility(View.GONE);
            }
        }

        private void addRecommend(GameListResponse.ArticleListResponse response) {
            if (activityRef.get() == null) {
                return;
            }
            // New results are appended to recommendList. A missing or empty list hides the whole
            // block.
            if (response != null && response.getList() != null && response.getList().getList() != null) {
                recommendList.addAll(response.getList().getList());
                int size = recommendList.size();
                if (size > 0) {
                    topViews.recommendLayout.setVisibility(View.VISIBLE);
                    // Fills one card for each item up to the number of card slots, and hides
                    // unused slots. For example, 2 results with 3 slots hides the third card.
                    for (int i = 0; i < topViews.recommendItems.length; i++) {
                        if (i < size) {
                            Article article = recommendList.get(i);
                            topViews.recommendItems[i].setVisibility(View.VISIBLE);
                            topViews.recommendItems[i].setTag(R.id.item_tag, article);
                            topViews.recommendContents[i].setContent(article.getContent(), article.getFlags());
                            topViews.recommendAuthorNames[i].setText(article.getAuthorName() == null ? "" : article.getAuthorName());
                            GameCircle circle = article.getGameCircle();
                            if (circle != null && circle.getId() != 0) {
                                topViews.recommendCircleNames[i].setText("#" + circle.getName());
                                topViews.recommendCircleNames[i].setVisibility(View.VISIBLE);
                            } else {
                                topViews.recommendCircleNames[i].setVisibility(View.GONE);
                            }
                            List<Article.EssayImage> images = article.getImages();
                            if (images != null && images.size() > 0) {
                                Article.EssayImage firstImage = images.get(0);
                                if (!TextUtils.isEmpty(firstImage.getImageUrl())) {
                                    if (NetworkUtils.isAvailable(activityRef.get())) {
                                        Glide.with(activityRef.get()).load(firstImage.getImageUrl())
                                                .placeholder(R.drawable.bg_image_on_loading)
                                                .apply(NetworkUtils.getImageOptions())
                                                .into(topViews.recommendCovers[i]);
                                    }
                                } else if (!TextUtils.isEmpty(firstImage.getImageUrl())) {
                                    if (NetworkUtils.isAvailable(activityRef.get())) {
                                        Glide.with(activityRef.get()).load(firstImage.getImageUrl())
                                                .placeholder(R.drawable.bg_image_on_loading)
                                                .apply(NetworkUtils.getImageOptions())
                                                .into(topViews.recommendCovers[i]);
                                    }
                                }
                                if (!TextUtils.isEmpty(firstImage.getImageUrl())) {
                                    // An image duration of 0 means unknown, so the video at that
                                    // URL is probed on the executor. Any other value is formatted
                                    // directly.
                                    if (firstImage.getDuration() == 0) {
                                        if (executor == null) {
                                            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                                                    0L, TimeUnit.SECONDS,
                                                    new SynchronousQueue<Runnable>());
                                        }
                                        new VideoDurationTask(topViews.recommendDurations[i])
                                                .executeOnExecutor(executor, firstImage.getImageUrl());
                                    } else {
                                        String duration = JZUtils.stringForTime(firstImage.getDuration());
                                        topViews.recommendDurations[i].setText(duration);
                                    }
                                } else {
                                    topViews.recommendDurations[i].setText("");
                                }
                            }
                        } else {
                            topViews.recommendItems[i].setVisibility(View.GONE);
                        }
                    }
                } else {
                    topViews.recommendLayout.setVisibility(View.GONE);
                }
            } else {
                topViews.recommendLayout.setVisibility(View.GONE);
            }
            // After filling the block, the same visible-height rule as the scroll idle check is
            // applied, so a block that is already on screen is reported without waiting for a
            // scroll.
            if (adapter != null && adapter.topHolder != null && adapter.topHolder.topViews != null) {
                Rect visibleRect = new Rect();
                if (topViews.recommendLayout.getVisibility() == View.VISIBLE && topViews.recommendLayout.getLocalVisibleRect(visibleRect)) {
                    if (topbarOffset < topViews.recommendLayout.getHeight() - visibleRect.top) {
                        reportClick(EssayInfoActivity.this.article.getId(), 1);
                    }
                }
            }
        }

        /**
         * Asks for up to 5 articles related to this article and circle, using the refresh action
         * type. Circle id 0 is sent when there is no circle.
         */
        private void loadRecommend(long articleId, int gameCircleId, int otype) {
            Map<String, String> arguments = new HashMap<>();
            arguments.put("regioncode", regionCode);
            arguments.put("articleid", Long.toString(articleId));
            arguments.put("gamecircleid", Integer.toString(gameCircleId));
            arguments.put("type", Integer.toString(otype));
            arguments.put("actiontype", Integer.toString(LoadType.REFRESH.value));
            arguments.put("maxcount", "5");
            HttpClient.request(activityRef.get(), ApiUrls.ARTICLE_RECOMMEND, arguments, new ResponseCallback() {

                @Override
                public void onSuccess(Object result, String response) {
                    // The recommendation callbacks also clear loadingArticle and call
                    // finishLoading, so this request can also turn off the page's loading
                    // indicators.
                    onRequestDone();
                    if (result instanceof JSONObject) {
                        GameListResponse.ArticleListResponse articleListResponse = new GameListResponse.ArticleListResponse((JSONObject) result);
                        TopViewHolder.this.addRecommend(articleListResponse);
                    }
                }

                @Override
                public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                    onRequestDone();
                    LogUtil.e("EssayInfoActivity", errorMessage);
                    if (responseError) {
                        GameBoxApplication.showToast(errorMessage);
                    }
                }

                private void onRequestDone() {
                    loadingArticle = false;
                    finishLoading();
                }
            });
        }

        /**
         * Expands the folded text to full length and removes the tap handler, so later taps do
         * nothing.
         */
        private void onFoldClick(Article article, View v) {
            topViews.content.setMaxLines(Integer.MAX_VALUE);
            topViews.content.setContent(article.getContent(), article.getFlags());
            topViews.content.setOnClickListener(null);
        }

        @Override
        public void bind(ListItem item) {
            if (item == null || item.article == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }

            // Every clickable view carries the article in item_tag, because onClick reads the
            // article only from there.
            Article article = item.article;
            topViews.authorIcon.setTag(R.id.item_tag, article);
            topViews.authorName.setTag(R.id.item_tag, article);
            topViews.vipLevel.setTag(R.id.item_tag, article);
            topViews.followButton.setTag(R.id.item_tag, article);
            topViews.gameCircleLayout.setTag(R.id.item_tag, article);
            topViews.gameCircleFollowButton.setTag(R.id.item_tag, article);
            topViews.messageLayout.setTag(R.id.item_tag, article);
            topViews.linkLayoutStyle1.setTag(R.id.item_tag, article);
            topViews.linkLayoutStyle2.setTag(R.id.item_tag, article);
            topViews.linkLayoutStyle3.setTag(R.id.item_tag, article);

            // Made visible before bindAuthor, which may hide it again.
            topViews.followButton.setVisibility(View.VISIBLE);
            bindAuthor(article);
            // TimeUtil formats the date. When the date is in the future or does not parse, the raw
            // date string is shown instead.
            if (article.getDate() != null) {
                try {
                    topViews.publishTime.setText(TimeUtil.formatTime(article.getDate(), "yyyy-MM-dd HH:mm:ss"));
                } catch (TimeBiggerThanNowException | ParseException e) {
                    topViews.publishTime.setText(article.getDate());
                }
            } else {
                topViews.publishTime.setText("");
            }

            // The text view is hidden only when there is neither text nor flags to render.
            if (TextUtils.isEmpty(article.getContent()) && article.getFlags() == 0) {
                topViews.content.setVisibility(View.GONE);
            } else {
                topViews.content.setVisibility(View.VISIBLE);
                topViews.content.setContent(article.getContent(), article.getFlags());
            }

            // For video articles the top bar stays transparent over the player and the image grid
            // is hidden. The first image entry supplies the video URL and the poster URL, so a
            // video article is expected to have at least one image.
            if (article.hasVideo()) {
                ViewAlphaUtil.setAlpha(bgTopbarLayout, 0);
                ViewAlphaUtil.setAlpha(topbarLineLayout, 0);
                ViewAlphaUtil.setAlpha(topbarTitle, 0);
                topViews.videoLayout.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.VISIBLE);
                topViews.imageGrid.setVisibility(View.GONE);

                Article.EssayImage image = article.getImages().get(0);
                videoPlayer.setArticleData(activityRef.get(), article, regionCode);
                // setUp is skipped when this is the player already playing, so a video handed over
                // by attachVideo keeps playing.
                if (videoPlayer != Jzvd.CURRENT_JZVD) {
                    videoPlayer.setUp(image.getImageUrl(), image.getTitle() != null ? image.getTitle() : "", 0);
                }
                videoPlayer.setReportParameters(activityRef.get(), 0, 7);
                if (!TextUtils.isEmpty(image.getImageUrl())) {
                    // The poster is loaded only when the view has no image yet, and the listener
                    // sizes the player when it arrives. If an image is already there, the ratio
                    // comes from it directly.
                    if (videoPlayer.posterImageView.getDrawable() == null) {
                        if (NetworkUtils.isAvailable(activityRef.get())) {
                            Glide.with(activityRef.get()).load(image.getImageUrl())
                                    .listener(posterListener)
                                    .override(Integer.MIN_VALUE)
                                    .apply(NetworkUtils.getImageOptions())
                                    .into(videoPlayer.posterImageView);
                        }
                    } else {
                        float ratio = 0;
                        if (videoPlayer.posterImageView.getDrawable() instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) videoPlayer.posterImageView.getDrawable()).getBitmap();
                            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        }
                        if (videoPlayer.posterImageView.getDrawable() instanceof GifDrawable) {
                            GifDrawable drawable = (GifDrawable) videoPlayer.posterImageView.getDrawable();
                            ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                        }
                        if (ratio != 0) {
                            applyVideoRatio(ratio);
                        } else {
                            // When the drawable gives no ratio, the URL's "w" and "h" query values
                            // are used. For example, w=720 and h=1280 give 0.5625, which means
                            // portrait. Parse errors are ignored and the player keeps its current
                            // height.
                            Map<String, String> param = StringUtils.parseUrlParams(image.getImageUrl());
                            if (param != null) {
                                String imgHeight = param.get("h");
                                String imgWidth = param.get("w");
                                if (!TextUtils.isEmpty(imgHeight) && !TextUtils.isEmpty(imgWidth)) {
                                    try {
                                        int h = Integer.parseInt(imgHeight);
                                        int w = Integer.parseInt(imgWidth);
                                        ratio = (float) w / h;
                                        if (ratio != 0) {
                                            applyVideoRatio(ratio);
                                        }
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With an empty URL, the same sizing steps run, but the load also sets a
                    // placeholder.
                    if (videoPlayer.posterImageView.getDrawable() == null) {
                        if (NetworkUtils.isAvailable(activityRef.get())) {
                            Glide.with(activityRef.get()).load(image.getImageUrl())
                                    .placeholder(R.drawable.bg_image_on_loading)
                                    .listener(posterListener)
                                    .override(Integer.MIN_VALUE)
                                    .apply(NetworkUtils.getImageOptions())
                                    .into(videoPlayer.posterImageView);
                        }
                    } else {
                        float ratio = 0;
                        if (videoPlayer.posterImageView.getDrawable() instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) videoPlayer.posterImageView.getDrawable()).getBitmap();
                            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        }
                        if (videoPlayer.posterImageView.getDrawable() instanceof GifDrawable) {
                            GifDrawable drawable = (GifDrawable) videoPlayer.posterImageView.getDrawable();
                            ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                        }
                        if (ratio != 0) {
                            applyVideoRatio(ratio);
                        } else {
                            Map<String, String> param = StringUtils.parseUrlParams(image.getImageUrl());
                            if (param != null) {
                                String imgHeight = param.get("h");
                                String imgWidth = param.get("w");
                                if (!TextUtils.isEmpty(imgHeight) && !TextUtils.isEmpty(imgWidth)) {
                                    try {
                                        int h = Integer.parseInt(imgHeight);
                                        int w = Integer.parseInt(imgWidth);
                                        ratio = (float) w / h;
                                        if (ratio != 0) {
                                            applyVideoRatio(ratio);
                                        }
                                    } catch (Throwable e) {
                                        // ignore
                                    }
                                }
                            }
                        }
                    }
                }
                // Video articles fold their text to 2 lines, and a tap expands it. Non-video
                // articles below always show the full text.
                topViews.content.setMaxLines(2);
                topViews.content.setOnClickListener(v -> onFoldClick(article, v));
            } else {
                // Articles without video get an opaque top bar, no player and the image grid.
                ViewAlphaUtil.setAlpha(bgTopbarLayout, 1);
                ViewAlphaUtil.setAlpha(topbarLineLayout, 1);
                ViewAlphaUtil.setAlpha(topbarTitle, 1);
                videoPlayer.setVisibility(View.GONE);
                topViews.videoLayout.setVisibility(View.GONE);
                topViews.imageGrid.setVisibility(View.VISIBLE);
                topViews.imageGrid.setEssay(activityRef.get(), article, regionCode);
                topViews.content.setMaxLines(Integer.MAX_VALUE);
            }

            ArticleMessage message = article.getMessage();
            if (message != null) {
                topViews.messageLayout.setVisibility(View.VISIBLE);
                topViews.messageTitle.setText(message.getTitle());
                // An empty label hides the tag with INVISIBLE rather than GONE, so the row keeps
                // its layout.
                if (TextUtils.isEmpty(message.getLabels())) {
                    topViews.messageTag.setVisibility(View.INVISIBLE);
                } else {
                    topViews.messageTag.setVisibility(View.VISIBLE);
                    topViews.messageTag.setText(message.getLabels());
                }
                if (TextUtils.isEmpty(message.getImageUrl())) {
                    topViews.messageIcon.setImageResource(R.drawable.bg_image_on_loading);
                } else if (NetworkUtils.isAvailable(itemView.getContext())) {
                    Glide.with(itemView.getContext()).asBitmap().load(message.getImageUrl()).into(topViews.messageIcon);
                }
            } else {
                topViews.messageLayout.setVisibility(View.GONE);
            }
            if (article.getLinks() != null && article.getLinks().size() > 0) {
                Article.ArticleLink articleLink = article.getLinks().get(0);
                if (articleLink != null) {
                    // The card style depends on title and subtitle. With no title, style 1 is used
                    // with an empty title. With a title but no subtitle, style 1 shows the title.
                    if (TextUtils.isEmpty(articleLink.getTitle())) {
                        topViews.linkLayoutStyle1.setVisibility(View.VISIBLE);
                        topViews.linkLayoutStyle2.setVisibility(View.GONE);
                        topViews.linkLayoutStyle3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(articleLink.getIconUrl())) {
                            if (NetworkUtils.isAvailable(itemView.getContext())) {
                                Glide.with(itemView.getContext()).asBitmap().load(articleLink.getIconUrl()).into(topViews.linkIconStyle1);
                            }
                        } else {
                            topViews.linkIconStyle1.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        topViews.linkTitleStyle1.setText("");
                    } else if (TextUtils.isEmpty(articleLink.getSubtitle())) {
                        topViews.linkLayoutStyle1.setVisibility(View.VISIBLE);
                        topViews.linkLayoutStyle2.setVisibility(View.GONE);
                        topViews.linkLayoutStyle3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(articleLink.getIconUrl())) {
                            if (NetworkUtils.isAvailable(itemView.getContext())) {
                                Glide.with(itemView.getContext()).asBitmap().load(articleLink.getIconUrl()).into(topViews.linkIconStyle1);
                            }
                        } else {
                            topViews.linkIconStyle1.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        topViews.linkTitleStyle1.setText(articleLink.getTitle() != null ? articleLink.getTitle() : "");
                    } else if (TextUtils.isEmpty(articleLink.getSubtitle())) {
                        topViews.linkLayoutStyle1.setVisibility(View.GONE);
                        topViews.linkLayoutStyle2.setVisibility(View.VISIBLE);
                        topViews.linkLayoutStyle3.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(articleLink.getIconUrl())) {
                            if (NetworkUtils.isAvailable(itemView.getContext())) {
                                Glide.with(itemView.getContext()).asBitmap().load(articleLink.getIconUrl()).into(topViews.linkIconStyle2);
                            }
                        } else {
                            topViews.linkIconStyle2.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        topViews.linkTitleStyle2.setText(articleLink.getTitle() != null ? articleLink.getTitle() : "");
                        topViews.linkSubtitleStyle2.setText(articleLink.getSubtitle());
                    } else {
                        topViews.linkLayoutStyle1.setVisibility(View.GONE);
                        topViews.linkLayoutStyle2.setVisibility(View.GONE);
                        topViews.linkLayoutStyle3.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(articleLink.getIconUrl())) {
                            if (NetworkUtils.isAvailable(itemView.getContext())) {
                                Glide.with(itemView.getContext()).asBitmap().load(articleLink.getIconUrl()).into(topViews.linkIconStyle3);
                            }
                        } else {
                            topViews.linkIconStyle3.setImageResource(R.drawable.bg_image_on_loading);
                        }
                        topViews.linkTitleStyle3.setText(articleLink.getTitle() != null ? articleLink.getTitle() : "");
                        topViews.linkSubtitleStyle3.setText(articleLink.getSubtitle());
                        topViews.linkDescStyle3.setText(articleLink.getSubtitle());
                    }
                } else {
                    topViews.linkLayoutStyle1.setVisibility(View.GONE);
                    topViews.linkLayoutStyle2.setVisibility(View.GONE);
                    topViews.linkLayoutStyle3.setVisibility(View.GONE);
                }
            } else {
                topViews.linkLayoutStyle1.setVisibility(View.GONE);
                topViews.linkLayoutStyle2.setVisibility(View.GONE);
                topViews.linkLayoutStyle3.setVisibility(View.GONE);
            }
            // Autoplay is tried on every bind until it succeeds once. A handed-over video counts
            // as already playing.
            if (startVideo) {
                autoPlayed = true;
            }
            if (!autoPlayed) {
                autoPlayed = playVideoIfVisible();
            }
        }
    }

    /**
     * Probes a recommended video's length off the main thread. The TextView is held weakly so a
     * destroyed card does not keep the task's target alive.
     */
    static class VideoDurationTask extends AsyncTask<String, Void, Long> {

        private WeakReference<TextView> textRef;

        VideoDurationTask(TextView textView) {
            this.textRef = new WeakReference<>(textView);
        }

        @Override
        protected void onPreExecute() {
            // Shows "--:--" while probing, but only when the context allows image loading.
            if (textRef.get() == null) {
                return;
            }
            if (NetworkUtils.canLoadImage(textRef.get().getContext())) {
                String totalTime = "--:--";
                textRef.get().setText(totalTime);
            }
        }

        @Override
        protected Long doInBackground(String... paths) {
            return loadDuration(paths);
        }

        /**
         * Probes only the first path and logs the duration and how long the probe took. With no
         * paths it returns null, and nothing is shown.
         */
        protected Long loadDuration(String... paths) {
            if (paths != null && paths.length > 0) {
                long d = System.currentTimeMillis();
                long duration = MediaHelper.getVideoDuration(paths[0]);
                String totalTime = JZUtils.stringForTime(duration);
                LogUtil.d("itemRecommendArticleVidoeTimes", "duration=" + duration + ",totalTime=" + totalTime + ",getTime=" + (System.currentTimeMillis() - d));
                return duration;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            showDuration(result);
        }

        protected void showDuration(Long duration) {
            super.onPostExecute(duration);
            // A null duration or a collected TextView ends here, leaving the placeholder.
            if (duration == null) {
                return;
            }
            if (textRef.get() == null) {
                return;
            }
            if (NetworkUtils.canLoadImage(textRef.get().getContext())) {
                String totalTime = JZUtils.stringForTime(duration);
                textRef.get().setText(totalTime);
            }
        }
    }

    /**
     * Holds the comment and like tabs. The constructor builds both list views and stores them on
     * the activity, where the activity's own methods read them. Page 0 is comments and page 1 is
     * likes, in the same order as the radio buttons.
     */
    class ChildTabViewHolder extends NestedBaseChildViewHolder<ListItem> implements RadioGroup.OnCheckedChangeListener,
            ViewPager.OnPageChangeListener,
            ArticleCommentListAdapter.CommentActionListener,
            ArticleGoodsListAdapter.GoodsActionListener {

        WeakReference<EssayInfoActivity> activityRef;
        String regionCode;

        RadioGroup tabGroup;
        RadioButton commentTab;
        RadioButton goodsTab;
        ViewPager viewPager;

        private List<NestedChildRecyclerView> childViews;
        private NestedChildRecyclerView currentChild;
        private Article article;

        ChildTabViewHolder(EssayInfoActivity activity, ViewGroup parent, long articleId, String regionCode) {
            super(parent, R.layout.view_essay_info_child);

            activityRef = new WeakReference<>(activity);
            this.regionCode = regionCode;

            tabGroup = itemView.findViewById(R.id.tag_layout);
            commentTab = itemView.findViewById(R.id.tab_radiobtn_comment);
            goodsTab = itemView.findViewById(R.id.tab_radiobtn_goods);
            viewPager = itemView.findViewById(R.id.viewpager);

            tabGroup.setOnCheckedChangeListener(this);
            viewPager.addOnPageChangeListener(this);

            // This is where the activity's list view fields are set, so the activity methods that
            // read them do nothing until this row exists.
            activityRef.get().commentListView = new ArticleCommentListView(itemView.getContext(), articleId, regionCode, this);
            activityRef.get().goodsListView = new ArticleGoodsListView(itemView.getContext(), articleId, regionCode, this);
            childViews = new ArrayList<>();
            childViews.add(activityRef.get().commentListView);
            childViews.add(activityRef.get().goodsListView);

            EssayInfoChildViewPagerAdapter adapter = new EssayInfoChildViewPagerAdapter<NestedChildRecyclerView>(childViews);
            // The child is read from the pager's current item (0 on a new pager) before the
            // adapter is set, and that index is set again afterwards.
            currentChild = childViews.get(viewPager.getCurrentItem());
            int curItem = viewPager.getCurrentItem();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(curItem);
            // A limit of 1 keeps the other page alive, so switching tabs does not rebuild either
            // list.
            viewPager.setOffscreenPageLimit(1);
        }

        @Override
        public void bind(ListItem item) {
            if (item == null || item.article == null) {
                return;
            }

            article = item.article;
            // A count above 0 goes into the tab title. At 0 the plain label is shown.
            if (item.article.getCommentCount() > 0) {
                commentTab.setText(itemView.getContext().getString(R.string.article_tab_comment, item.article.getCommentCount()));
            } else {
                commentTab.setText(itemView.getContext().getString(R.string.string_comment));
            }
            if (item.article.getLikeCount() > 0) {
                goodsTab.setText(itemView.getContext().getString(R.string.article_tab_goods, item.article.getLikeCount()));
            } else {
                goodsTab.setText(itemView.getContext().getString(R.string.string_goods));
            }
            // The current page's list is what getChildRecyclerView hands to the nested parent.
            currentChild = childViews.get(viewPager.getCurrentItem());
        }

        @Override
        public NestedChildRecyclerView getChildRecyclerView() {
            return currentChild;
        }

        /**
         * Converts the checked button into a page index by counting only RadioButton children, so
         * other views in the group do not shift the index. For example, with [comment button,
         * divider, like button], the like button is page 1.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int childId = 0;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View v = tabGroup.getChildAt(i);
                if (v instanceof RadioButton) {
                    if (v.getId() == checkedId) {
                        viewPager.setCurrentItem(childId);
                    }
                    childId++;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Checks the radio button that matches the new page. That fires onCheckedChanged, which
         * asks for the page that is already selected.
         */
        @Override
        public void onPageSelected(int position) {
            currentChild = childViews.get(position);
            int childId = 0;
            for (int i = 0; i < tabGroup.getChildCount(); i ++) {
                View v = tabGroup.getChildAt(i);
                if (v instanceof RadioButton) {
                    if (childId == position) {
                        ((RadioButton) v).setChecked(true);
                    }
                    childId ++;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onUserClick(long userId) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            UserHomepageActivity.launch(activityRef.get(), userId, regionCode);
        }

        @Override
        public void onVipLevelClick2() {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            VipCenterActivity.start(activityRef.get(), regionCode);
        }

        @Override
        public void onLikeClick(int position, long articleId, View view) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            if (UserSession.isLoggedOut(activityRef.get())) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(activityRef.get(), regionCode);
            } else {
                // The comment comes from the view's item_tag. A liked comment sends cancel 1 and
                // an unliked one sends 0.
                Object tag = view.getTag(R.id.item_tag);
                if (tag instanceof ArticleComment) {
                    ArticleComment comment = (ArticleComment) tag;
                    setCommentLike(comment.getId(), articleId, comment.isLiked() ? 1 : 0);
                }
            }
        }

        @Override
        public void onCommentClick(long articleId, ArticleComment comment) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().replyToComment(comment);
        }

        @Override
        public void onReportClick(long articleId, ArticleComment comment) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            if (commentListView == null) {
                return;
            }
            UserAccount account = GameBoxApplication.getUserAccount();
            if (UserSession.isLoggedOut(activityRef.get()) || account == null) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(activityRef.get(), regionCode);
            } else {
                // own comment: offer deletion, otherwise report it
                if (account.getUserId() == comment.getUserId()) {
                    // Any earlier dialog is closed and replaced, so two delete confirmations are
                    // never open at once.
                    if (deleteTipsDialog != null && deleteTipsDialog.isShowing()) {
                        deleteTipsDialog.dismiss();
                    }
                    deleteTipsDialog = null;
                    deleteTipsDialog = new TipsDialog(activityRef.get(), getString(R.string.tips_title), "是否删除该评论？", getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Map<String, String> param = new HashMap<>();
                            param.put("id", Integer.toString(comment.getId()));
                            param.put("type", "1");
                            param.put("regioncode", sessionToken);
                            HttpClient.request(EssayInfoActivity.this, ApiUrls.COMMENT_DELETE, param, new ResponseCallback() {
                                @Override
                                public void onSuccess(Object result, String response) {
                                    if (commentListView == null || commentListView.comments == null) {
                                        return;
                                    }
                                    // On success the comment is removed by id and the counts are
                                    // lowered. For example, a count of 1 drops to 0, the tab shows
                                    // its plain label and the bottom counter shows 0.
                                    for (int i = 0; i < commentListView.comments.size(); i ++) {
                                        ArticleComment curComment = commentListView.comments.get(i);
                                        if (curComment.getId() == comment.getId()) {
                                            commentListView.comments.remove(i);
                                            if (commentListView.adapter != null) {
                                                commentListView.adapter.notifyItemRemoved(i);
                                            }
                                            if (article != null) {
                                                article.setCommentCount(article.getCommentCount() - 1);
                                                if (article.getCommentCount() > 0) {
                                                    commentTab.setText(itemView.getContext().getString(R.string.article_tab_comment, article.getCommentCount()));
                                                } else {
                                                    commentTab.setText(itemView.getContext().getString(R.string.string_comment));
                                                }
                                                commentCountView.setText(article.getCommentCount() > 999 ? "999+" : getString(R.string.int2string, article.getCommentCount()));
                                                ArticleActionListener.notifyChanged(EssayInfoActivity.this, EssayInfoActivity.this.article);
                                            }
                                            GameBoxApplication.showToast("删除成功");
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                                    if (responseError) {
                                        GameBoxApplication.showToast(errorMessage);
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
                    deleteTipsDialog.show();
                } else {
                    if (reportDialog == null) {
                        reportDialog = new ReportDialog(activityRef.get());
                    }
                    reportDialog.showWithReasons(2, comment.getId(),
                            GameBoxApplication.getInstance().getReportReasons(), regionCode);
                    // After the report dialog opens, any report popups in the list are closed.
                    activityRef.get().commentListView.adapter.hideReportPopups(activityRef.get().commentListView);
                }
            }
        }

        @Override
        public void onReplyClick(long articleId, ArticleComment comment) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            if (commentListView == null) {
                return;
            }
            // The static listeners are set before starting the reply list, so edits made there
            // come back to this page's list and counts.
            ArticleReplyListActivity.setItemListener(replyListener);
            ArticleReplyListActivity.setCommentListener(commentListener);
            ArticleReplyListActivity.startWithCommentInfo(activityRef.get(), articleId, comment, regionCode);
        }

        @Override
        public void onGoodsClick(ArticleGoods goods) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (goods == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            // A tap on a liker opens that user's home page.
            long userId = goods.getUserId();
            UserHomepageActivity.launch(activityRef.get(), userId, regionCode);
        }

        @Override
        public void onVipLevelClick() {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            VipCenterActivity.start(activityRef.get(), regionCode);
        }
    }

    private void toggleFollowRecommend(int userId) {
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            if (followInProgress) {
                return;
            }
            // The current state is found in two steps. The article's topic id is looked up in
            // followedTopics; if it is not there, a followed topic whose app id equals userId
            // counts. Either match leads to an unfollow; no match leads to a follow with the "105"
            // source argument.
            int articleIsFollowed = 0;
            int gameCircleIsFollowed = 0;
            // Despite its name, this holds the article's topic id, and 0 when there is no article.
            int articleId = article != null ? article.getTopicId() : 0;
            if (articleId > 0) {
                if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                    for (FollowedUser u : FollowManager.followedTopics) {
                        if (u.getId() == articleId) {
                            articleIsFollowed = 1;
                        }
                    }
                }
            }
            if (articleIsFollowed == 0 && userId > 0) {
                if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                    for (FollowedUser u : FollowManager.followedTopics) {
                        if (u.getAppId() == userId) {
                            gameCircleIsFollowed = 1;
                        }
                    }
                }
            }
            if (articleIsFollowed != 0 || gameCircleIsFollowed != 0) {
                showLoading();
                followInProgress = true;
                FollowManager.unfollow(this, articleId, userId, new FollowCallback() {
                    @Override
                    public void onSuccess() {
                        GameBoxApplication.showToast("取关成功！");
                        hideLoading();
                        followInProgress = false;
                        // Success and failure both rebind the author block, so the button always
                        // returns to the state FollowManager now holds.
                        if (adapter.topHolder != null) {
                            if (article != null) {
                                adapter.topHolder.bindAuthor(article);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        hideLoading();
                        followInProgress = false;
                        if (adapter.topHolder != null) {
                            if (article != null) {
                                adapter.topHolder.bindAuthor(article);
                            }
                        }
                    }
                });
            } else {
                showLoading();
                followInProgress = true;
                FollowManager.follow(this, articleId, userId, "105", new FollowCallback() {
                    @Override
                    public void onSuccess() {
                        GameBoxApplication.showToast("关注成功！");
                        hideLoading();
                        followInProgress = false;
                        if (adapter.topHolder != null) {
                            if (article != null) {
                                adapter.topHolder.bindAuthor(article);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        hideLoading();
                        followInProgress = false;
                        if (adapter.topHolder != null) {
                            if (article != null) {
                                adapter.topHolder.bindAuthor(article);
                            }
                        }
                    }
                });
            }
        }
    }

    private void followUser(long userId, int flag) {
        // flag 1 follows and -1 unfollows. A second call while one is in flight is dropped.
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            if (followInProgress) {
                return;
            }
            showLoading();
            followInProgress = true;
            Map<String, String> arguments = new HashMap<>();
            arguments.put("followid", Long.toString(userId));
            arguments.put("flag", Integer.toString(flag));
            arguments.put("regioncode", sessionToken);
            HttpClient.request(this, ApiUrls.USER_FOLLOW, arguments, new ResponseCallback() {
                @Override
                public void onSuccess(Object result, String response) {
                    // On success, FollowManager's cached follow lists are refreshed before the
                    // toast.
                    FollowManager.refresh(EssayInfoActivity.this);
                    if (flag == 1) {
                        GameBoxApplication.showToast("关注成功！");
                    } else if (flag == -1) {
                        GameBoxApplication.showToast("取关成功！");
                    }
                    hideLoading();
                    followInProgress = false;
                }

                @Override
                public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                    if (responseError) {
                        GameBoxApplication.showToast(errorMessage);
                    }
                    hideLoading();
                    followInProgress = false;
                }
            });
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Shrinks the progress bar towards its centre over 100 ms, then hides it. Nothing happens
        // when it is already hidden.
        if (progressBar.getVisibility() == View.VISIBLE) {
            ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            progressBar.setAnimation(animation);
            animation.startNow();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops taps that come too fast. While no article is bound, every button,
        // including back, is ignored.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (article == null) {
            return;
        }
        if (v.getId() == R.id.btn_public_topbar_back) {
            KeyboardUtils.hideKeyboard(this);
            closePage();
        } else if (v.getId() == R.id.btn_public_topbar_menu) {
            if (article == null) {
                return;
            }
            // The menu dialog is created once. If it is showing, it is closed and shown again for
            // the current article.
            if (menuDialog == null) {
                menuDialog = new ArticleMenuDialog(this, this);
            }
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            menuDialog.showWithArticle(article);
        } else if (v.getId() == R.id.btn_article_bottom_share) {
            if (shareInfo != null) {
                shareArticle(shareInfo);
            }
        } else if (v.getId() == R.id.btn_article_bottom_goods) {
            if (article != null) {
                // The current like state decides the call: liked sends cancel 1, otherwise 0.
                if (article.isLiked()) {
                    toggleGoods(article.getId(), 1);
                } else {
                    toggleGoods(article.getId(), 0);
                }
            }
        } else if (v.getId() == R.id.btn_article_bottom_comment || v.getId() == R.id.btn_article_bottom_comment_ic) {
            if (article != null) {
                // The comment dialog opens only for a positive id with comment status 0. Anything
                // else shows the comments-closed toast.
                if (article.getId() > 0 && article.getCommentStatus() == 0) {
                    showCommentDialog();
                } else {
                    GameBoxApplication.showToast("评论已关闭");
                }
            }
        }
    }

    private void shareArticle(ShareInfo shareInfo) {
        // State 2 blocks sharing with the same toast used for liking and commenting.
        if (article.getState() == 2) {
            GameBoxApplication.showToast("审核中，暂未开放该功能");
            return;
        }
        ShareHelper helper = new ShareHelper(this);
        helper.share(shareInfo, new ShareHelper.ShareCallback() {

            private void showSuccess(ShareHelper.ShareResult result) {
                ArticleActions.onShared(EssayInfoActivity.this, article, result, sessionToken);
                GameBoxApplication.showToast("分享成功");
            }

            @Override
            public void onSuccess(ShareHelper.ShareResult result) {
                // Every share callback posts its toast or report to the UI thread with
                // runOnUiThread.
                runOnUiThread(() -> showSuccess(result));
            }

            private void showMessage(String message) {
                GameBoxApplication.showToast(message);
            }

            @Override
            public void onFailture(ShareHelper.ShareResult result, String error) {
                runOnUiThread(() -> showMessage(error));
            }

            private void showCancel() {
                GameBoxApplication.showToast("取消分享");
            }

            @Override
            public void onCancle(ShareHelper.ShareResult result) {
                runOnUiThread(() -> showCancel());
            }
        });
    }

    @Override
    public void onFollow(Dialog d, Article article) {
        // Each menu callback first closes the dialog unless the activity is closing. Logged-out
        // users then have type 0 articles with a positive id reopened in follow mode, which leads
        // to login.
        if (!isDestroyedOrFinishing()) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            if (article.getType() == 0) {
                if (article.getId() > 0) {
                    startByArticle(this, article, sessionToken, OperateType.OperateFollow);
                }
            }
        } else {
            // For non-topic articles by someone else: with an empty follow list the author is
            // followed directly; otherwise the list decides follow or unfollow. Topic articles go
            // through toggleFollowRecommend.
            if (article.getTopicId() <= 0) {
                if (account.getUserId() != article.getAuthorId()) {
                    if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                        boolean followed = false;
                        for (Integer f : FollowManager.followedUserIds) {
                            if (f == article.getAuthorId()) {
                                followed = true;
                            }
                        }
                        if (followed) {
                            followUser(article.getAuthorId(), -1);
                        } else {
                            followUser(article.getAuthorId(), 1);
                        }
                    } else {
                        followUser(article.getAuthorId(), 1);
                    }
                }
            } else {
                toggleFollowRecommend(article.getGameId());
            }
        }
    }

    @Override
    public void onReport(Dialog d, Article article) {
        if (!isDestroyedOrFinishing()) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            if (article.getType() == 0) {
                if (article.getId() > 0) {
                    startByArticle(this, article, sessionToken, OperateType.OperateFollow);
                }
            }
        } else {
            // Topic articles have no report or delete here. Others are reported when they belong
            // to someone else, and offered for deletion when they are your own.
            if (article.getTopicId() <= 0) {
                if (account.getUserId() != article.getAuthorId()) {
                    reportArticle();
                } else {
                    confirmDeleteArticle();
                }
            }
        }
    }

    @Override
    public void onHighlight(Dialog d, Article article) {
        if (!isDestroyedOrFinishing()) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            if (article.getType() == 0) {
                if (article.getId() > 0) {
                    startByArticle(this, article, sessionToken, OperateType.OperateFollow);
                }
            }
        } else {
            // Reads the flags of the page's article, not the menu's argument. Bit 1 set means
            // clearing it. For example, flags 3 give on=false (remove) and flags 2 give on=true
            // (set).
            setEssence((this.article.getFlags() & 1) != 1);
        }
    }

    @Override
    public void onTop(Dialog d, Article article) {
        if (!isDestroyedOrFinishing()) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            if (article.getType() == 0) {
                if (article.getId() > 0) {
                    startByArticle(this, article, sessionToken, OperateType.OperateFollow);
                }
            }
        } else {
            // Bit 2 works the same way. For example, flags 1 give on=true and flags 3 give
            // on=false.
            setTop((this.article.getFlags() & 2) != 2);
        }
    }

    @Override
    public void onDelete(Dialog d, Article article) {
        if (!isDestroyedOrFinishing()) {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            if (article.getType() == 0) {
                if (article.getId() > 0) {
                    startByArticle(this, article, sessionToken, OperateType.OperateFollow);
                }
            }
        } else {
            // Deleting is allowed for the author, or for a user whose role in the article's circle
            // is 2. Without a circle the role is 0.
            int authLevel = article.getGameCircle() != null ? FollowManager.getCircleRole(article.getGameCircle().getId()) : 0;
            if (account.getUserId() != article.getAuthorId() && authLevel != 2) {
                GameBoxApplication.showToast("不能删除别人的动态");
            } else {
                confirmDeleteArticle();
            }
        }
    }

    private void reportArticle() {
        UserAccount account = GameBoxApplication.getUserAccount();
        if (UserSession.isLoggedOut(this) || account == null) {
            LoginActivity.start(this, sessionToken);
        } else {
            // Your own article cannot be reported. The dialog uses reason type 1 for articles.
            if (account.getUserId() != article.getAuthorId()) {
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(this);
                }
                reportDialog.showWithReasons(1, article.getId(),
                        GameBoxApplication.getInstance().getReportReasons(), regionCode);
            }
        }
    }

    private void confirmDeleteArticle() {
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            // Any earlier confirmation is closed before a new one is built.
            if (deleteTipsDialog != null && deleteTipsDialog.isShowing()) {
                deleteTipsDialog.dismiss();
            }
            deleteTipsDialog = null;
            deleteTipsDialog = new TipsDialog(this, getString(R.string.tips_title), "是否删除该动态？", getString(R.string.string_submit), new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm(Dialog d) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    Map<String, String> arguments = new HashMap<>();
                    arguments.put("articleid", Long.toString(article.getId()));
                    arguments.put("sysartid", Long.toString(article.getSysArtId()));
                    arguments.put("regioncode", sessionToken);
                    HttpClient.request(EssayInfoActivity.this, ApiUrls.ARTICLE_DELETE, arguments, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object result, String response) {
                            GameBoxApplication.showToast("删除成功");
                            ArticleActions.onDeleted(EssayInfoActivity.this, article, sessionToken);
                            ArticleActionListener.notifyDeleted(EssayInfoActivity.this, article);
                            closePage();
                        }

                        @Override
                        public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                            if (responseError) {
                                GameBoxApplication.showToast(errorMessage);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog d) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            deleteTipsDialog.show();
        }
    }

    private void setEssence(boolean on) {
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            Map<String, String> arguments = new HashMap<>();
            arguments.put("articleid", Long.toString(article.getId()));
            arguments.put("sysartid", Long.toString(article.getSysArtId()));
            // cancel "0" sets the flag and "1" clears it. Bit 1 changes locally only after the
            // server succeeds, followed by a change notification.
            arguments.put("cancel", on ? "0" : "1");
            arguments.put("regioncode", sessionToken);
            HttpClient.request(this, ApiUrls.ARTICLE_ESSENCE, arguments, new ResponseCallback() {
                @Override
                public void onSuccess(Object result, String response) {
                    if (on) {
                        article.addFlag(1);
                        GameBoxApplication.showToast("加精成功");
                        ArticleActions.onEssenceSet(EssayInfoActivity.this, article, sessionToken);
                    } else {
                        article.removeFlag(1);
                        GameBoxApplication.showToast("取消加精成功");
                    }
                    ArticleActionListener.notifyChanged(EssayInfoActivity.this, article);
                }

                @Override
                public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                    if (responseError) {
                        GameBoxApplication.showToast(errorMessage);
                    }
                }
            });
        }
    }

    private void setTop(boolean on) {
        if (UserSession.isLoggedOut(this)) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(this, sessionToken);
        } else {
            Map<String, String> arguments = new HashMap<>();
            arguments.put("articleid", Long.toString(article.getId()));
            arguments.put("sysartid", Long.toString(article.getSysArtId()));
            // Uses the same cancel encoding as essence but for flag bit 2. It is applied locally
            // only on success.
            arguments.put("cancel", on ? "0" : "1");
            arguments.put("regioncode", sessionToken);
            HttpClient.request(this, ApiUrls.ARTICLE_TOP, arguments, new ResponseCallback() {
                @Override
                public void onSuccess(Object result, String response) {
                    if (on) {
                        article.addFlag(2);
                        GameBoxApplication.showToast("置顶成功");
                        ArticleActions.onTopSet(EssayInfoActivity.this, article, sessionToken);
                    } else {
                        article.removeFlag(2);
                        GameBoxApplication.showToast("取消置顶成功");
                    }
                    ArticleActionListener.notifyChanged(EssayInfoActivity.this, article);
                }

                @Override
                public void onFailure(int statusCode, boolean responseError, int errorCode, String errorMessage) {
                    if (responseError) {
                        GameBoxApplication.showToast(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Pages are the views built by ChildTabViewHolder rather than fragments. A null list becomes
     * empty, so the count is 0.
     */
    static class EssayInfoChildViewPagerAdapter<K extends NestedChildRecyclerView> extends PagerAdapter {

        private List<K> views;

        EssayInfoChildViewPagerAdapter(List<K> views) {
            this.views = views == null ? new ArrayList<>() : views;
        }

        public K getItem(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            K view = getItem(position);
            // A view still attached to this container is removed before being added again, because
            // addView fails for a view that already has a parent.
            if (container == view.getParent()) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(getItem(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view == o;
        }
    }

    /**
     * Passed in the intent to choose how the page opens. Follow, Like and Comment make onCreate
     * send a logged-out user to login.
     */
    public enum OperateType {
        OperateNormal,
        OperateFollow,
        OperateLike,
        OperateComment,
        OperateCheckCommentary
    }
}
