/*
 * Extends the JzvdStd player with an author or subscription bar that appears only in fullscreen, a
 * mobile-data prompt before the first play, and play reporting. Callers set it up with
 * setGameSource for reporting, and with setAuthorSource, which turns on authorMode and supplies
 * the Article behind the bar. updateAuthorViews redraws the bar from videoInfo, the current screen
 * and the follow lists cached in FollowManager. It runs after setUp, a fullscreen or normal-screen
 * switch, a start-image update and playback completion. Taps on the bar open the game, author or
 * circle page, or send follow requests whose callbacks reset the status button through
 * updateFollowButton.
 */
package com.cw.gamebox.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.AnimationHelper;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.helper.BorderTransformation;

import java.util.HashMap;
import java.util.Map;
import com.cw.gamebox.http.HttpHelper;

/**
 * 视频播放器
 */
public class EwJzvdStd extends JzvdStd implements View.OnClickListener {
    /**
     * Each call to showWifiDialog replaces it.
     */
    private UniversalTwoHorBtnDialog wifiTipDialog;
    /**
     * Views of the author bar. statusView is the follow button, and authorButton opens the game
     * page; it shows only for circle videos with a positive game id.
     */
    protected ConstraintLayout followLayout;
    protected ImageView portraitView;
    protected TextView authorNameView;
    protected TextView authorButton, statusView;
    /**
     * Set only by setAuthorSource and never cleared in this class. Together with a non-null
     * videoInfo it enables the bar and the author-related tap handling.
     */
    protected boolean authorMode;
    /**
     * 用于视频播放时上报服务器及页面跳转
     */
    private Activity activity;
    /**
     * gameId and sourceType come from setGameSource and are used only for VideoReporter when play
     * starts from the normal state. They stay 0 if setGameSource was never called.
     */
    private int gameId;
    private int sourceType;
    /**
     * 全屏时显示的作者/订阅号信息
     */
    private Article videoInfo;
    /**
     * Sent with follow requests and page launches. In author mode, gotoFullscreen overwrites it
     * with "30900".
     */
    private String regionCode;


    public EwJzvdStd(Context context) {
        super(context);
    }

    public EwJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every follow-bar id looked up in init, or those findViewById
        // calls return null.
        return R.layout.ew_jz_layout_standard;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        // The media engine is always JZMediaExo, whatever the caller wants, and display type 0 is
        // applied on every setUp.
        super.setUp(jzDataSource, screen, JZMediaExo.class);
        setVideoImageDisplayType(0);
        // The title shows only in fullscreen. In author mode, updateAuthorViews then hides it
        // again in favour of the follow bar.
        if (screen == SCREEN_FULLSCREEN) {
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        // The battery and time layout is hidden in every screen mode after setUp.
        batteryTimeLayout.setVisibility(View.GONE);
        updateAuthorViews();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // 7 = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        FULLSCREEN_ORIENTATION = 7;

        // These lookups need the views from getLayoutId. The listeners below send these taps to
        // this class's onClick, so the author-bar ids are handled here before any fall through to
        // JzvdStd.
        followLayout = findViewById(R.id.layout_follow);
        portraitView = findViewById(R.id.item_portrait);
        authorNameView = findViewById(R.id.item_author_name);
        authorButton = findViewById(R.id.item_author_btn);
        statusView = findViewById(R.id.item_status);

        titleTextView.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        authorButton.setOnClickListener(this);
        statusView.setOnClickListener(this);
    }


    /**
     * These state callbacks only delegate to JzvdStd and add no behaviour.
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // Redraws the author bar after completion so it matches the current screen and follow
        // state.
        updateAuthorViews();
    }

    @Override
    public void changeUIToPreparingPlaying() {
        // Only normal and fullscreen screens get this set of control visibilities. For any other
        // screen mode the method changes nothing.
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisiblity(VISIBLE, VISIBLE,
                    INVISIBLE, VISIBLE, VISIBLE,
                    INVISIBLE, INVISIBLE);
            // updateStartImage also redraws the author bar through the override below.
            updateStartImage();
        }
    }


    /**
     * Configures reporting only and leaves authorMode untouched. It can be combined with
     * setAuthorSource; both write the same activity field, so the last call wins.
     */
    public void setGameSource(Activity activity, int gameId, int sourceType) {
        this.activity = activity;
        this.gameId = gameId;
        this.sourceType = sourceType;
    }

    /**
     * Turns on author mode but does not redraw. The bar appears on the next setUp, screen switch
     * or start-image update.
     */
    public void setAuthorSource(Activity activity, Article videoInfo, String regionCode) {
        this.activity = activity;
        this.videoInfo = videoInfo;
        this.regionCode = regionCode;
        authorMode = true;
    }

    @Override
    public void showWifiDialog() {
        wifiTipDialog = null;
        wifiTipDialog = new UniversalTwoHorBtnDialog(getContext(), "提示", "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // WIFI_TIP_DIALOG_SHOWED is a static Jzvd flag, so once the user accepts, no
                // player instance shows this prompt again while the flag stays set.
                WIFI_TIP_DIALOG_SHOWED = true;
                startVideo();
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cancelling releases every Jzvd player, not only this one, and clears any
                // floating window.
                Jzvd.releaseAllVideos();
                clearFloatScreen();
            }
        });
        wifiTipDialog.show();
    }

    /**
     * 根据当前播放状态处理开始按钮点击
     */
    @Override
    protected void clickStart() {
        LogUtil.d("EwJzvdStd", "onClick start [" + this.hashCode() + "] ");
        // Without a current URL, the tap is ignored in every state.
        if (jzDataSource == null || jzDataSource.urlsMap == null || jzDataSource.urlsMap.isEmpty()
                || jzDataSource.getCurrentUrl() == null) {
            return;
        }
        if (state == Jzvd.STATE_NORMAL) {
            // 上报服务端视频播放数据
            if (null != activity && !activity.isFinishing()) {
                VideoReporter.report(activity, gameId, jzDataSource.getCurrentUrl().toString(), jzDataSource.title, sourceType);
            }
            // URLs starting with "file" or "/" count as local and skip both network checks. For
            // example, "/sdcard/a.mp4" goes straight to startVideo.
            if (!jzDataSource.getCurrentUrl().toString().startsWith("file") && //本地视频不需要网络判断
                    !jzDataSource.getCurrentUrl().toString().startsWith("/")) {
                // A network type of 0 stops playback with a toast. Otherwise, off Wi-Fi, the
                // prompt is shown until it has been accepted once.
                if (HttpHelper.getNetworkType(getContext()) == 0 && HttpHelper.getNetworkType(getContext()) == 0) {
                    GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                    return;
                } else if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
            }
            startVideo();
        } else if (state == Jzvd.STATE_PLAYING) {
            LogUtil.i("EwJzvdStd", "pauseVideo [" + this.hashCode() + "] ");
            // The URL being paused is recorded in EwHomeJzvdStd.sharedTag before the pause.
            EwHomeJzvdStd.sharedTag = jzDataSource.getCurrentUrl();
            // Pause and resume call the media interface directly and then the state callbacks to
            // update the controls, so the video is not prepared again.
            mediaInterface.pause();
            onStatePause();
        } else if (state == Jzvd.STATE_PAUSE) {
            mediaInterface.start();
            onStatePlaying();
        } else if (state == Jzvd.STATE_AUTO_COMPLETE) {
            // After completion, a tap restarts playback with no report and no network check.
            startVideo();
        }
    }


    @Override
    public void gotoNormalScreen() {
        // Restores the title and hides the follow bar in every mode, including outside author
        // mode.
        super.gotoNormalScreen();
        titleTextView.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.GONE);
    }

    @Override
    public void gotoFullscreen() {
        setVideoImageDisplayType(0);
        super.gotoFullscreen();
        // Re-applies author mode with the region code replaced by "30900". From fullscreen on,
        // follow requests and page launches send that value instead of the one passed to
        // setAuthorSource.
        if (authorMode && null != videoInfo) {
            setAuthorSource(activity, videoInfo, "30900");
        }
        updateAuthorViews();
    }

    @Override
    public void updateStartImage() {
        // Redraws the author bar after each start-image update, for example from
        // changeUIToPreparingPlaying.
        super.updateStartImage();
        updateAuthorViews();
    }

    @Override
    public void setScreenNormal() {
        // Going back to normal screen hides the follow bar again through updateAuthorViews.
        super.setScreenNormal();
        updateAuthorViews();
    }

    @Override
    public void onClick(View v) {
        // A title tap acts as back only while the back button is visible.
        if (v.getId() == R.id.title) {
            if (backButton.getVisibility() == VISIBLE) {
                backPress();
            }
        } else if (v.getId() == R.id.item_author_btn) {
            // Every author-bar handler uses the same guard: the tapped view is visible, author
            // mode is on with videoInfo, and the player is fullscreen. Otherwise the tap does
            // nothing.
            if (v.getVisibility() == VISIBLE && authorMode && null != videoInfo && screen == SCREEN_FULLSCREEN) {
                // Only a positive game id opens the game page. It is wrapped in a GameInfo2 with
                // just the app id set.
                int gameId = videoInfo.getGameId();
                if (gameId > 0) {
                    if (activity != null && !activity.isFinishing()) {
                        // The player leaves fullscreen before the new activity is started.
                        Jzvd.backPress();
                        GameInfo2 gameInfo = new GameInfo2();
                        gameInfo.setAppId(gameId);
                        Intent intent = new Intent(activity, GameInfoActivity.class);
                        intent.putExtra("gameinfokey", gameInfo);
                        intent.putExtra("regioncode", regionCode);
                        activity.startActivity(intent);
                    }
                }
            }
        } else if (v.getId() == R.id.item_status) {
            if (v.getVisibility() == VISIBLE && authorMode && null != videoInfo && screen == SCREEN_FULLSCREEN) {
                // A logged-in user with an account follows or unfollows. Otherwise the else branch
                // leaves fullscreen and opens login.
                UserAccount account = GameBoxApplication.getUserAccount();
                if (activity != null && !activity.isFinishing()) {
                    if (!UserSession.isLoggedOut(activity) && account != null) {
                        int circleid = videoInfo.getCircleId();
                        // A circle id of 0 or less means a user author. The tap toggles the
                        // follow: -1 (unfollow) if the author is in followedUserIds, 1 otherwise.
                        // Tapping your own video does nothing.
                        if (circleid <= 0) {
                            if (account.getUserId() != videoInfo.getAuthorId()) {
                                boolean isCareedUser = false;
                                if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                                    for (Integer i : FollowManager.followedUserIds) {
                                        if (i.intValue() == videoInfo.getAuthorId()) {
                                            isCareedUser = true;
                                        }
                                    }
                                }
                                if (isCareedUser) {
                                    requestFollow(videoInfo.getAuthorId(), -1);
                                } else {
                                    requestFollow(videoInfo.getAuthorId(), 1);
                                }
                            }
                        } else {
                            // For circles the tap can only follow. If the circle is already in
                            // followedTopics, a toast is shown and no request is sent.
                            boolean isCareedCircle = false;
                            if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                                for (FollowedUser i : FollowManager.followedTopics) {
                                    if (i.getId() == videoInfo.getCircleId()) {
                                        isCareedCircle = true;
                                    }
                                }
                            }
                            if (isCareedCircle) {
                                GameBoxApplication.showToast("该订阅号已关注~~");
                            } else {
                                this.followCircle(videoInfo.getCircleId());
                            }
                        }
                    } else {
                        Jzvd.backPress();
                        GameBoxApplication.showToast(R.string.tips_please_login);
                        LoginActivity.start(activity, regionCode);
                    }
                }
            }
        } else if (v.getId() == R.id.item_portrait || v.getId() == R.id.item_author_name) {
            if (v.getVisibility() == VISIBLE && authorMode && null != videoInfo && screen == SCREEN_FULLSCREEN) {
                // The portrait and the name open the author's homepage when circle id is 0 or
                // less, and the circle page otherwise.
                if (videoInfo.getCircleId() <= 0) {
                    if (activity != null && !activity.isFinishing()) {
                        Jzvd.backPress();
                        UserHomepageActivity.launch(activity, videoInfo.getAuthorId(), regionCode);
                    }
                } else {
                    if (activity != null && !activity.isFinishing()) {
                        Jzvd.backPress();
                        GameCircleInfoActivity.startById(activity, videoInfo.getCircleId(), regionCode);
                    }
                }
            }
        } else {
            // Every other id, including the standard controls, goes to JzvdStd's handler.
            super.onClick(v);
        }
    }

    /**
     * Does nothing unless author mode has a videoInfo. Outside fullscreen it only hides the bar.
     * In fullscreen it swaps the title for the bar and picks the user or circle layout by whether
     * circle id is positive.
     */
    private void updateAuthorViews() {
        if (authorMode && null != videoInfo) {
            if (screen == SCREEN_FULLSCREEN) {
                titleTextView.setVisibility(View.GONE);
                followLayout.setVisibility(View.VISIBLE);

                if (videoInfo.getCircleId() <= 0) {
                    // User videos never show the game button. An empty author name falls back to
                    // the "nickname not set" string.
                    authorButton.setVisibility(GONE);
                    UserAccount account = GameBoxApplication.getUserAccount();
                    boolean isCareUser = false;
                    if (!TextUtils.isEmpty(videoInfo.getAuthorName())) {
                        authorNameView.setText(videoInfo.getAuthorName());
                    } else {
                        authorNameView.setText(R.string.string_nickname_not_set);
                    }
                    if (!TextUtils.isEmpty(videoInfo.getAuthorIcon())) {
                        if (NetworkUtils.canLoadImage(portraitView)) {
                            // The avatar loads only when NetworkUtils.canLoadImage allows it.
                            // Otherwise the view keeps whatever image it already had.
                            Glide.with(portraitView).asBitmap().load(videoInfo.getAuthorIcon()).placeholder(R.drawable.ic_mine_head_default).error(R.drawable.ic_mine_head_default).fallback(R.drawable.ic_mine_head_default).apply(RequestOptions.circleCropTransform()).into(portraitView);
                        }
                    } else {
                        portraitView.setImageResource(R.drawable.ic_mine_head_default);
                    }
                    // On the viewer's own video, the follow button is hidden and the method
                    // returns before the follow lists are checked.
                    if (account != null && account.getUserId() == videoInfo.getAuthorId()) {
                        statusView.setVisibility(GONE);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                        return;
                    }
                    // Follow state comes from the cached FollowManager lists, not from videoInfo,
                    // so it is only as current as the last refresh.
                    if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                        for (Integer i : FollowManager.followedUserIds) {
                            if (i.intValue() == videoInfo.getAuthorId()) {
                                isCareUser = true;
                            }
                        }
                    }
                    // A followed author hides the button. Otherwise it shows the follow text on
                    // the plain background.
                    if (isCareUser) {
                        statusView.setVisibility(GONE);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                    } else {
                        statusView.setVisibility(VISIBLE);
                        statusView.setText(R.string.string_attention);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
                    }
                } else {
                    // Circle videos show the game button only for a positive game id.
                    if (videoInfo.getGameId() > 0) {
                        authorButton.setVisibility(VISIBLE);
                    } else {
                        authorButton.setVisibility(GONE);
                    }
                    // A null name shows as empty text here, unlike the user branch, which shows
                    // the "nickname not set" string.
                    authorNameView.setText(videoInfo.getAuthorName() == null ? "" : videoInfo.getAuthorName());
                    boolean isFlowCircle = false;
                    if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                        for (FollowedUser user : FollowManager.followedTopics) {
                            if (user.getId() == videoInfo.getCircleId()) {
                                isFlowCircle = true;
                                break;
                            }
                        }
                    }
                    if (isFlowCircle) {
                        statusView.setVisibility(View.GONE);
                        statusView.setText(R.string.string_has_attention);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                    } else {
                        statusView.setVisibility(VISIBLE);
                        statusView.setText(R.string.string_attention);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
                    }
                    if (!TextUtils.isEmpty(videoInfo.getAuthorIcon())) {
                        if (NetworkUtils.canLoadImage(portraitView)) {
                            // Circle avatars get a 1 dp white border instead of a circle crop. A
                            // missing icon uses bg_icon_on_loading, while a load in progress or a
                            // failed load uses bg_circle_icon_on_loading.
                            Glide.with(portraitView).asBitmap().load(videoInfo.getAuthorIcon()).placeholder(R.drawable.bg_circle_icon_on_loading).error(R.drawable.bg_circle_icon_on_loading).fallback(R.drawable.bg_circle_icon_on_loading).apply(RequestOptions.bitmapTransform(new BorderTransformation(BorderTransformation.dpToPx(getContext(), 1), Color.WHITE))).into(portraitView);
                        }
                    } else {
                        portraitView.setImageResource(R.drawable.bg_icon_on_loading);
                    }
                }
            } else {
                followLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * flag 1 follows and -1 unfollows the user id, which is sent as "followid". The login check
     * covers callers that skipped onClick's own check.
     */
    private void requestFollow(long userid, final int flag) {
        if (UserSession.isLoggedOut(activity)) {
            Jzvd.backPress();
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("followid", Long.toString(userid));
        params.put("flag", Integer.toString(flag));
        params.put("regioncode", regionCode);
        HttpClient.request(activity, ApiUrls.FOLLOW_USER, params,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data, String message) {
                        // On success the follow cache is refreshed and then the button is updated
                        // from flag, without waiting for the refresh.
                        FollowManager.refresh(activity);
                        updateFollowButton(flag);
                        if (flag == 1) {
                            GameBoxApplication.showToast("关注成功！");
                        } else if (flag == -1) {
                            GameBoxApplication.showToast("取关成功！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, boolean hasData, int status, String message) {
                        // A failure shows the server message only when the response carried data.
                        // Otherwise it is silent.
                        if (hasData) {
                            GameBoxApplication.showToast(message);
                        }
                    }
                });
    }


    /**
     * Follows a circle through FollowManager.follow. Only success changes the UI, and a failure
     * leaves the button as it was.
     */
    private void followCircle(int circleId) {
        if (UserSession.isLoggedOut(activity)) {
            Jzvd.backPress();
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activity, regionCode);
            return;
        }
        FollowManager.follow(activity, circleId, 0, "111", new FollowCallback() {

            @Override
            public void onSuccess() {
                GameBoxApplication.showToast("关注成功！");
                updateFollowButton(1);
            }

            @Override
            public void onFailure() {

            }
        });

    }


    /**
     * With flag 1, clears the text, sets the tick background, starts the translate_hide animation
     * for 1000 ms and hides the view. With -1, shows the follow text again. Any other value
     * changes nothing.
     */
    private void updateFollowButton(int flag) {
        if (flag == 1) {
            statusView.setText("");
            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
            AnimationHelper mHelper = new AnimationHelper(activity, R.anim.translate_hide);
            mHelper.prepare().setDuration(1000L).start(statusView);
            statusView.setVisibility(GONE);
        } else if (flag == -1) {
            statusView.setVisibility(VISIBLE);
            statusView.setText(R.string.string_attention);
            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
        }
    }

}
