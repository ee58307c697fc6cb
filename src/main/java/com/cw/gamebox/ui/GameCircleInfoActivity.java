/*
 * Shows the detail page of one game community, identified either by a passed GameCircle or by a
 * circle id, together with a region code. onCreate resolves the id, installs a CircleAdapter on
 * the nested parent RecyclerView and calls loadCircleDetail. The parsed CircleDetail then goes to
 * applyCircleDetail, which fills two nested sections: a CircleTopHolder header and an
 * ArticleTabHolder whose tabs switch between GameCircleArticleRecyclerView pages. When there is no
 * circle or no article, it shows a standalone empty-state header through updateEmptyState instead.
 * The activity fields circle, circleDetail, articleViews and selectedTag are shared by the inner
 * holders, the broadcast receiver and the article listener. Posting goes through a login check,
 * then an optional phone-binding dialog, then an optional real-name dialog, in that order, before
 * EssayEditActivity opens.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.Navigator;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.common.KeyboardUtils;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.ViewAlphaUtil;
import com.cw.gamebox.share.ShareHelper;
import com.cw.gamebox.listener.ArticleActionListener;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.CircleDetail;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameCircleTag2;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.model.ShareInfo;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.TipsDialog;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.view.GameCircleArticleRecyclerView;
import com.cw.gamebox.view.ArticleContentView;
import com.cw.gamebox.view.ObservableHorizontalScrollView;
import com.cw.gamebox.view.nested.NestedBaseChildViewHolder;
import com.cw.gamebox.view.nested.NestedBaseTopViewHolder;
import com.cw.gamebox.view.nested.NestedChildRecyclerView;
import com.cw.gamebox.view.nested.NestedParentBaseAdapter;
import com.cw.gamebox.view.nested.NestedParentRecyclerView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏社区详情页
 */
public class GameCircleInfoActivity extends BaseActivity.SlideBaseActivity implements View.OnClickListener {

    /**
     * Created lazily by updateEmptyState the first time the empty layout is shown; it inflates
     * that layout's extra public-button views.
     */
    private LayoutInflater inflater;

    /**
     * Backing list of parentAdapter. It is empty until applyCircleDetail adds exactly two section
     * items (types 0 and 1); later details are written into those same items rather than appended.
     */
    private List<CircleSectionItem> nestedBeans;
    private CircleAdapter parentAdapter;
    /**
     * One article list per circle tag, in the same order as the tag radio buttons and the
     * ViewPager pages. It stays null until an ArticleTabHolder is constructed, which replaces it
     * with a fresh list, so every loop over it checks for null first.
     */
    private List<GameCircleArticleRecyclerView> articleViews;

    /**
     * Last detail passed to applyCircleDetail. The moderator-list views in the empty layout also
     * carry it as their click tag.
     */
    private CircleDetail circleDetail = null;
    /**
     * Comes from the intent at first and is then replaced by circleDetail.getCircle() on every
     * applyCircleDetail. Its article count is incremented locally when an article is posted to
     * this circle.
     */
    private GameCircle circle = null;
    private List<CircleDetail.PublicButton> publicButtons = null;
    private List<UserAccount> moderators = null;
    /**
     * 0 means no usable circle: onCreate skips the request and shows the error variant of the
     * empty layout.
     */
    private int circleId = 0;
    /**
     * Set by the tag radio buttons' checked listener and passed to EssayEditActivity, so a new
     * post defaults to the tag currently shown.
     */
    private GameCircleTag2 selectedTag = null;
    private ShareInfo shareInfo;

    private View topbarLayout;
    private View bgTopbarLayout;
    private View bgTopbarLineLayout;
    private TextView topbarTitle;

    private NestedParentRecyclerView recyclerView;
    private View btnTopbarBack;
    private View btnTopbarShare;
    private View editEssayBtn;

    private View emptyLayout;
    private View emptyCircleLayout;
    private ImageView emptyCircleImage;
    private ImageView emptyCircleIcon;
    private TextView emptyCircleName;
    private TextView emptyCircleDiscuss;
    private TextView emptyCircleFollow;
    private TextView emptyCircleGame;
    private TextView emptyBtnFollow;
    private View emptyIcNone;
    private TextView emptyTipsNone;
    private TextView emptyBtnNone;
    TextView moderatorListKey;
    FrameLayout moderatorHeadLayout;
    TextView moderatorRightsInterests;
    View.OnClickListener publicBtnClickListener;

    private ProgressBar refreshProgress;

    /**
     * regionCode is taken from the intent and sent with the detail request. responseRegion is the
     * region string returned by the server and is passed to the adapter and to the screens opened
     * from here. Both stay "0" until set.
     */
    private String regionCode = "0";
    private String responseRegion = "0";

    /**
     * Login token seen at creation or at the last login-change reload. onResume compares it with
     * the current token to detect a login or logout made on another screen.
     */
    private String lastSnapshot;

    private ArticleActionListener circleListener;
    private UniversalTwoHorBtnDialog certificationDialog;
    private UniversalTwoHorBtnDialog bindPhoneDialog;
    private TipsDialog moderatorTipsDialog;

    /**
     * Puts the whole circle into the intent as a Serializable under "CircleKey". onCreate then
     * reads the circle id from it, which overrides any "CircleId" extra.
     */
    public static Intent createCircleIntent(Activity context, GameCircle circle, String region) {
        Intent intent = new Intent(context, GameCircleInfoActivity.class);
        intent.putExtra("CircleKey", circle);
        intent.putExtra("regioncode", region);
        return intent;
    }

    /**
     * Passes only the id under "CircleId". The page then has no circle to show until the detail
     * request returns.
     */
    public static Intent createCircleIntentById(Activity context, int circleid, String region) {
        Intent intent = new Intent(context, GameCircleInfoActivity.class);
        intent.putExtra("CircleId", circleid);
        intent.putExtra("regioncode", region);
        return intent;
    }

    public static void startById(Activity context, int circleid, String region) {
        context.startActivity(createCircleIntentById(context, circleid, region));
    }

    public static void start2(Activity context, GameCircle circle, String region) {
        context.startActivity(createCircleIntent(context, circle, region));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_circle_info);
        // Page id "60" is also the page argument of every postButtonEvent call in this class.
        setPageId("60");
        PhotoActivity.setPendingRegionCode(pageId);

        // Views must be bound before anything below, because applyCircleDetail, updateEmptyState
        // and showProgress all touch them.
        bindViews();

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // A missing or null "regioncode" extra leaves regionCode at its default "0".
            if (data.containsKey("regioncode") && data.getString("regioncode") != null)
                regionCode = data.getString("regioncode");
            if (data.containsKey("CircleKey")) {
                circle = (GameCircle) data.getSerializable("CircleKey");
            }
            if (data.containsKey("CircleId")) {
                circleId = data.getInt("CircleId");
            }
        }
        lastSnapshot = UserSession.getToken(GameCircleInfoActivity.this);

        registerReceiver();

        (circleListener = new ArticleActionListener(this) {
            @Override
            public void onArticleUpdated(Article article) {
                if (articleViews != null) {
                    for (GameCircleArticleRecyclerView view : articleViews) {
                        view.updateArticle(article);
                    }
                }
            }

            @Override
            public void onArticleDeleted(Article article) {
                if (articleViews != null) {
                    for (GameCircleArticleRecyclerView view : articleViews) {
                        view.removeArticle(article);
                    }
                }
            }

            @Override
            public void onArticleAdded(Article article) {
                // Only a post that belongs to this circle is handled. It is inserted into the
                // lists whose tagId is 1; the other tags are left untouched.
                if (article != null && article.getGameCircle() != null && article.getGameCircle().getId() == circleId) {
                    if (articleViews != null) {
                        for (GameCircleArticleRecyclerView view : articleViews) {
                            if (view.tagId == 1) {
                                view.insertArticle(article);
                            }
                        }
                        // The local article count is raised by one so the header counts stay
                        // current without a new request.
                        if (circleDetail != null && circle != null) {
                            circle.setArticleCount(circle.getArticleCount() + 1);

                            // When no tab page exists, the detail is re-applied. For example, a
                            // circle with 0 articles becomes 1 here, so applyCircleDetail leaves
                            // the empty layout and builds the list sections.
                            if (articleViews.size() == 0) {
                                applyCircleDetail(circleDetail);
                            }
                        }
                    } else if (circleDetail != null && circle != null) {
                        circle.setArticleCount(circle.getArticleCount() + 1);
                        applyCircleDetail(circleDetail);
                    }
                }
            }
        }).register();

        // A circle passed in the intent wins over the "CircleId" extra.
        if (circle != null) {
            circleId = circle.getId();
        }
        if (circleDetail != null) {
            applyCircleDetail(circleDetail);
        }
        // The adapter starts with an empty nestedBeans list and gets its two sections only when
        // the request succeeds. showProgress here is later hidden by the callback's
        // onRequestFinished.
        if (circleId != 0) {
            nestedBeans = new ArrayList<CircleSectionItem>();
            parentAdapter = new CircleAdapter(nestedBeans, this, circleId, responseRegion);
            recyclerView.setAdapter(parentAdapter);
            showProgress();
            loadCircleDetail(circleId);
        } else {
            updateEmptyState(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * False until the first onResume finishes. A reload triggered during that first resume shows
     * the progress bar; reloads on later resumes run without it.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();

        // reload when the login state changed while away
        if (!lastSnapshot.equals(UserSession.getToken(this))) {
            if (circle != null) {
                //请求数据
                if (!resumed) {
                    showProgress();
                }
                reloadCircle(circle.getId());
            } else {
                GameBoxApplication.showToast("数据异常");
            }
            // The snapshot is updated only after a reload was started, so each login change
            // triggers exactly one reload.
            lastSnapshot = UserSession.getToken(this);
        }

        resumed = true;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: the receiver, the article listener and each article
        // list's player resources are released while the activity is still valid.
        unregisterReceiver();
        if (circleListener != null) {
            circleListener.unregister();
            circleListener = null;
        }
        if (articleViews != null) {
            for (GameCircleArticleRecyclerView view : articleViews) {
                view.release();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The video player gets the back press first; when it handles it (for example by leaving
        // full screen), the page stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Receives the "com.cw.gamebox.ITopicMsgService" action. It rebinds the header with the
     * current circle and redraws every article list, so follow state and counts reflect changes
     * made elsewhere.
     */
    protected BroadcastReceiver topicReceiver;

    private void registerReceiver() {
        topicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getIntExtra("Str_Topic_ID", 0);
                if (parentAdapter != null && parentAdapter.topHolder != null) {
                    parentAdapter.topHolder.bindCircle(circle);
                }
                if (articleViews != null) {
                    for (GameCircleArticleRecyclerView v : articleViews) {
                        v.getAdapter().notifyDataSetChanged();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cw.gamebox.ITopicMsgService");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps cannot reach it. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(topicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(topicReceiver, filter);
        }

    }

    /**
     * The field is cleared after unregistering, so a second call does nothing instead of failing
     * on an already unregistered receiver.
     */
    private void unregisterReceiver() {
        if (topicReceiver != null) {
            unregisterReceiver(topicReceiver);
            topicReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11001 is the real-name screen started by the certification dialog and 11002 is the
        // phone-binding screen. On RESULT_OK the matching dialog is closed, because the
        // requirement is now met; otherwise it stays open and cannot be cancelled.
        if (11001 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (certificationDialog != null && certificationDialog.isShowing()) {
                    certificationDialog.dismiss();
                    certificationDialog = null;
                }
            }
        } else if (11002 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int pageIndex = 0;
    /**
     * Measured lazily inside the scroll listener, because the views have no height before layout.
     * 0 means not measured yet. topHeight is the height of the header's anchor view, articleHeight
     * the height of the whole header item and topbarHeight the height of the overlaid top bar.
     */
    int topHeight = 0;
    int articleHeight = 0;
    int topbarHeight = 0;

    private void bindViews() {
        topbarLayout = findViewById(R.id.topbar_layout);
        bgTopbarLayout = findViewById(R.id.bg_topbar_layout);
        bgTopbarLineLayout = findViewById(R.id.bg_topbar_line_layout);
        topbarTitle = (TextView) findViewById(R.id.topbar_title);
        recyclerView = (NestedParentRecyclerView) findViewById(R.id.game_circle_recyclerview);
        recyclerView.init();
        editEssayBtn = findViewById(R.id.edit_essay_btn);

        emptyLayout = findViewById(R.id.empty_layout);
        emptyCircleLayout = findViewById(R.id.empty_circle_layout);
        emptyCircleImage = (ImageView) findViewById(R.id.empty_circle_image);
        emptyCircleIcon = (ImageView) findViewById(R.id.empty_circle_icon);
        emptyCircleName = (TextView) findViewById(R.id.empty_circle_name);
        emptyCircleDiscuss = (TextView) findViewById(R.id.empty_circle_discuss);
        emptyCircleFollow = (TextView) findViewById(R.id.empty_circle_follow);
        emptyCircleGame = (TextView) findViewById(R.id.empty_circle_game);
        emptyIcNone = findViewById(R.id.empty_ic_none);
        emptyTipsNone = (TextView) findViewById(R.id.empty_tips_none);
        emptyBtnNone = (TextView) findViewById(R.id.empty_btn_none);
        emptyBtnFollow = (TextView) findViewById(R.id.empty_btn_follow);

        moderatorListKey = (TextView) findViewById(R.id.empty_circle_moderator_list_key);
        moderatorHeadLayout = (FrameLayout) findViewById(R.id.empty_circle_moderator_list_user_head_layout);
        moderatorRightsInterests = (TextView) findViewById(R.id.empty_circle_moderator_rights_interests);
        moderatorFlag = (ImageView) findViewById(R.id.empty_bg_icon_gamecircle_moderator_flag);

        publicBtnScroll = (HorizontalScrollView) findViewById(R.id.empty_circle_public_btn_layout_cont);
        publicBtnLayout = (LinearLayout) findViewById(R.id.empty_circle_public_btn_layout);
        publicBtnClickListener = view -> onPublicButtonClick(view);

        btnTopbarBack = findViewById(R.id.btn_public_topbar_back);
        btnTopbarShare = findViewById(R.id.btn_public_topbar_share);

        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);

        btnTopbarBack.setOnClickListener(this);
        btnTopbarShare.setOnClickListener(this);
        editEssayBtn.setOnClickListener(this);
        emptyCircleLayout.setOnClickListener(this);
        emptyBtnNone.setOnClickListener(this);
        emptyBtnFollow.setOnClickListener(this);
        moderatorListKey.setOnClickListener(this);
        moderatorHeadLayout.setOnClickListener(this);
        moderatorRightsInterests.setOnClickListener(this);
        moderatorListKey.setOnClickListener(this);

        // The top bar background, its bottom line and its title start fully transparent and fade
        // in as the header scrolls away.
        ViewAlphaUtil.setAlpha(bgTopbarLayout, 0);
        ViewAlphaUtil.setAlpha(bgTopbarLineLayout, 0);
        ViewAlphaUtil.setAlpha(topbarTitle, 0);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Derives the top bar's opacity from the scroll offset of the nested parent list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                float scrollYDistance = GameCircleInfoActivity.this.recyclerView.getScollYDistance();


                // On the first scroll event, the tab section is resized to the list height minus
                // the top bar height. For example, 2000 - 150 = 1850 px, so the tabs and pager
                // fill exactly the space under the bar once the header has scrolled off.
                if (0 == topbarHeight) {
                    topbarHeight = topbarLayout.getHeight();
                    if (parentAdapter != null && parentAdapter.tabHolder != null) {
                        ViewGroup.LayoutParams lp = parentAdapter.tabHolder.itemView.getLayoutParams();
                        lp.height = recyclerView.getHeight() - topbarHeight;
                        parentAdapter.tabHolder.itemView.setLayoutParams(lp);
                    }
                }
                // topHeight uses the header's cover image, or its parent when the image is hidden;
                // see getAnchorView.
                if (0 == topHeight) {
                    if (parentAdapter != null
                            && parentAdapter.topHolder != null) {
                        View titleLayout = parentAdapter.topHolder.getAnchorView();
                        if (titleLayout != null)
                            topHeight = titleLayout.getHeight();
                    }
                }
                // The fade runs over the distance between the anchor's bottom and the bar.
                // Example: topHeight 600 and topbarHeight 150 give 450; at scrollY 225 the alpha
                // is 225 / 450 = 0.5.
                float showAlpharHeight = topHeight - topbarHeight;
                if (scrollYDistance < showAlpharHeight) {
                    float alpha = scrollYDistance / showAlpharHeight;

                    //透明1-0;

                    ViewAlphaUtil.setAlpha(bgTopbarLayout, alpha);
                    ViewAlphaUtil.setAlpha(bgTopbarLineLayout, alpha);
                    ViewAlphaUtil.setAlpha(topbarTitle, alpha);
                } else {
                    //透明0-1;
                    if (0 == articleHeight) {
                        if (parentAdapter != null
                                && parentAdapter.topHolder != null) {
                            View titleLayout = parentAdapter.topHolder.itemView;
                            articleHeight = titleLayout.getHeight();
                        }
                    }

                    // The line is hidden when the header's bottom has reached the bar, within one
                    // pixel. Example: header 900 and bar 150 hide it from scrollY 749 onward,
                    // where the tab strip takes over as the visual edge.
                    if (scrollYDistance >= articleHeight - topbarHeight - 1) {
                        ViewAlphaUtil.setAlpha(bgTopbarLineLayout, 0);
                    } else {
                        ViewAlphaUtil.setAlpha(bgTopbarLineLayout, 1);
                    }

                    ViewAlphaUtil.setAlpha(bgTopbarLayout, 1);
                    ViewAlphaUtil.setAlpha(topbarTitle, 1);

                }
            }
        });
    }

    /**
     * Click handler for the public buttons inflated into the empty layout. Each view carries its
     * PublicButton as the item_tag.
     */
    private void onPublicButtonClick(View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        Object tag = view.getTag(R.id.item_tag);

        if (tag instanceof CircleDetail.PublicButton) {
            CircleDetail.PublicButton btn = (CircleDetail.PublicButton) tag;
            // Action type 27 is logged under its own event label and every other type under a
            // second label; both then open the button's target through Navigator.
            if(btn.actionType == 27 ){
                BaseActivity.postButtonEvent(GameCircleInfoActivity.this,"60","版主招募icon|" + btn.id,regionCode);
            }else{
                BaseActivity.postButtonEvent(GameCircleInfoActivity.this,"60","除版主招募icon|" + btn.id,regionCode);
            }
            Navigator.open(GameCircleInfoActivity.this, null, btn.title, btn.actionType, btn.actionParam, regionCode);
        }
    }

    HorizontalScrollView publicBtnScroll;
    LinearLayout publicBtnLayout;
    ImageView moderatorFlag;

    /**
     * Builds the standalone layout shown instead of the nested list. It is used when there is no
     * circle, when the request fails, or when the circle has no articles. It returns without doing
     * anything once the activity is finishing or destroyed.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isDestroyedOrFinishing()) {
            return;
        }

        // The non-empty case only swaps visibility. The nested list's content is filled separately
        // by applyCircleDetail.
        if (!isEmpty) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(GameCircleInfoActivity.this);
            }

            // Circle header fields are filled only when a circle is known. Without one, the layout
            // shows just the moderator area, the buttons and the retry text.
            if (circle != null) {
                moderatorRightsInterests.setTag(R.id.item_tag, circle);
                emptyBtnFollow.setTag(R.id.item_tag, circle);

                DecimalFormat decimalFormat = new DecimalFormat("#.#");

                // The game label's tag is the game id. The view is INVISIBLE rather than GONE for
                // circles without a game, so the row layout does not shift.
                emptyCircleGame.setTag(R.id.item_tag, circle.getGameId());
                emptyCircleGame.setVisibility(circle.getGameId() > 0 ? View.VISIBLE : View.INVISIBLE);
                if (!TextUtils.isEmpty(circle.getIconUrl())) {
                    if (NetworkUtils.canLoadImage(this))
                        Glide.with(this).load(circle.getIconUrl()).into(emptyCircleIcon);
                } else
                    emptyCircleIcon.setImageResource(R.drawable.bg_icon_on_loading);
                if (!TextUtils.isEmpty(circle.getCoverImage())) {
                    emptyCircleImage.setVisibility(View.VISIBLE);
                    if (NetworkUtils.canLoadImage(this))
                        Glide.with(this).load(circle.getCoverImage()).into(emptyCircleImage);
                } else
                    emptyCircleImage.setVisibility(View.INVISIBLE);
                emptyCircleName.setText(circle.getName() != null ? circle.getName() : "");

                // Counts from 10000 up are shown in units of ten thousand with at most one
                // decimal. Example: 12345 / 10000 = 1.2345, formatted "#.#" as "1.2W讨论"; 9999
                // stays "9999讨论".
                String disscussCount;
                if(circle.getArticleCount() < 10000){
                    disscussCount = circle.getArticleCount()+"讨论";
                }else{
                    disscussCount = decimalFormat.format(circle.getArticleCount()/ 10000f) + "W讨论";
                }
                emptyCircleDiscuss.setText(disscussCount);

                String followCount;
                if(circle.getFollowCount() < 10000){
                    followCount = circle.getFollowCount()+"人关注";
                }else{
                    followCount = decimalFormat.format(circle.getFollowCount() / 10000f) + "W人关注";
                }


                emptyCircleFollow.setText(followCount);

                // Follow state is looked up in FollowManager.followedTopics. A circle with topic
                // id 0 is matched by its game's app id; otherwise it is matched by the followed
                // entry's id. The first match wins.
                boolean hasSub = false;
                int userId = circle.getTopicId();
                List<FollowedUser> followedUsers = FollowManager.followedTopics;
                FollowedUser user = null;
                if (0 == userId) {
                    for (FollowedUser u : followedUsers) {
                        if (u.getAppId() == circle.getGameId()) {
                            hasSub = true;
                            user = u;
                            break;
                        }
                    }
                } else {
                    for (FollowedUser u : followedUsers) {
                        if (u.getId() == userId) {
                            hasSub = true;
                            user = u;
                            break;
                        }
                    }
                }


                if (!hasSub) {
                    emptyBtnFollow.setText(R.string.string_attention);

                    emptyBtnFollow.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    emptyBtnFollow.setText(R.string.string_has_attention);

                    emptyBtnFollow.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                }

               // A moderator of this circle sees the moderator flag instead of a follow button.
               if (FollowManager.isModeratorOf(circle.getId())) {
                    emptyBtnFollow.setVisibility(View.GONE);
                     moderatorFlag.setVisibility(View.VISIBLE);
                } else {

                    // With neither a game nor a topic there is nothing to follow. A followed entry
                    // that cannot be unfollowed also hides the button, since it could only offer
                    // an impossible unfollow.
                    if (circle.getGameId() == 0 && userId == 0) {
                        emptyBtnFollow.setVisibility(View.GONE);
                    } else {
                        if(user != null && !user.canUnfollow()){
                            emptyBtnFollow.setVisibility(View.GONE);
                        }else{
                            emptyBtnFollow.setVisibility(View.VISIBLE);
                        }
                    }
                    moderatorFlag.setVisibility(View.GONE);
               }

            }

            // The moderator views get the whole detail as their tag, so a click can open the
            // moderator list. This happens even when circleDetail is null, in which case the click
            // handler ignores the tag.
            moderatorListKey.setTag(R.id.item_tag, circleDetail);
            moderatorHeadLayout.setTag(R.id.item_tag, circleDetail);
            for (int i = 0; i < moderatorHeadLayout.getChildCount(); i++) {
                moderatorHeadLayout.getChildAt(i).setVisibility(View.GONE);
            }
            // Avatars fill the fixed child ImageViews in order, and moderators without an avatar
            // URL are skipped. Example: five moderators, three slots and the second has no avatar,
            // so the slots show moderators 1, 3 and 4 and moderator 5 is dropped.
            if (moderators != null && moderators.size() > 0) {
                int childViewIndex = 0;
                for (UserAccount user : moderators) {
                    if (!TextUtils.isEmpty(user.getAvatarUrl()) && childViewIndex < moderatorHeadLayout.getChildCount()) {
                        ImageView imageView = (ImageView) moderatorHeadLayout.getChildAt(childViewIndex++);
                        imageView.setVisibility(View.VISIBLE);
                        if (NetworkUtils.canLoadImage(imageView))
                            Glide.with(imageView).load(user.getAvatarUrl()).apply(RequestOptions.circleCropTransform()).into(imageView);
                    }
                }
                for (; childViewIndex < moderatorHeadLayout.getChildCount(); childViewIndex++) {
                    moderatorHeadLayout.getChildAt(childViewIndex).setVisibility(View.GONE);
                }
            }


            // When public buttons exist, the cover grows to 238 + 70 dp to make room for the
            // button strip. Existing child views are reused by index and missing ones are inflated
            // with the shared click listener.
            if (publicButtons != null && publicButtons.size() > 0) {
                publicBtnScroll.setVisibility(View.VISIBLE);
                int offsetDp = 70;

                emptyCircleImage.getLayoutParams().height = DeviceUtils.dpToPx(this, 238+offsetDp);
                for (int i = 0; i < publicButtons.size(); i++) {
                    final CircleDetail.PublicButton btn = publicButtons.get(i);

                    View btnView;
                    if (i < publicBtnLayout.getChildCount()) {
                        btnView = publicBtnLayout.getChildAt(i);
                    } else {
                        btnView = inflater.inflate(R.layout.item_circle_public_btn, publicBtnLayout, false);
                        btnView.setOnClickListener(publicBtnClickListener);
                        publicBtnLayout.addView(btnView);
                    }
                    btnView.setTag(R.id.item_tag, btn);
                    ImageView imageView = (ImageView) btnView.findViewById(R.id.public_btn_img);
                    TextView textView = (TextView) btnView.findViewById(R.id.public_btn_txt);
                    if (!TextUtils.isEmpty(btn.iconUrl) && NetworkUtils.canLoadImage(imageView)) {
                        Glide.with(imageView).load(btn.iconUrl).into(imageView);
                    }
                    textView.setText(btn.title != null ? btn.title : "");
                }
                // Leftover views from an earlier, longer list are removed from the end. Example:
                // five children and three buttons remove index 3 twice.
                while (publicBtnLayout.getChildCount() > publicButtons.size()) {
                    publicBtnLayout.removeViewAt(publicButtons.size());
                }
            } else {
                publicBtnScroll.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // The prompt text distinguishes three cases: no circle id (error and submit button), a
            // known circle with zero articles (invite to post first), and anything else, such as a
            // failed load (error again).
            if (circleId == 0) {
                emptyTipsNone.setText("数据异常，请稍后尝试");
                emptyBtnNone.setText(R.string.string_submit);
            } else if (circle != null && circle.getArticleCount() == 0) {
                emptyTipsNone.setText(R.string.article_none_tips);
                emptyBtnNone.setText("立马抢沙发");
            } else {
                emptyTipsNone.setText("数据异常，请稍后尝试");
                emptyBtnNone.setText(R.string.string_submit);
            }
        }
    }

    /**
     * Applies a parsed detail to the page. A null detail or a detail without a circle hides the
     * share and edit buttons and shows the empty layout. Otherwise the circle, public buttons and
     * moderators are cached, the nested sections are filled or refreshed, and sharing is prepared.
     * It is called from the request callback and from onArticleAdded.
     */
    private void applyCircleDetail(CircleDetail detail) {
        if (detail == null) {
            btnTopbarShare.setVisibility(View.GONE);
            editEssayBtn.setVisibility(View.GONE);
            updateEmptyState(true);
            return;
        }
        circleDetail = detail;

        circle = circleDetail.getCircle();
        publicButtons = circleDetail.getPublicButtons();
        moderators = circleDetail.getModerators();
        if (circle == null) {
            btnTopbarShare.setVisibility(View.GONE);
            editEssayBtn.setVisibility(View.GONE);
            updateEmptyState(true);
            return;
        }

        topbarTitle.setText(circle.getName());

        // A circle with no articles shows the empty layout, whose main button invites the first
        // post; otherwise the nested list is shown.
        if (circle.getArticleCount() == 0) {
            updateEmptyState(true);
        } else {
            updateEmptyState(false);
            // On a reload, the existing items get the new detail and notifyDataSetChanged rebinds
            // them, so the holders are not recreated. The first load adds the two section items.
            if (nestedBeans.size() > 0) {
                for (CircleSectionItem item : nestedBeans) {
                    item.detail = circleDetail;
                }
            } else {
                nestedBeans.add(new CircleSectionItem(circleDetail, 0));
                nestedBeans.add(new CircleSectionItem(circleDetail, 1));
            }

            // Passes the server's region to the adapter before the rebind. The holders created
            // earlier keep the region they were constructed with.
            parentAdapter.region = responseRegion;
            parentAdapter.notifyDataSetChanged();
        }

        // The share payload gets a JSON extra holding the circle id, for example
        // {"gamecircleid":42}. A JSONException from put leaves the extra unset.
        shareInfo = circleDetail.getShareInfo();
        if (shareInfo != null) {
            if (circle != null) {
                JSONObject uniShareentryObject = new JSONObject();
                try {
                    uniShareentryObject.put("gamecircleid",circle.getId());
                    shareInfo.setExtra(uniShareentryObject.toString());
                } catch (JSONException e) {
                }
            }

            // The share image is fetched on a new thread because loadShareBitmap blocks until
            // Glide delivers the bitmap. Without an image URL, the shared ShareHelper.shareBitmap
            // is cleared so an image from another page is not reused.
            if (!TextUtils.isEmpty(shareInfo.getImageUrl()))
                new Thread(() -> loadShareBitmap()).start();
            else
                ShareHelper.shareBitmap = null;
            btnTopbarShare.setVisibility(View.VISIBLE);
        } else {
            ShareHelper.shareBitmap = null;
            btnTopbarShare.setVisibility(View.GONE);
        }

        // A locked circle (lock state 1) hides both posting and sharing, overriding the share
        // visibility set just above.
        if (circle.getLockState() == 1) {//锁定
            btnTopbarShare.setVisibility(View.GONE);
            editEssayBtn.setVisibility(View.GONE);
        } else {
            btnTopbarShare.setVisibility(shareInfo != null ? View.VISIBLE : View.GONE);
            editEssayBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the main thread. It submits a Glide bitmap request and waits on the FutureTarget,
     * then stores the result in the static ShareHelper.shareBitmap. Any exception while waiting
     * stores null. When NetworkUtils forbids image loading, the previous value is left as it is.
     */
    private void loadShareBitmap() {
        if (NetworkUtils.canLoadImage(this)) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap().load(shareInfo.getImageUrl());
            FutureTarget<Bitmap> futureTarget = requestBuilder.submit();
            try {
                Bitmap bitmap = futureTarget.get();
                ShareHelper.shareBitmap = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                ShareHelper.shareBitmap = null;
            }
        }
    }


    /**
     * Requests the circle detail with the region code and the circle id as a decimal string.
     * Success parses a JSONObject into a CircleDetail for applyCircleDetail; any other payload, or
     * a failure, hides share and edit and shows the empty layout. Both paths first clear the
     * loading flag and may hide the progress bar.
     */
    private void loadCircleDetail(int circleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        params.put("gamecircleid", Long.toString(circleId));
        HttpClient.request(this, ApiUrls.GAME_CIRCLE_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object dataObj, String region) {
                onRequestFinished();
                // The server's region replaces responseRegion before the detail is applied, so the
                // adapter and later navigation use it.
                responseRegion = region;
                if (dataObj instanceof JSONObject) {

                    CircleDetail circleDetail = new CircleDetail((JSONObject) dataObj);
                    applyCircleDetail(circleDetail);
                } else {
                    btnTopbarShare.setVisibility(View.GONE);
                    editEssayBtn.setVisibility(View.GONE);
                    updateEmptyState(true);
                }
            }

            @Override
            public void onFailure(int errorCode, boolean showMsg, int error_type, String msg) {
                onRequestFinished();
                LogUtil.e("GameCircleInfoActivity", msg);
                // The error message is shown as a toast only when the callback asks for it; it is
                // always logged.
                if (showMsg) {
                    GameBoxApplication.showToast(msg);
                }
                if (isDestroyedOrFinishing()) {
                    return;
                }
                btnTopbarShare.setVisibility(View.GONE);
                editEssayBtn.setVisibility(View.GONE);
                updateEmptyState(true);
            }

            // Shared by both callback paths, so the progress bar is hidden whether the request
            // succeeds or fails.
            private void onRequestFinished() {
                loading = false;
                hideLoadingIfDone();
            }
        });
    }

    /**
     * True only while a reload started by reloadCircle is in flight. The first load in onCreate
     * leaves it false, so its completion still hides the progress bar.
     */
    private boolean loading = false;

    private void reloadCircle(int circleId) {
        loading = true;
        loadCircleDetail(circleId);
    }

    /**
     * Hides the progress bar only when no reload is pending.
     */
    private void hideLoadingIfDone() {
        if (!loading) {
            hideProgress();
        }
    }

    private void showProgress() {
        refreshProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the bar toward its centre over 100 ms. Because the check runs first, calling it when
     * the bar is already hidden does nothing.
     */
    private void hideProgress() {
        if (refreshProgress.getVisibility() == View.VISIBLE) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            refreshProgress.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
            refreshProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when posting must stop here because the phone-binding dialog is shown or
     * already showing. Mode 1 offers a "pass" button that continues to the certification check and
     * then the editor; mode 2 offers "cancel", which ends the flow. A bound phone, a null account
     * or any other mode returns false. The dialog cannot be cancelled by back or outside touch.
     */
    private boolean maybeShowBindPhoneDialog(final UserAccount loginResult) {
        if (loginResult != null && !loginResult.isPhoneBound() && (loginResult.getBindPhoneMode() == 1
                || loginResult.getBindPhoneMode() == 2)) {
            if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                return true;
            }
            final int openCondition = loginResult.getBindPhoneMode();
            String negativeButtonText = (openCondition == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel));
            String positiveButtonText = getString(R.string.bindphone_ok);
            bindPhoneDialog = new UniversalTwoHorBtnDialog(GameCircleInfoActivity.this, getString(R.string.tips_title), getString(R.string.bindphone_content), positiveButtonText, negativeButtonText,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            // The dialog stays open while the binding screen runs;
                            // onActivityResult for 11002 closes it on success.
                            if (dialog != null && dialog.isShowing()) {
                                Intent bingPhoneIntent = new Intent(GameCircleInfoActivity.this, BindingPhoneActivity.class);
                                bingPhoneIntent.putExtra("jumpFlag", true);
                                GameCircleInfoActivity.this.startActivityForResult(bingPhoneIntent, 11002);
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (bindPhoneDialog.isShowing()) {
                                bindPhoneDialog.dismiss();
                                bindPhoneDialog = null;
                            }
                            if (openCondition == 1) {
                                if (!maybeShowCertificationDialog(loginResult)) {
                                    EssayEditActivity.startWithCircleAndTag(GameCircleInfoActivity.this, circle, selectedTag, responseRegion);
                                }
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
     * Same pattern for real-name certification, checked only when certification state is 0 and the
     * mode is 1 or 2. Mode 1's "pass" opens the editor directly, mode 2's "cancel" stops. The
     * confirm button opens UserInfoSetPrivateActivity with request code 11001, and the dialog is
     * closed on a successful result.
     */
    private boolean maybeShowCertificationDialog(final UserAccount loginResult) {
        if (loginResult != null && loginResult.getCertificationState() == 0 && (loginResult.getCertificationMode() == 1
                || loginResult.getCertificationMode() == 2)) {
            if (certificationDialog != null && certificationDialog.isShowing()) {
                return true;
            }
            final int openCondition = loginResult.getCertificationMode();
            String negativeButtonText = (openCondition == 1 ? getString(R.string.string_pass) : getString(R.string.string_cancel));
            String positiveButtonText = getString(R.string.certification_ok_comment);
            certificationDialog = new UniversalTwoHorBtnDialog(GameCircleInfoActivity.this, getString(R.string.tips_title), getString(R.string.certification_content_comment), positiveButtonText, negativeButtonText,
                    new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
                        @Override
                        public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (dialog != null && dialog.isShowing()) {
                                Intent certificatonIntent = new Intent(GameCircleInfoActivity.this, UserInfoSetPrivateActivity.class);
                                certificatonIntent.putExtra("ceritification_valid", true);
                                GameCircleInfoActivity.this.startActivityForResult(certificatonIntent, 11001);
                            }
                        }

                        @Override
                        public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                            if (certificationDialog.isShowing()) {
                                certificationDialog.dismiss();
                                certificationDialog = null;
                            }
                            if (openCondition == 1) {
                                EssayEditActivity.startWithCircleAndTag(GameCircleInfoActivity.this, circle, selectedTag, responseRegion);
                            }
                        }
                    });
            certificationDialog.show();
            certificationDialog.setCancelable(false);
            return true;
        }
        return false;
    }

    /**
     * Handles the activity's own views: top bar, posting button and the empty-layout controls.
     * Every branch is skipped when ClickGuard rejects a repeated click.
     */
    @Override
    public void onClick(View view) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (view.getId() == R.id.btn_public_topbar_back) {
            KeyboardUtils.hideKeyboard(this);
            closePage();
        } else if (view.getId() == R.id.btn_public_topbar_share) {
            if (shareInfo != null) {
                share(shareInfo);
            }
        } else if (view.getId() == R.id.edit_essay_btn) {
            // Posting is offered only for a known circle that is not locked. It then walks login,
            // phone binding and certification, and opens the editor only when none of them stops
            // the flow.
            if (circle != null && circle.getLockState() != 1) {

                UserAccount loginResult = GameBoxApplication.getUserAccount();

                if (UserSession.isLoggedOut(this) || loginResult == null) {
                    GameBoxApplication.showToast(R.string.tips_please_login);
                    LoginActivity.start(this, responseRegion);
                } else {
                    if (!maybeShowBindPhoneDialog(loginResult)) {
                        if (!maybeShowCertificationDialog(loginResult)) {
                            EssayEditActivity.startWithCircleAndTag(GameCircleInfoActivity.this, circle, selectedTag, responseRegion);
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.empty_circle_layout) {
            // The empty header's circle area opens the linked game's page, built from a GameInfo2
            // that carries only the app id. It does nothing for circles without a game.
            if (circle != null) {
                int gameId = circle.getGameId();
                if (gameId > 0) {

                    Intent intent = new Intent(this,GameInfoActivity.class);
                    GameInfo2 game = new GameInfo2();
                    game.setAppId(gameId);
                    intent.putExtra("gameinfokey",game);
                    intent.putExtra("regioncode",responseRegion);
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.empty_btn_none) {
            // The empty layout's main button does three things: it closes the page when there is
            // no circle id, retries the load when the circle is still unknown, and otherwise
            // starts the same posting flow as the edit button.
            if (circleId == 0) {
                closePage();
            } else if (circle == null) {
                showProgress();
                loadCircleDetail(circleId);
            } else {
                UserAccount loginResult = GameBoxApplication.getUserAccount();

                if (UserSession.isLoggedOut(this) || loginResult == null) {
                    GameBoxApplication.showToast(R.string.tips_please_login);
                    LoginActivity.start(this, responseRegion);
                } else {
                    if (!maybeShowBindPhoneDialog(loginResult)) {
                        if (!maybeShowCertificationDialog(loginResult)) {
                            EssayEditActivity.startWithCircleAndTag(GameCircleInfoActivity.this, circle, selectedTag, responseRegion);
                        }
                    }
                }
            }

        } else if (view.getId() == R.id.empty_btn_follow) {

            if (UserSession.isLoggedOut(this) || GameBoxApplication.getUserAccount() == null) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, responseRegion);
            } else {
                // The tagged circle is the one set by updateEmptyState. When its topic id is 0 and
                // the game's entry is already followed, userId is replaced by that entry's id, so
                // an unfollow targets the existing follow.
                Object tag = view.getTag(R.id.item_tag);
                if (tag instanceof GameCircle) {
                    GameCircle circle = (GameCircle) tag;
                    int userId = circle.getTopicId();
                    boolean hasSub = false;
                    boolean can = true;
                    List<FollowedUser> followedUsers = FollowManager.followedTopics;
                    if (0 == userId) {
                        for (FollowedUser user : followedUsers) {
                            if (user.getAppId() == circle.getGameId()) {
                                hasSub = true;
                                userId = user.getId();
                                can = user.canUnfollow();
                                break;
                            }
                        }
                    } else {
                        for (FollowedUser user : followedUsers) {
                            if (user.getId() == userId) {
                                hasSub = true;
                                can = user.canUnfollow();
                                break;
                            }
                        }
                    }

                    // A successful follow or unfollow updates only this button's text and colour;
                    // FollowManager's list is not re-read here. A follow failure shows a toast,
                    // while an unfollow failure only hides the progress bar.
                    if (!hasSub) {
                        showProgress();
                        FollowManager.follow(this, userId, circle.getGameId(), "108",new FollowCallback() {
                            @Override
                            public void onSuccess() {
                                GameBoxApplication.showToast("关注成功！");
                                hideProgress();
                                emptyBtnFollow.setText(R.string.string_has_attention);
                                emptyBtnFollow.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                            }

                            @Override
                            public void onFailure() {
                                hideProgress();
                                GameBoxApplication.showToast("关注失败！");
                            }
                        });
                    } else {
                        // An entry that cannot be unfollowed makes the click do nothing.
                        if (can) {
                            showProgress();
                            FollowManager.unfollow(this, userId, circle.getGameId(), new FollowCallback() {
                                @Override
                                public void onSuccess() {
                                    GameBoxApplication.showToast("取关成功！");
                                    hideProgress();
                                    emptyBtnFollow.setText(R.string.string_attention);
                                    emptyBtnFollow.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                                }

                                @Override
                                public void onFailure() {
                                    hideProgress();
                                }
                            });
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.empty_circle_moderator_list_key
                || view.getId() == R.id.empty_circle_moderator_list_user_head_layout) {
            // Opens the moderator list for the tagged detail and logs the click with the circle
            // id, or 0 when the detail has no circle.
            Object tag = view.getTag(R.id.item_tag);
            if (tag instanceof CircleDetail) {
                CircleDetail detail = (CircleDetail) tag;
                GameCircleModeratorListActivity.start(this, detail, responseRegion);
                if (detail.getCircle() != null) {
                    BaseActivity.postButtonEvent(GameCircleInfoActivity.this,"60","版主成员|" + detail.getCircle().getId(),responseRegion);
                }else{
                    BaseActivity.postButtonEvent(GameCircleInfoActivity.this,"60","版主成员|"+0,responseRegion);
                }
            }
        } else if (view.getId() == R.id.empty_circle_moderator_rights_interests) {
            Object tag = view.getTag(R.id.item_tag);
            if (tag instanceof GameCircle) {
                GameCircle circle = (GameCircle) tag;
                // Apply state 1 opens the moderator application screen. Any other state shows a
                // notice that this community does not take applications. The earlier notice, if
                // any, is dismissed first so only one is on screen. The click is logged in both
                // cases.
                if (circle.getApplyModeratorState() == 1) {
                    ApplyModeratorActivity.launchWithCircle(this,circle.getId() ,responseRegion);
                } else {
                    if (moderatorTipsDialog != null && moderatorTipsDialog.isShowing())
                        moderatorTipsDialog.dismiss();
                    moderatorTipsDialog = null;
                    moderatorTipsDialog = new TipsDialog(this, getString(R.string.tips_title),
                            "本社区暂不支持申请版主，请尝试其他社区。", "朕知道了", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    moderatorTipsDialog.show();
                }

                BaseActivity.postButtonEvent(GameCircleInfoActivity.this,"60","版主权益|"+circle.getId(),responseRegion);
            }
        }
    }

    /**
     * Each ShareHelper callback posts its toast through runOnUiThread, so it works on whichever
     * thread the callback arrives.
     */
    private void share(ShareInfo shareInfo) {
        ShareHelper helper = new ShareHelper(this);
        helper.share(shareInfo, new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess(ShareHelper.ShareResult result) {
                GameCircleInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("分享成功");
                    }
                });
            }

            @Override
            public void onFailture(ShareHelper.ShareResult result, final String msg) {
                GameCircleInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast(msg);
                    }
                });
            }

            @Override
            public void onCancle(ShareHelper.ShareResult result) {
                GameCircleInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameBoxApplication.showToast("取消分享");
                    }
                });
            }
        });
    }

    /**
     * One section of the nested parent list. detail is mutable so applyCircleDetail can refresh an
     * existing item instead of replacing it.
     */
    class CircleSectionItem implements NestedParentBaseAdapter.Item {
        public CircleDetail detail;
        public int itemType;

        public CircleSectionItem(CircleDetail detail, int itemType) {
            this.detail = detail;
            this.itemType = itemType;
        }


        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Creates the header and tab holders for the nested parent list and keeps the most recently
     * created ones in topHolder and tabHolder. The scroll listener and the broadcast receiver
     * reach the visible sections through them.
     */
    class CircleAdapter<CircleInfoNestedBean> extends NestedParentBaseAdapter {

        private GameCircleInfoActivity activity;
        CircleTopHolder topHolder;
        ArticleTabHolder tabHolder;
        private int circleId = 0;
        private String region;

        public CircleAdapter(List<CircleInfoNestedBean> nestedBeans, GameCircleInfoActivity activity, int circleId, String region) {
            super(nestedBeans);
            this.activity = activity;
            this.circleId = circleId;
            this.region = region;
        }

        @Override
        public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
            topHolder = new CircleTopHolder(activity,
                    parent,
                    region);
            return topHolder;
        }

        @Override
        public NestedBaseChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
            tabHolder = new ArticleTabHolder(
                    activity,
                    parent,
                    circleId
                    , region);
            return tabHolder;
        }
    }

    /**
     * Pages are pre-built article list views owned by the activity rather than created per
     * position. isViewFromObject therefore compares the view with the returned object by identity.
     */
    class EssayInfoChildViewPagerAdapter<K extends NestedChildRecyclerView> extends PagerAdapter {

        private List<K> views;

        public EssayInfoChildViewPagerAdapter(List<K> views) {
            this.views = views != null ? views : (new ArrayList<K>());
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
            K baseChildView = getItem(position);
            // A view that is still attached to this container is detached first, because addView
            // fails for a child that already has a parent.
            if (container == baseChildView.getParent()) {
                container.removeView(baseChildView);
            }

            container.addView(baseChildView);

            return baseChildView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            K baseChildView = getItem(position);
            container.removeView(baseChildView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Tabbed article section. A RadioGroup of circle tags and a ViewPager with one
     * GameCircleArticleRecyclerView per tag are kept in step in both directions: checking a tag
     * moves the pager, and swiping checks the matching tag. The activity is held weakly, and the
     * holder reports the current page as the nested child list.
     */
    class ArticleTabHolder extends NestedBaseChildViewHolder<GameCircleInfoActivity.CircleSectionItem>
            implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
        ObservableHorizontalScrollView tagScroll;
        RadioGroup tagGroup;
        ViewPager viewPager;
        List<GameCircleTag2> tagList = null;
        CompoundButton.OnCheckedChangeListener checkedListener = null;
        WeakReference<GameCircleInfoActivity> activityRef;
        private GameCircleArticleRecyclerView currentView;
        String circleKey;

        public ArticleTabHolder(GameCircleInfoActivity activity, ViewGroup parent, long circleId, String region) {
            super(parent, R.layout.view_game_circle_info_child);
            activityRef = new WeakReference<>(activity);
            // circleKey holds the region string, which is passed to each article list it creates.
            circleKey = region;
            tagScroll = (ObservableHorizontalScrollView) itemView.findViewById(R.id.tag_layout_cont);
            tagGroup = (RadioGroup) itemView.findViewById(R.id.tag_layout);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            tagGroup.setOnCheckedChangeListener(this);
            viewPager.addOnPageChangeListener(this);

            // Checked tags use 15 dip text and unchecked ones 13 dip. The checked button's id
            // equals its tag id, which is how the matching GameCircleTag2 becomes the activity's
            // selectedTag.
            checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (activityRef.get() == null) {
                        return;
                    }
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isChecked ? 15 : 13);
                    if (isChecked) {
                        int tagId = buttonView.getId();
                        for (GameCircleTag2 tag : tagList) {
                            if (tag.id == tagId)
                                activityRef.get().selectedTag = tag;
                        }

                    }
                }
            };

            // Each new tab holder starts the activity's page list afresh, so pages from an earlier
            // holder are not reused by index.
            activityRef.get().articleViews = new ArrayList<GameCircleArticleRecyclerView>();
        }

        @Override
        public void bind(GameCircleInfoActivity.CircleSectionItem data) {
            if (data == null || data.detail == null) {
                return;
            }

            if (activityRef.get() == null) {
                return;
            }

            // Tags and pages are built only on the first bind that has tags. Later binds just
            // resume the current page, so a reload does not rebuild the tab strip.
            if (tagList == null || tagList.size() == 0) {
                GameCircle circle = data.detail.getCircle();
                if (circle == null) {
                    return;
                }
                int circleId = circle.getId();

                List<GameCircleTag2> tagList = data.detail.getTagList();
                if (tagList == null) {
                    tagList = new ArrayList<GameCircleTag2>();
                }
                this.tagList = tagList;
                LayoutInflater inflater = LayoutInflater.from(tagGroup.getContext());
                for (int i = 0; i < tagList.size(); i++) {
                    GameCircleTag2 tag = tagList.get(i);
                    RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.view_game_circle_tab_tag, tagGroup, false);
                    // The radio button id is the tag id. onCheckedChanged and the checked listener
                    // rely on this to map a check back to a tag and a page.
                    radioButton.setId(tag.id);
                    radioButton.setText(tag.name);

                    radioButton.setOnCheckedChangeListener(checkedListener);

                    tagGroup.addView(radioButton);

                    GameCircleArticleRecyclerView v = new GameCircleArticleRecyclerView(activityRef.get(), circleId, tag.id, tag.type, this.circleKey, null);
                    activityRef.get().articleViews.add(v);
                }
                // With a single tag, or none, the tag strip is hidden and only the page is shown.
                if(tagList.size() < 2){
                    tagScroll.setVisibility(View.GONE);
                }else{
                    tagScroll.setVisibility(View.VISIBLE);
                }

                // With no tags there are no pages, so no pager adapter is set.
                if (activityRef.get().articleViews.size() == 0) {
                    return;
                }

                EssayInfoChildViewPagerAdapter adapter = new EssayInfoChildViewPagerAdapter<GameCircleArticleRecyclerView>(activityRef.get().articleViews);
                currentView = activityRef.get().articleViews.get(viewPager.getCurrentItem());

                // The current pager index is kept across setAdapter. The off-screen limit keeps
                // every page alive: for example, four tags give a limit of 3, so switching tabs
                // does not recreate lists.
                int defItem = viewPager.getCurrentItem();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(defItem);
                viewPager.setOffscreenPageLimit(tagList.size() - 1);
                // Checking the first radio button fires the group's listener, which selects page
                // 0, and the checked listener, which sets selectedTag.
                for (int i = 0; i < tagGroup.getChildCount(); i++) {
                    View childView = tagGroup.getChildAt(i);
                    if (childView instanceof RadioButton) {
                        ((RadioButton) childView).setChecked(true);
                        break;
                    }
                }

                // center the checked tag once the layout has settled
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tagGroup.getChildCount(); i++) {
                            View childView = tagGroup.getChildAt(i);
                            RadioButton radioButton = null;
                            if (childView instanceof RadioButton) {
                                radioButton = (RadioButton) childView;
                            }
                            if (radioButton != null && radioButton.isChecked()) {
                                int left = tagScroll.getScrollX();
                                int x = radioButton.getLeft() - left + (tagGroup.getPaddingLeft() + tagGroup.getPaddingRight());
                                int targetScrollLeft = x - tagScroll.getWidth() / 2;
                                tagScroll.smoothScrollBy(targetScrollLeft, 0);
                            }
                        }
                    }
                }, 160);
            }

            // Every bind marks the pager's current page as the active child and calls its
            // onResume.
            currentView = activityRef.get().articleViews.get(viewPager.getCurrentItem());
            if (currentView != null)
                currentView.onResume();
        }

        /**
         * The nested parent list forwards scrolling to this view, so it must track the page being
         * shown.
         */
        @Override
        public NestedChildRecyclerView getChildRecyclerView() {
            return currentView;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Pauses the videos of the previously shown page when a different page is selected,
         * resumes the new one, then checks the radio button at the same index.
         */
        @Override
        public void onPageSelected(int position) {
            if (activityRef.get() == null) {
                return;
            }
            if (currentView != null) {
                if(currentView != activityRef.get().articleViews.get(position)){
                    currentView.pauseVideos();
                }
            }

            currentView = activityRef.get().articleViews.get(position);
            if (currentView != null)
                currentView.onResume();

            // Only RadioButton children are counted, so a non-radio child in the group does not
            // shift the index mapping.
            int radioPosition = 0;
            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                View childView = tagGroup.getChildAt(i);
                if (childView instanceof RadioButton) {
                    if (radioPosition == position) {
                        ((RadioButton) childView).setChecked(true);
                    }
                    radioPosition++;
                }
            }
        }

        /**
         * Maps the checked id to its position among the RadioButton children and shows that page.
         * It then scrolls the strip by the button's offset minus half the strip width. Example:
         * left 400, scrollX 100 and paddings 10 + 10 give 320; with a width of 600 the strip
         * scrolls by 320 - 300 = 20 px.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int position = 0;
            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                View childView = tagGroup.getChildAt(i);
                if (childView instanceof RadioButton) {
                    if (childView.getId() == checkedId) {
                        viewPager.setCurrentItem(position);
                        break;
                    }
                    position++;
                }
            }

            View selected = tagGroup.findViewById(checkedId);
            int left = tagScroll.getScrollX();
            int x = selected.getLeft() - left + (tagGroup.getPaddingLeft() + tagGroup.getPaddingRight());
            int targetScrollLeft = x - tagScroll.getWidth() / 2;
            tagScroll.smoothScrollBy(targetScrollLeft, 0);
        }

    }

    /**
     * Header section of the nested list: cover, icon, counts, follow button, up to three pinned
     * articles, moderator avatars and public buttons. Click targets carry their data as the
     * item_tag, which onClick reads. The holder uses the activity's circle, progress bar and
     * notice dialog through the outer instance.
     */
    class CircleTopHolder extends NestedBaseTopViewHolder<CircleSectionItem> implements View.OnClickListener {
        WeakReference<GameCircleInfoActivity> activityRef;
        View circleInfoLayout;
        ImageView circleImage;
        ImageView circleIcon;
        TextView circleName;
        TextView circleDiscuss;
        TextView circleFollow;
        TextView circleGame;
        View topArticleLayout;
        TextView followButton;
        ArticleContentView[] topArticles;
        TextView moderatorListKey;
        FrameLayout moderatorHeadLayout;
        TextView moderatorRights;
        ImageView moderatorFlag;
        HorizontalScrollView publicBtnScroll;
        LinearLayout publicBtnLayout;
        View.OnClickListener publicBtnClickListener;

        DecimalFormat countFormat = new DecimalFormat("#.#");

        private LayoutInflater inflater;

        String regionCode;

        public CircleTopHolder(GameCircleInfoActivity activity, ViewGroup parent, String region) {
            super(parent, R.layout.view_game_circle_info_top);
            activityRef = new WeakReference<>(activity);
            regionCode = region;

            inflater = LayoutInflater.from(activityRef.get());
            circleInfoLayout = itemView.findViewById(R.id.circle_info_layout);
            circleImage = (ImageView) itemView.findViewById(R.id.circle_image);
            circleIcon = (ImageView) itemView.findViewById(R.id.circle_icon);
            circleName = (TextView) itemView.findViewById(R.id.circle_name);
            circleDiscuss = (TextView) itemView.findViewById(R.id.circle_discuss);
            circleFollow = (TextView) itemView.findViewById(R.id.circle_follow);
            circleGame = (TextView) itemView.findViewById(R.id.circle_game);
            topArticleLayout = itemView.findViewById(R.id.circle_top_article_layout);
            followButton = (TextView) itemView.findViewById(R.id.btn_follow);
            topArticles = new ArticleContentView[]{
                    (ArticleContentView) itemView.findViewById(R.id.circle_top_article1),
                    (ArticleContentView) itemView.findViewById(R.id.circle_top_article2),
                    (ArticleContentView) itemView.findViewById(R.id.circle_top_article3)
            };

            moderatorListKey = (TextView) itemView.findViewById(R.id.circle_moderator_list_key);
            moderatorHeadLayout = (FrameLayout) itemView.findViewById(R.id.circle_moderator_list_user_head_layout);
            moderatorRights = (TextView) itemView.findViewById(R.id.circle_moderator_rights_interests);
            moderatorFlag = (ImageView) itemView.findViewById(R.id.bg_icon_gamecircle_moderator_flag);

            publicBtnScroll = (HorizontalScrollView) itemView.findViewById(R.id.circle_public_btn_layout_cont);
            publicBtnLayout = (LinearLayout) itemView.findViewById(R.id.circle_public_btn_layout);

            circleInfoLayout.setOnClickListener(this);
            followButton.setOnClickListener(this);
            for (ArticleContentView view : topArticles) {
                view.setOnClickListener(this);
            }

            moderatorListKey.setOnClickListener(this);
            moderatorHeadLayout.setOnClickListener(this);
            moderatorRights.setOnClickListener(this);
            moderatorListKey.setOnClickListener(this);

            // Public buttons in the header are routed through onModeratorTagClick with the region
            // the holder was created with.
            publicBtnClickListener = v -> onModeratorTagClick(region, v);
            moderatorFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity's current circle rather than the one this holder last
                    // bound.
                    BaseActivity.showBecomeModeratorPopup(GameCircleInfoActivity.this.circle);
                }
            });
        }

        /**
         * Same handling as the activity's onPublicButtonClick: action type 27 gets its own event
         * label, then Navigator opens the target. It returns early on a rejected click or a
         * collected activity.
         */
        private void onModeratorTagClick(String region,View view) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }

            if(activityRef.get() == null){
                return;
            }

            Object tag = view.getTag(R.id.item_tag);
            if (tag instanceof CircleDetail.PublicButton) {
                CircleDetail.PublicButton btn = (CircleDetail.PublicButton) tag;
                if(btn.actionType == 27 ){
                    BaseActivity.postButtonEvent(activityRef.get(),"60","版主招募icon|" + btn.id,region);
                }else{
                    BaseActivity.postButtonEvent(activityRef.get(),"60","除版主招募icon|" + btn.id,region);
                }

                Navigator.open(activityRef.get(), null,
                        btn.title, btn.actionType, btn.actionParam, region);
            }
        }

        /**
         * Height source for the top bar fade: the cover image when it is visible, otherwise its
         * parent container.
         */
        View getAnchorView() {
            return circleImage.getVisibility() == View.VISIBLE ? circleImage : (View) circleImage.getParent();
        }

        /**
         * Fills the circle part of the header. It is also called by the broadcast receiver to
         * refresh the follow state without a full rebind. The info area's tag is the game id as an
         * Integer, which onClick unpacks. The counts use the same ten-thousand formatting, and the
         * follow lookup uses the same rules, as the empty layout.
         */
        void bindCircle(GameCircle circle) {
            if (circle != null) {
                final  int gameId = circle.getGameId();
                moderatorRights.setTag(R.id.item_tag, circle);
                followButton.setTag(R.id.item_tag, circle);
                circleInfoLayout.setTag(R.id.item_tag, circle.getGameId());
                if (!TextUtils.isEmpty(circle.getIconUrl())) {
                    if (NetworkUtils.canLoadImage(itemView.getContext()))
                        Glide.with(itemView.getContext()).load(circle.getIconUrl()).into(circleIcon);
                } else
                    circleIcon.setImageResource(R.drawable.bg_icon_on_loading);
                if (!TextUtils.isEmpty(circle.getCoverImage())) {
                    circleImage.setVisibility(View.VISIBLE);
                    if (NetworkUtils.canLoadImage(itemView.getContext()))
                        Glide.with(itemView.getContext()).load(circle.getCoverImage()).into(circleImage);
                } else
                    circleImage.setVisibility(View.INVISIBLE);
                circleName.setText(circle.getName() != null ? circle.getName() : "");
                circleGame.setVisibility(circle.getGameId() > 0 ? View.VISIBLE : View.INVISIBLE);
                String disscussCount;
                if(circle.getArticleCount() < 10000){
                    disscussCount = circle.getArticleCount()+"讨论";
                }else{
                    disscussCount = countFormat.format(circle.getArticleCount()/ 10000f) + "W讨论";
                }
                circleDiscuss.setText(disscussCount);

                String followCount;
                if(circle.getFollowCount() < 10000){
                    followCount = circle.getFollowCount()+"人关注";
                }else{
                    followCount = countFormat.format(circle.getFollowCount() / 10000f) + "W人关注";
                }
                circleFollow.setText(followCount);

                boolean hasSub = false;
                int userId = circle.getTopicId();
                List<FollowedUser> followedUsers = FollowManager.followedTopics;
                FollowedUser user = null;
                if (0 == userId) {
                    for (FollowedUser u : followedUsers) {
                        if (u.getAppId() == circle.getGameId()) {
                            hasSub = true;
                            user = u;
                            break;
                        }
                    }
                } else {
                    for (FollowedUser u : followedUsers) {
                        if (u.getId() == userId) {
                            hasSub = true;
                            user = u;
                            break;
                        }
                    }
                }


                if (!hasSub) {
                    followButton.setText(R.string.string_attention);

                    followButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                } else {
                    followButton.setText(R.string.string_has_attention);
                    followButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                }

                // A moderator sees the flag instead of the follow button. Otherwise the button is
                // hidden when there is nothing to follow, or when the followed entry cannot be
                // unfollowed.
                if (FollowManager.isModeratorOf(circle.getId())) {
                    followButton.setVisibility(View.GONE);
                        moderatorFlag.setVisibility(View.VISIBLE);
                } else {
                    if (gameId == 0 && userId == 0) {
                        followButton.setVisibility(View.GONE);
                    } else {
                        if(user != null && !user.canUnfollow()){
                            followButton.setVisibility(View.GONE);
                        }else{
                            followButton.setVisibility(View.VISIBLE);
                        }
                    }
                    moderatorFlag.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public void bind(CircleSectionItem data) {

            // An item without a detail hides the whole header instead of showing stale data.
            if (data == null || data.detail == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            CircleDetail detail = data.detail;
            GameCircle circle = detail.getCircle();
            List<Article> articles = detail.getTopArticles();
            List<CircleDetail.PublicButton> publicButtons = detail.getPublicButtons();
            List<UserAccount> moderators = detail.getModerators();

            bindCircle(circle);

            // Up to three pinned articles fill fixed slots in order. For example, two articles
            // show slots 1 and 2 and hide slot 3. Hidden slots get a null tag, so onClick ignores
            // them.
            if (articles == null || articles.size() <= 0) {
                topArticleLayout.setVisibility(View.GONE);
                for (int i = 0; i < topArticles.length; i++) {
                    topArticles[i].setVisibility(View.GONE);
                    topArticles[i].setTag(R.id.item_tag, null);
                }
            } else {
                topArticleLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < topArticles.length; i++) {
                    if (i < articles.size() && articles.get(i) != null) {
                        topArticles[i].setVisibility(View.VISIBLE);
                        Article article = articles.get(i);
                        topArticles[i].setContent(article.getTitle(), article.getLabel());
                        topArticles[i].setTag(R.id.item_tag, article);
                    } else {
                        topArticles[i].setVisibility(View.GONE);
                        topArticles[i].setTag(R.id.item_tag, null);
                    }
                }
            }

            // Avatars fill the fixed slots in order and moderators without an avatar URL are
            // skipped, exactly as in the empty layout.
            moderatorListKey.setTag(R.id.item_tag, detail);
            moderatorHeadLayout.setTag(R.id.item_tag, detail);
            for (int i = 0; i < moderatorHeadLayout.getChildCount(); i++) {
                moderatorHeadLayout.getChildAt(i).setVisibility(View.GONE);
            }
            if (moderators != null && moderators.size() > 0) {
                int childViewIndex = 0;
                for (UserAccount user : moderators) {
                    if (!TextUtils.isEmpty(user.getAvatarUrl()) && childViewIndex < moderatorHeadLayout.getChildCount()) {
                        ImageView imageView = (ImageView) moderatorHeadLayout.getChildAt(childViewIndex++);
                        imageView.setVisibility(View.VISIBLE);
                        if (NetworkUtils.canLoadImage(imageView))
                            Glide.with(imageView).load(user.getAvatarUrl()).apply(RequestOptions.circleCropTransform()).into(imageView);
                    }
                }
                for (; childViewIndex < moderatorHeadLayout.getChildCount(); childViewIndex++) {
                    moderatorHeadLayout.getChildAt(childViewIndex).setVisibility(View.GONE);
                }
            }


            // With public buttons the cover is 238 + 70 dp tall, without them 238 dp. Button views
            // are reused by index, extra ones inflated and surplus ones removed from the end.
            if (publicButtons != null && publicButtons.size() > 0) {
                publicBtnScroll.setVisibility(View.VISIBLE);
                int offsetDp = 70;
                circleImage.getLayoutParams().height = DeviceUtils.dpToPx(activityRef.get(), 238+offsetDp);
                for (int i = 0; i < publicButtons.size(); i++) {
                    final CircleDetail.PublicButton btn = publicButtons.get(i);

                    View btnView;
                    if (i < publicBtnLayout.getChildCount()) {
                        btnView = publicBtnLayout.getChildAt(i);
                    } else {
                        btnView = inflater.inflate(R.layout.item_circle_public_btn, publicBtnLayout, false);
                        btnView.setOnClickListener(publicBtnClickListener);
                        publicBtnLayout.addView(btnView);
                    }
                    btnView.setTag(R.id.item_tag, btn);
                    ImageView imageView = (ImageView) btnView.findViewById(R.id.public_btn_img);
                    TextView textView = (TextView) btnView.findViewById(R.id.public_btn_txt);
                    if (!TextUtils.isEmpty(btn.iconUrl) && NetworkUtils.canLoadImage(imageView)) {
                        Glide.with(imageView).load(btn.iconUrl).into(imageView);
                    }
                    textView.setText(btn.title != null ? btn.title : "");
                }
                while (publicBtnLayout.getChildCount() > publicButtons.size()) {
                    publicBtnLayout.removeViewAt(publicButtons.size());
                }
            } else {
                publicBtnScroll.setVisibility(View.GONE);
                circleImage.getLayoutParams().height = DeviceUtils.dpToPx(activityRef.get(), 238);
            }

            // The cover's layout params were changed in place, so a layout pass is requested to
            // apply the new height.
            circleImage.requestLayout();

        }

        @Override
        public void onClick(final View view) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }

            if (activityRef.get() == null) {
                return;
            }

            // Every click target here must carry an item_tag; views without one, such as hidden
            // article slots, are ignored.
            Object tag = view.getTag(R.id.item_tag);
            if (tag == null) {
                return;
            }

            if (view.getId() == R.id.circle_info_layout) {
                // The info area's tag is the game id Integer set in bindCircle. Only a positive id
                // opens the game page.
                if (tag instanceof Integer) {
                    int gameId = (Integer) tag;
                    if (gameId > 0) {

                        Intent intent = new Intent(activityRef.get(),GameInfoActivity.class);
                        GameInfo2 game = new GameInfo2();
                        game.setAppId(gameId);
                        intent.putExtra("gameinfokey",game);
                        intent.putExtra("regioncode",regionCode);
                        activityRef.get().startActivity(intent);
                    }
                }
            } else if (view.getId() == R.id.circle_top_article1
                    || view.getId() == R.id.circle_top_article2
                    || view.getId() == R.id.circle_top_article3) {
                if (tag instanceof Article) {
                    Article article = (Article) tag;
                    // Only articles with state 0 and a positive id open; other states are ignored.
                    if (article.getState() == 0 && article.getId() > 0) {
                        EssayInfoActivity.openByArticle(activityRef.get(), article, regionCode);
                    }
                }
            } else if (view.getId() == R.id.btn_follow) {
                // Same follow and unfollow logic as the empty layout's follow button, applied to
                // this header's button and using the activity's progress bar.
                if (UserSession.isLoggedOut(activityRef.get()) || GameBoxApplication.getUserAccount() == null) {
                    GameBoxApplication.showToast(R.string.tips_please_login);
                    LoginActivity.start(activityRef.get(), regionCode);
                } else {
                    if (tag instanceof GameCircle) {
                        GameCircle circle = (GameCircle) tag;
                        int userId = circle.getTopicId();
                        boolean hasSub = false;
                        boolean can = true;
                        List<FollowedUser> followedUsers = FollowManager.followedTopics;
                        if (0 == userId) {
                            for (FollowedUser user : followedUsers) {
                                if (user.getAppId() == circle.getGameId()) {
                                    hasSub = true;
                                    userId = user.getId();
                                    can = user.canUnfollow();
                                    break;
                                }
                            }
                        } else {
                            for (FollowedUser user : followedUsers) {
                                if (user.getId() == userId) {
                                    hasSub = true;
                                    can = user.canUnfollow();
                                    break;
                                }
                            }
                        }

                        if (!hasSub) {
                            showProgress();
                            FollowManager.follow(activityRef.get(), userId, circle.getGameId(), "108",new FollowCallback() {
                                @Override
                                public void onSuccess() {
                                    GameBoxApplication.showToast("关注成功！");
                                    hideProgress();
                                    followButton.setText(R.string.string_has_attention);
                                    followButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                                }

                                @Override
                                public void onFailure() {
                                    hideProgress();
                                    GameBoxApplication.showToast("关注失败！");
                                }
                            });
                        } else {
                            if (can) {
                                showProgress();
                                FollowManager.unfollow(activityRef.get(), userId, circle.getGameId(), new FollowCallback() {
                                    @Override
                                    public void onSuccess() {
                                        GameBoxApplication.showToast("取关成功！");
                                        hideProgress();
                                        followButton.setText(R.string.string_attention);
                                        followButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
                                    }

                                    @Override
                                    public void onFailure() {
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    }
                }
            } else if (view.getId()== R.id.circle_moderator_list_key
                    || view.getId()==R.id.circle_moderator_list_user_head_layout) {
                if (tag instanceof CircleDetail) {
                    CircleDetail detail = (CircleDetail) tag;
                    GameCircleModeratorListActivity.start(activityRef.get(), detail, regionCode);
                    if (detail.getCircle() != null) {
                        BaseActivity.postButtonEvent(activityRef.get(),"60","版主成员|"+detail.getCircle().getId(),regionCode);
                    }else{
                        BaseActivity.postButtonEvent(activityRef.get(),"60","版主成员|"+0,regionCode);
                    }
                }
            } else if (view.getId()== R.id.circle_moderator_rights_interests) {
                if (tag instanceof GameCircle) {
                    GameCircle circle = (GameCircle) tag;
                    // Apply state 1 opens the application screen; otherwise the activity's single
                    // notice dialog is replaced and shown. The click is logged in both cases.
                    if (circle.getApplyModeratorState() == 1) {
                        ApplyModeratorActivity.launchWithCircle(activityRef.get(),circle.getId(), regionCode);
                    } else {
                        if (moderatorTipsDialog != null && moderatorTipsDialog.isShowing())
                            moderatorTipsDialog.dismiss();
                        moderatorTipsDialog = null;
                        moderatorTipsDialog = new TipsDialog(activityRef.get(), activityRef.get().getString(R.string.tips_title),
                                "本社区暂不支持申请版主，请尝试其他社区。", "朕知道了", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        moderatorTipsDialog.show();
                    }

                    BaseActivity.postButtonEvent(activityRef.get(),"60","版主权益|"+circle.getId(),regionCode);
                }
            }

        }


    }
}
