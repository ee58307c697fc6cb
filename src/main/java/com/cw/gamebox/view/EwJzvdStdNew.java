/*
 * A JzvdStd video player view that always plays through JZMediaExo and adds a volume button, a
 * follow bar and listener hooks for play state, video size and taps. The location field steers it:
 * location 0 keeps its own muted flag, tied to VolumeManager's detail setting, and starts with
 * startVideo; any other location uses the shared VolumeManager.silent flag, starts with
 * startHomePageVideo and hands surface and poster taps to a VideoClickListener. The follow bar is
 * filled only after setArticleData and is shown only in fullscreen. gotoDetail moves this view
 * into another container and leaves a reflectively built copy in its old slot; backToList moves it
 * back, so the two calls come in pairs. Volume changes arrive through VolumeManager, which holds
 * this view as a listener only while it is attached to a window.
 */
package com.cw.gamebox.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.AnimationHelper;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.listener.VolumeManager;
import com.cw.gamebox.model.Article;
import com.cw.gamebox.model.FollowedUser;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.GameCircleInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.UserHomepageActivity;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;
import com.cw.gamebox.ui.helper.BorderTransformation;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.cw.gamebox.http.HttpHelper;

public class EwJzvdStdNew extends JzvdStd implements View.OnClickListener, VolumeManager.VolumeChangeListener {
    /**
     * Weak reference to the activity used for reporting, navigation and follow requests, set by
     * setReportParameters or setArticleData; whichever was called last wins. Most uses first check
     * that it is still set, alive and not finishing.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Sent as the "regioncode" extra or parameter on navigation and follow requests;
     * gotoFullscreen overwrites it with a fixed value when article data is present.
     */
    private String regionCode;

    /**
     * 0 selects the per-instance muted flag, startVideo and the base tap handling; other values
     * select the shared silent flag, startHomePageVideo and the click listener.
     * onListSilentChanged reacts only to 1 and 2.
     */
    private int location = 0;
    /**
     * Read only while location is 0. It starts from VolumeManager.detailSilent when the object is
     * built and is then changed by toggleVolumeMode and onDetailSilentChanged.
     */
    private boolean muted = VolumeManager.detailSilent;//是否静音
    /**
     * Both report values are handed unchanged to VideoReporter.report when the start button is
     * pressed in STATE_NORMAL.
     */
    private int reportParam1;
    private int reportParam2;

    /**
     * Follow bar views bound in init; updateFollowView makes followLayout visible only in
     * fullscreen with article data set.
     */
    protected ConstraintLayout followLayout;
    protected ImageView portraitView;
    protected TextView authorNameView;
    protected TextView authorButton;
    protected TextView statusView;
    /**
     * gotoDetail and backToList cast its layout params to RelativeLayout.LayoutParams, so the
     * layout must place it in a RelativeLayout or those casts throw ClassCastException.
     */
    public ImageView volumeView;

    public Article articleBean;
    /**
     * Set to true only by setArticleData and never reset in this class; every follow bar action
     * checks it together with articleBean.
     */
    protected boolean hasArticle;//判断是否传入Article

    /**
     * volumeView margins taken in gotoDetail; they are applied to the copy left behind and
     * restored to this view in backToList, while in detail the margins are zeroed.
     */
    protected int savedLeftMargin;
    protected int savedRightMargin;
    protected int savedTopMargin;
    protected int savedBottomMargin;

    /**
     * Snapshot of this view's slot in its original parent, taken by gotoDetail; backToList needs
     * originalLayoutParams to be non-null, so it does nothing before the first gotoDetail.
     */
    protected ViewGroup.LayoutParams originalLayoutParams;
    protected int originalIndex;
    protected int originalWidth;
    protected int originalHeight;
    protected int originalId;
    protected Object originalTag;

    /**
     * gotoDetail pushes the parent it left and backToList pops the last one; only one set of
     * original* fields exists, so a second gotoDetail overwrites the slot data the first one
     * saved.
     */
    public LinkedList<ViewGroup> parentStack = new LinkedList<>();
    /**
     * Public switch set by callers; when true, onDetachedFromWindow unregisters from VolumeManager
     * but skips the automatic start-button click.
     */
    public boolean ignoreDetach = false;

    /**
     * Listener lists filled by the add methods below, which skip an entry that is already present
     * by equals.
     */
    private List<VideoSizeListener> videoSizeListeners = new ArrayList<>();
    private List<PlayStateListener> playStateListeners = new ArrayList<>();
    private VideoClickListener videoClickListener;
    private UniversalTwoHorBtnDialog wifiDialog;
    /**
     * Set in gotoFullscreen before the base call and cleared in gotoNormalScreen;
     * onDetachedFromWindow returns early while it is true.
     */
    public boolean fullscreen = false;
    public static Object sharedObject = null;

    /**
     * Single-argument constructor; gotoDetail looks it up by reflection on getClass(), so this
     * class and any subclass must keep a public (Context) constructor.
     */
    public EwJzvdStdNew(Context context) {
        super(context);
    }

    public EwJzvdStdNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLocation() {
        return location;
    }

    /**
     * Re-applies the display type, the volume icon and the player volume for the new location,
     * then refreshes the follow bar. Example: location 1 with VolumeManager.silent true shows the
     * closed-volume icon and sets volume (0, 0); location 0 uses muted instead.
     */
    public void setLocation(int location) {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "setLocation [" + this.hashCode() + "] ");
        this.location = location;
        // Display-type rule repeated in setUp, startVideo and startHomePageVideo: fullscreen and
        // location 0 use the adapter type, any other location in normal screen uses type 2.
        if (screen == SCREEN_FULLSCREEN) {
            titleTextView.setVisibility(View.VISIBLE);
            setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        } else {
            titleTextView.setVisibility(View.GONE);
            if (location == 0) {
                setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            } else {
                setVideoImageDisplayType(2);
            }
        }

        // Before a player exists there is no media interface to set volume on, so the icon is also
        // left as it is; onPrepared and onStatePlaying apply it later.
        if (volumeView != null && mediaInterface != null) {
            if (location == 0) {
                if (muted) {
                    volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                    mediaInterface.setVolume(0, 0);
                } else {
                    volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                    mediaInterface.setVolume(1, 1);
                }
            } else {
                if (VolumeManager.silent) {
                    volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                    mediaInterface.setVolume(0, 0);
                } else {
                    volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                    mediaInterface.setVolume(1, 1);
                }
            }
        }
        updateFollowView();
    }

    /**
     * Passes JZMediaExo to the base setUp whatever engine was configured before, so every player
     * built through this method uses it; the battery and time row is hidden in all screens.
     */
    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "setUp [" + this.hashCode() + "] ");
        super.setUp(jzDataSource, screen, JZMediaExo.class);
        if (screen == SCREEN_FULLSCREEN) {
            titleTextView.setVisibility(View.VISIBLE);
            setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        } else {
            titleTextView.setVisibility(View.GONE);
            if (location == 0) {
                setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            } else {
                setVideoImageDisplayType(2);
            }
        }
        batteryTimeLayout.setVisibility(View.GONE);

        updateFollowView();
    }


    /**
     * Base constructors call init, so it runs before this class's field initializers; code here
     * must not rely on muted, parentStack or the listener lists, which are not yet assigned at
     * this point.
     */
    @Override
    public void init(Context context) {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "init [" + this.hashCode() + "] ");
        super.init(context);

        // FULLSCREEN_ORIENTATION is a static field of the base class, so this setting applies to
        // every player in the process, not just this one.
        FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        followLayout = findViewById(R.id.layout_follow);
        portraitView = findViewById(R.id.item_portrait);
        authorNameView = findViewById(R.id.item_author_name);
        authorButton = findViewById(R.id.item_author_btn);
        statusView = findViewById(R.id.item_status);

        // A title tap goes to onClick, which performs backPress only while the back button is
        // visible.
        titleTextView.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        authorButton.setOnClickListener(this);
        statusView.setOnClickListener(this);

        volumeView = findViewById(R.id.volume_image);
        volumeView.setVisibility(VISIBLE);
        volumeView.setOnClickListener(this);

    }

    /**
     * Runs the base handling first and then passes the new size to each registered
     * VideoSizeListener in the order they were added.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onVideoSizeChanged [" + this.hashCode() + "] ");
        super.onVideoSizeChanged(width, height);
        for (VideoSizeListener l : videoSizeListeners) {
            l.onSizeChanged(width, height);
        }
    }

    /**
     * This and the other state hooks follow one pattern: base handling first, then each
     * PlayStateListener gets the title and current URL string, but only when a data source with a
     * current URL exists.
     */
    @Override
    public void onStateNormal() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStateNormal [" + this.hashCode() + "] ");
        super.onStateNormal();
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onNormalState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    @Override
    public void onStatePreparing() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStatePreparing [" + this.hashCode() + "] ");
        super.onStatePreparing();
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onPreparingState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    /**
     * The pending seek is applied before the base call because state still holds the value from
     * before the transition. In state 3, seekToInAdvance wins and is reset to 0 so later
     * transitions don't seek again; otherwise a non-zero saved progress for the URL is used.
     * Example: seekToInAdvance 15000 seeks to 15000 and clears it.
     */
    @Override
    public void onStatePlaying() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStatePlaying [" + this.hashCode() + "] ");
        if (state == 3) {
            if (seekToInAdvance != 0) {
                mediaInterface.seekTo(seekToInAdvance);
                seekToInAdvance = 0;
            } else {
                long position = JZUtils.getSavedProgress(getContext(), jzDataSource.getCurrentUrl());
                if (position != 0) {
                    mediaInterface.seekTo(position);
                }
            }
        }
        super.onStatePlaying();
        // Volume is applied again on each move to playing, because startHomePageVideo builds a new
        // media interface that starts with its own default volume.
        if (location == 0) {
            if (muted) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                mediaInterface.setVolume(0, 0);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                mediaInterface.setVolume(1, 1);
            }
        } else {
            if (VolumeManager.silent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                mediaInterface.setVolume(0, 0);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                mediaInterface.setVolume(1, 1);
            }
        }
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onPlayingState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    @Override
    public void onStatePause() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStatePause [" + this.hashCode() + "] ");
        super.onStatePause();
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onPauseState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    @Override
    public void onStateError() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStateError [" + this.hashCode() + "] ");
        super.onStateError();
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onErrorState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    @Override
    public void onStateAutoComplete() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStateAutoComplete [" + this.hashCode() + "] ");
        super.onStateAutoComplete();
        updateFollowView();
        if (jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            for (PlayStateListener l : playStateListeners) {
                l.onAutoCompleteState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
            }
        }
    }

    /**
     * Only normal and fullscreen screens are handled; other screen values leave the controls
     * untouched. The two calls differ only in the second visibility argument, which is shown for
     * location 0 and hidden otherwise.
     */
    @Override
    public void changeUIToPreparingPlaying() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "changeUIToPreparingPlaying [" + this.hashCode() + "] ");
        switch (screen) {
            case SCREEN_NORMAL:
            case SCREEN_FULLSCREEN:
                if (location == 0) {
                    setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                } else {
                    setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                }
                updateStartImage();
                break;
        }
    }


    /**
     * @param activity        上报时使用的Activity
     * @param rp1             reportParam1
     * @param rp2             reportParam2
     */
    public void setReportParameters(Activity activity, int rp1, int rp2) {
        // Stores the activity only as a weak reference, so reporting is skipped when the activity
        // is gone or finishing at click time.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "setVideoClickReportedParameter [" + this.hashCode() + "] ");
        activityRef = new WeakReference<>(activity);
        reportParam1 = rp1;
        reportParam2 = rp2;
    }


    /**
     * 设置文章数据，全屏时用于显示关注控件和跳转
     * @param activity  跳转使用的Activity
     * @param article   文章bean
     * @param region    regionCode
     */
    public void setArticleData(Activity activity, Article article, String region) {
        // Does not refresh the follow bar itself; the bar is rebuilt on the next setUp,
        // setLocation, gotoFullscreen, updateStartImage or setScreenNormal.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "setVideoClickArticleBean [" + this.hashCode() + "] ");
        activityRef = new WeakReference<>(activity);
        articleBean = article;
        regionCode = region;
        hasArticle = true;
    }


    /**
     * Each call builds a new dialog and replaces the reference.
     */
    @Override
    public void showWifiDialog() {
        // Confirming sets the static WIFI_TIP_DIALOG_SHOWED, so no player shows this prompt again
        // on the next start. The start path follows location; in state 6 the start button click
        // goes through clickStart, whose state 6 branch resumes playback. Cancelling releases
        // every video and clears the float screen.
        wifiDialog = null;
        wifiDialog = new UniversalTwoHorBtnDialog(getContext(), "提示", "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                WIFI_TIP_DIALOG_SHOWED = true;
                if (location == 0) {
                    startVideo();
                } else {
                    if (state == 6) {
                        startButton.performClick();
                    } else {
                        startHomePageVideo();
                    }
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                releaseAllVideos();
                clearFloatScreen();
            }
        });
        wifiDialog.show();
    }

    /**
     * Acts only when the data source has a non-empty URL map and a current URL. STATE_NORMAL
     * reports, notifies listeners and checks the network before starting; state 7 restarts without
     * those checks; state 5 pauses and state 6 resumes. Any other state is ignored.
     */
    @Override
    protected void clickStart() {
        LogUtil.i("JZVD", "onClick start [" + this.hashCode() + "] ");
        if (jzDataSource != null && jzDataSource.urlsMap != null && !jzDataSource.urlsMap.isEmpty() && jzDataSource.getCurrentUrl() != null) {
            if (state == STATE_NORMAL) {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    VideoReporter.report(
                            activityRef.get(),
                            reportParam1,
                            jzDataSource.getCurrentUrl().toString(),
                            jzDataSource.title,
                            reportParam2);
                }
                // onStartClicked fires before the network checks, so listeners hear of the tap
                // even if the start is then blocked by a toast or the dialog.
                for (PlayStateListener listener : playStateListeners) {
                    listener.onStartClicked(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
                }
                //本地视频不需要检查网络
                if (!jzDataSource.getCurrentUrl().toString().startsWith("file") && !jzDataSource.getCurrentUrl().toString().startsWith("/")) {
                    int net = HttpHelper.getNetworkType(getContext());
                    // A network type of 0 stops the start with a toast; the user must tap again
                    // once connected.
                    if (net == 0 && HttpHelper.getNetworkType(getContext()) == 0) {
                        GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                        return;
                    }
                    // Off Wi-Fi, and before the prompt has been confirmed once, the start is
                    // handed to the dialog, whose confirm button starts playback.
                    if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                        showWifiDialog();
                        return;
                    }
                }
                if (location == 0) {
                    startVideo();
                } else {
                    startHomePageVideo();
                }
            } else if (state == 7) {
                if (location == 0) {
                    startVideo();
                } else {
                    startHomePageVideo();
                }
            } else if (state == 5) {
                LogUtil.d("JZVD", "pauseVideo [" + this.hashCode() + "] ");
                if (location == 0) {
                    // Only a location 0 player writes its current URL into the static
                    // EwHomeJzvdStd.sharedTag on pause.
                    EwHomeJzvdStd.sharedTag = jzDataSource.getCurrentUrl();
                }
                mediaInterface.pause();
                // Calling onStatePause directly after pausing runs the base state change and lets
                // the PlayStateListeners get onPauseState.
                onStatePause();
            } else if (state == 6) {
                mediaInterface.start();
                onStatePlaying();
            }
        }
    }

    @Override
    public void gotoNormalScreen() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "gotoNormalScreen [" + this.hashCode() + "] ");
        super.gotoNormalScreen();
        fullscreen = false;
        titleTextView.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
    }

    @Override
    public void gotoFullscreen() {
        // The flag is set before the base call so that a detach during the switch finds fullscreen
        // true and onDetachedFromWindow skips its start-button click.
        fullscreen = true;
        titleTextView.setVisibility(View.VISIBLE);
        setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        super.gotoFullscreen();
        // Re-applies the article with a fixed region code, which replaces regionCode for later
        // navigation and follow requests from this view.
        if (hasArticle && articleBean != null) {
            setArticleData(activityRef.get(), articleBean, "30900");
        }
        updateFollowView();
    }

    public void gotoDetail(ViewGroup targetParentView, int viewIndex, int location) {
        // Moves this player into targetParentView at viewIndex, replacing the child there. It
        // needs a ViewGroup parent, a child at viewIndex and RelativeLayout params on volumeView.
        // Its slot, id, tag, size and volume margins are saved first, because backToList puts it
        // back by them.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "gotoDetail [" + this.hashCode() + "] ");
        ViewGroup vg = (ViewGroup) getParent();
        originalLayoutParams = this.getLayoutParams();//获取LayoutParams
        originalIndex = vg.indexOfChild(this);//获取this所在父容器的位置
        originalWidth = getWidth();
        originalHeight = getHeight();
        originalId = getId();
        originalTag = getTag();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeView.getLayoutParams();
        savedLeftMargin = lp.leftMargin;
        savedRightMargin = lp.rightMargin;
        savedTopMargin = lp.topMargin;
        savedBottomMargin = lp.bottomMargin;

        // Removing this view first frees originalIndex so the copy can be inserted at the same
        // position with the same params.
        vg.removeView(this);

        try {
            // The copy is built through the (Context) constructor of the runtime class. Reflection
            // errors are only printed; the old slot then stays empty while this view still moves
            // on.
            Constructor<EwJzvdStdNew> constructor = (Constructor<EwJzvdStdNew>) EwJzvdStdNew.this.getClass().getConstructor(Context.class);//反射创建一个当前类的实例view，留在原来的位置
            EwJzvdStdNew jzvdStd = constructor.newInstance(getContext());
            jzvdStd.setId(originalId);
            jzvdStd.setMinimumWidth(originalWidth);
            jzvdStd.setMinimumHeight(originalHeight);
            vg.addView(jzvdStd, originalIndex, originalLayoutParams);
            // The copy gets a clone of the data source in normal screen and the same poster
            // drawable, matrix and scale type, so the list slot keeps showing the same frame.
            jzvdStd.setUp(
                    jzDataSource.cloneMe()
                    , SCREEN_NORMAL, mediaInterfaceClass);
            jzvdStd.setTag(originalTag);
            jzvdStd.posterImageView.setImageDrawable(posterImageView.getDrawable());
            jzvdStd.posterImageView.setImageMatrix(posterImageView.getImageMatrix());
            jzvdStd.posterImageView.setScaleType(posterImageView.getScaleType());

            RelativeLayout.LayoutParams newLp = (RelativeLayout.LayoutParams) jzvdStd.volumeView.getLayoutParams();
            newLp.setMargins(savedLeftMargin, savedTopMargin, savedRightMargin, savedBottomMargin);

            // The copy takes the location argument while this view switches to 0. Example:
            // gotoDetail(container, 2, 1) leaves a location 1 copy in the list and plays this view
            // as location 0 at index 2 of container.
            jzvdStd.setLocation(location);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Pushed after the copy is in place; backToList reads this parent with getLast.
        parentStack.add(vg);

        // The child being replaced gives its id and layout params to this view and is removed, so
        // the new container keeps its layout.
        View controller = targetParentView.getChildAt(viewIndex);
        ViewGroup.LayoutParams layoutParams = controller.getLayoutParams();
        this.setId(controller.getId());
        this.setLocation(0);

        targetParentView.removeView(controller);
        targetParentView.addView(this, viewIndex, layoutParams);
        RelativeLayout.LayoutParams newLp2 = (RelativeLayout.LayoutParams) volumeView.getLayoutParams();
        // In detail the volume button sits with no margins; backToList restores the saved ones.
        newLp2.setMargins(0, 0, 0, 0);
        targetParentView.requestLayout();
    }

    public void backToList() {
        // Reverses gotoDetail: this view leaves the detail container, gets back its original id
        // and tag, and takes the copy's place in the last saved parent. location is not changed
        // here; it stays 0 unless the caller calls setLocation.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "backtoList [" + this.hashCode() + "] ");
        if (parentStack.size() > 0 && originalLayoutParams != null) {
            ViewGroup vg = (ViewGroup) getParent();
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            int w = this.getWidth();
            int h = this.getHeight();
            int ind = vg.indexOfChild(this);

            vg.removeView(this);

            this.setId(originalId);
            this.setTag(originalTag);

            // Assumes the copy is still at originalIndex; whatever child sits there is removed.
            parentStack.getLast().removeViewAt(originalIndex);

            parentStack.getLast().addView(this, originalIndex, originalLayoutParams);
            // Popped only after the insert, so getLast in the two lines above refers to the same
            // parent.
            parentStack.removeLast();

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) volumeView.getLayoutParams();
            lp2.setMargins(savedLeftMargin, savedTopMargin, savedRightMargin, savedBottomMargin);
        }
    }

    @Override
    public void updateStartImage() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "updateStartImage [" + this.hashCode() + "] ");
        super.updateStartImage();
        if (location == 0) {
            if (muted) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
            }
        } else {
            if (VolumeManager.silent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
            }
        }
        updateFollowView();
    }

    @Override
    public void setScreenNormal() {
        // Rebuilds the follow bar after the base normal-screen layout, which hides it while not
        // fullscreen.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "setScreenNormal [" + this.hashCode() + "] ");
        super.setScreenNormal();
        updateFollowView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ew_jz_layout_standard;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title) {
            if (backButton.getVisibility() == View.VISIBLE) {
                backPress();
            }
        } else if (i == R.id.surface_container) {
            // Outside location 0 a surface or poster tap goes only to the VideoClickListener, so
            // the base play and controls handling is skipped; with no listener set the tap does
            // nothing.
            if (this.location != 0) {
                if (videoClickListener != null) {
                    videoClickListener.onVideoClicked(EwJzvdStdNew.this);
                }
            } else {
                super.onClick(v);
            }

        } else if (i == R.id.poster) {
            if (this.location != 0) {
                if (videoClickListener != null) {
                    videoClickListener.onVideoClicked(EwJzvdStdNew.this);
                }
            } else {
                super.onClick(v);
            }

        } else if (i == R.id.volume_image) {
            LogUtil.i("JZVD", "onClick volume [" + this.hashCode() + "] ");

            // Volume state is toggled before the base handling is given the same view.
            toggleVolumeMode();
            super.onClick(v);

        } else if (i == R.id.item_author_btn) {
            if (v.getVisibility() == VISIBLE && hasArticle && articleBean != null && screen == SCREEN_FULLSCREEN) {//不是全屏不跳转
                int gameIdNew = articleBean.getGameId();
                // The game page opens only for a positive game id; 0 or less does nothing.
                if (gameIdNew > 0) {
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                        GameInfo2 game = new GameInfo2();
                        game.setAppId(gameIdNew);
                        Intent intent = new Intent(activityRef.get(),
                                GameInfoActivity.class);
                        intent.putExtra("gameinfokey", game);
                        intent.putExtra("regioncode", regionCode);
                        activityRef.get().startActivity(intent);
                    }
                }
            }
        } else if (i == R.id.item_status) {
            //存在文章且控件可见且是全屏
            if (v.getVisibility() == VISIBLE && hasArticle && articleBean != null && screen == SCREEN_FULLSCREEN) {
                UserAccount string_accountId = GameBoxApplication.getUserAccount();
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    // A logged-out session or no stored account both lead to the login screen
                    // instead of a follow request.
                    if (UserSession.isLoggedOut(activityRef.get()) || string_accountId == null) {
                        GameBoxApplication.showToast(R.string.tips_please_login);
                        LoginActivity.start(activityRef.get(), regionCode);
                    } else {
                        // A positive circle id takes the circle path; otherwise the article's
                        // author is followed.
                        if (articleBean.getCircleId() > 0) {// 如果circleid有的话，就是圈子，如果不存在就是用户
                            boolean hasFollowed = false;
                            if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                                for (FollowedUser followedUser : FollowManager.followedTopics) {
                                    if (followedUser.getId() == articleBean.getCircleId()) {
                                        hasFollowed = true;
                                    }
                                }
                            }
                            // An already followed circle only gets a toast; this path never
                            // unfollows.
                            if (hasFollowed) {
                                GameBoxApplication.showToast("该订阅号已关注~~");
                            } else {
                                followCircle(articleBean.getCircleId());
                            }
                        } else {
                            // Tapping on one's own article does nothing.
                            if (string_accountId.getUserId() == articleBean.getAuthorId()) {
                            } else {
                                //判断该帖子对应的用户是否已关注
                                boolean hasFollowed = false;
                                if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                                    for (Integer fId : FollowManager.followedUserIds) {
                                        if (fId == articleBean.getAuthorId()) {
                                            hasFollowed = true;
                                        }
                                    }
                                }
                                // Works as a toggle: a followed author is unfollowed with flag -1,
                                // any other author followed with flag 1.
                                if (hasFollowed) {
                                    followUser(articleBean.getAuthorId(), -1);
                                } else {
                                    followUser(articleBean.getAuthorId(), 1);
                                }
                            }
                        }
                    }
                }
            }
        } else if (i == R.id.item_portrait || i == R.id.item_author_name) {//圈子账号信息都可点击跳转
            if (v.getVisibility() == VISIBLE && hasArticle && articleBean != null && screen == SCREEN_FULLSCREEN) {
                // The portrait and name open the circle page for a circle article and the author's
                // homepage otherwise.
                if (articleBean.getCircleId() > 0) {//圈子
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                        GameCircleInfoActivity.start2(activityRef.get(), articleBean.getGameCircle(), regionCode);
                    }
                } else {
                    if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                        UserHomepageActivity.launch(activityRef.get(), articleBean.getAuthorId(), regionCode);
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 更新关注控件显示内容，仅在全屏时显示
     */
    private void updateFollowView() {
        // Does nothing without article data, so the bar keeps its last visibility. In fullscreen
        // it replaces the title with the bar and fills it from the circle or the author; in other
        // screens it hides the bar. Follow status comes from the FollowManager lists, so it is
        // only as current as the last refresh.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "showFollow [" + this.hashCode() + "] ");
        if (hasArticle && articleBean != null) {
            if (screen == SCREEN_FULLSCREEN) {//全屏显示关注控件
                titleTextView.setVisibility(View.GONE);
                followLayout.setVisibility(View.VISIBLE);
                if (articleBean.getCircleId() > 0) {//圈子
                    // The game button appears only when the article carries a positive game id.
                    if (articleBean.getGameId() > 0) {
                        authorButton.setVisibility(VISIBLE);
                    } else {
                        authorButton.setVisibility(GONE);
                    }
                    authorNameView.setText(articleBean.getAuthorName() == null ? "" : articleBean.getAuthorName());
                    boolean hasFollowed = false;
                    if (FollowManager.followedTopics != null && FollowManager.followedTopics.size() > 0) {
                        for (FollowedUser followedUser : FollowManager.followedTopics) {
                            if (followedUser.getId() == articleBean.getCircleId()) {
                                hasFollowed = true;
                            }
                        }
                    }
                    // A followed circle hides the status view, so the tick text and background set
                    // here show only if the view is made visible elsewhere.
                    if (hasFollowed) {
                        statusView.setVisibility(GONE);
                        statusView.setText(R.string.string_has_attention);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                    } else {
                        statusView.setVisibility(VISIBLE);
                        statusView.setText(R.string.string_attention);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
                    }
                    if (!TextUtils.isEmpty(articleBean.getAuthorIcon())) {
                        // When NetworkUtils.canLoadImage says no, the portrait is not touched and
                        // keeps whatever image it last showed.
                        if (NetworkUtils.canLoadImage(portraitView)) {
                            RequestBuilder<Bitmap> mImg = Glide.with(portraitView).asBitmap().load(articleBean.getAuthorIcon())
                                    .placeholder(R.drawable.bg_circle_icon_on_loading).error(R.drawable.bg_circle_icon_on_loading).fallback(R.drawable.bg_circle_icon_on_loading);
                            mImg.apply(RequestOptions.bitmapTransform(
                                    new BorderTransformation(BorderTransformation.dpToPx(getContext(), 1), Color.WHITE)))
                                    .into(portraitView);
                        }
                    } else {
                        portraitView.setImageResource(R.drawable.bg_icon_on_loading);
                    }
                } else {//用户
                    // Author articles never show the game button, whatever their game id.
                    authorButton.setVisibility(GONE);
                    UserAccount string_accountId = GameBoxApplication.getUserAccount();
                    if (!TextUtils.isEmpty(articleBean.getAuthorName())) {
                        authorNameView.setText(articleBean.getAuthorName());
                    } else {
                        authorNameView.setText(R.string.string_nickname_not_set);
                    }
                    if (!TextUtils.isEmpty(articleBean.getAuthorIcon())) {
                        if (NetworkUtils.canLoadImage(portraitView)) {
                            RequestBuilder<Bitmap> mImg = Glide.with(portraitView).asBitmap().load(articleBean.getAuthorIcon()).placeholder(R.drawable.ic_mine_head_default)
                                    .error(R.drawable.ic_mine_head_default).fallback(R.drawable.ic_mine_head_default);
                            mImg.apply(RequestOptions.circleCropTransform()).into(portraitView);
                        }
                    } else {
                        portraitView.setImageResource(R.drawable.ic_mine_head_default);
                    }

                    // The user's own article hides the status view, so there is no follow action
                    // on oneself.
                    if (string_accountId != null && string_accountId.getUserId() == articleBean.getAuthorId()) {
                        statusView.setVisibility(GONE);
                        statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                    } else {
                        //判断是否已被关注
                        boolean hasFollowed = false;
                        if (FollowManager.followedUserIds != null && FollowManager.followedUserIds.size() > 0) {
                            for (Integer fId : FollowManager.followedUserIds) {
                                if (fId == articleBean.getAuthorId()) {
                                    hasFollowed = true;
                                }
                            }
                        }
                        if (hasFollowed) {
                            statusView.setVisibility(GONE);
                            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
                        } else {
                            statusView.setVisibility(VISIBLE);
                            statusView.setText(R.string.string_attention);
                            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
                        }
                    }
                }
            } else {
                followLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * 关注/取关用户
     *
     * @param authorId 用户Id
     * @param flag     关注(1)/取关(-1)
     */
    private void followUser(long authorId, final int flag) {
        // Logged-out users get a toast and the login screen and no request is sent. On success the
        // follow lists are refreshed, the button updated and a toast matches the flag; on failure
        // a toast shows the message only when isReqSuccess is true.
        if (UserSession.isLoggedOut(activityRef.get())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activityRef.get(), regionCode);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("followid", Long.toString(authorId));
        params.put("flag", Integer.toString(flag));
        params.put("regioncode", regionCode);
        HttpClient.request(activityRef.get(), ApiUrls.FOLLOW_USER, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object data, String responseInfo) {
                FollowManager.refresh(activityRef.get());// 刷新最新关注结果
                updateFollowButton(flag);
                if (flag == 1) {
                    GameBoxApplication.showToast("关注成功！");
                } else if (flag == -1) {
                    GameBoxApplication.showToast("取关成功！");
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isReqSuccess, int returnCode, String msg) {
                if (isReqSuccess) {
                    GameBoxApplication.showToast(msg);
                }
            }

        });

    }

    /**
     * Checks login the same way as followUser, then hands the value to FollowManager.follow.
     * Success always shows the follow toast and the followed style; failure is silent.
     */
    private void followCircle(final int flag) {
        if (UserSession.isLoggedOut(activityRef.get())) {
            GameBoxApplication.showToast(R.string.tips_please_login);
            LoginActivity.start(activityRef.get(), regionCode);
            return;
        }
        FollowManager.follow(activityRef.get(), flag, 0, "111", new FollowCallback() {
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
     * Flag 1 clears the text, sets the tick background, starts a 1000 ms hide animation and hides
     * the view; -1 shows the follow text again; any other value changes nothing.
     */
    private void updateFollowButton(int flag) {
        //改变订阅样式
        if (flag == 1) {
            statusView.setText("");
            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11_tick);
            AnimationHelper ah = new AnimationHelper(activityRef.get(), R.anim.translate_hide);
            ah.prepare()
                    .setDuration(1000)
                    .start(statusView);
            statusView.setVisibility(View.GONE);
        } else if (flag == -1) {
            statusView.setVisibility(VISIBLE);
            statusView.setText(R.string.string_attention);
            statusView.setBackgroundResource(R.drawable.bg_public_btn_yellow_stroke_r11);
        }
    }


    @Override
    public void onVolumeChanged(int volume, int maxVolume) {
        LogUtil.d("onVolumeChange", "volume=" + volume + ", maxVolume=" + maxVolume);
    }

    @Override
    public void onListSilentChanged(boolean isSilent) {
        LogUtil.d("onVolumeSilentInListChange", "isSilent=" + (isSilent ? "true" : "false"));
        if (location == 2 || location == 1) {
            if (isSilent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                if (state == 5) {
                    mediaInterface.setVolume(0, 0);
                }
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                if (state == 5) {
                    mediaInterface.setVolume(1, 1);
                }
            }
        }
    }

    @Override
    public void onDetailSilentChanged(boolean isSilent) {
        LogUtil.d("onVolumeSilentInListChange", "isSilent=" + (isSilent ? "true" : "false"));
        if (location == 0) {
            muted = isSilent;
            if (isSilent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                if (state == 5) {
                    mediaInterface.setVolume(0, 0);
                }
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                if (state == 5) {
                    mediaInterface.setVolume(1, 1);
                }
            }
        }
    }


    /**
     * onStartClicked comes from clickStart in STATE_NORMAL; the others follow the matching state
     * hooks and are skipped when no current URL exists.
     */
    public interface PlayStateListener {
        void onNormalState(String title, String vUrl);

        void onPreparingState(String title, String vUrl);

        void onPlayingState(String title, String vUrl);

        void onPauseState(String title, String vUrl);

        void onErrorState(String title, String vUrl);

        void onAutoCompleteState(String title, String vUrl);

        void onStartClicked(String title, String vUrl);
    }

    public interface VideoSizeListener {
        void onSizeChanged(int videoWidth, int videoHeight);
    }

    public interface VideoClickListener {
        /**
         * Receives surface and poster taps, and only while location is not 0.
         */
        void onVideoClicked(EwJzvdStdNew ew);
    }

    /**
     * Skips a listener that is already present by equals, so each is notified at most once per
     * event.
     */
    public void addVideoSizeListener(VideoSizeListener l) {
        if (!videoSizeListeners.contains(l)) videoSizeListeners.add(l);
    }

    public void removeVideoSizeListener(VideoSizeListener l) {
        // contains runs before remove, so removing a listener that was never added does nothing.
        if (videoSizeListeners.contains(l)) videoSizeListeners.remove(l);
    }

    public void addPlayStateListener(PlayStateListener l) {
        if (!playStateListeners.contains(l)) playStateListeners.add(l);
    }


    /**
     * Replaces any earlier listener; only one is kept, and passing null turns the forwarding off.
     */
    public void setVideoClickToItemActListener(VideoClickListener listener) {
        videoClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onAttachedToWindow [" + this.hashCode() + "] ");
        super.onAttachedToWindow();
        VolumeManager.addListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onDetachedFromWindow [" + this.hashCode() + "] ");
        super.onDetachedFromWindow();
        VolumeManager.removeListener(this);
        if (fullscreen || ignoreDetach) {
            return;
        }
        if (getVisibility() == View.VISIBLE) {
            if (state == 1 || state == 5) {
                startButton.performClick();
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onStartTemporaryDetach [" + this.hashCode() + "] ");
        super.onStartTemporaryDetach();
        if (getVisibility() == View.VISIBLE) {
            if (state == 1 || state == 5) {
                startButton.performClick();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onWindowVisibilityChanged [" + this.hashCode() + "]#visibility= " + visibility);
        if (location == 0) {
            if (muted) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
            }
        } else {
            if (VolumeManager.silent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void startVideo() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "startVideo [" + this.hashCode() + "] ");
        super.startVideo();
        if (screen == SCREEN_FULLSCREEN) {
            setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        } else {
            if (location == 0) {
                setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            } else {
                setVideoImageDisplayType(2);
            }
        }
        bottomContainer.setVisibility(View.INVISIBLE);
    }

    public void startHomePageVideo() {
        // Starts playback without the base startVideo: this becomes the current player, a new
        // media interface is built by reflection with this view as its Jzvd argument, and the
        // texture view is added. Reflection errors are only printed and leave the old
        // mediaInterface in place.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "startHomePageVideo [" + this.hashCode() + "] ");
        LogUtil.d("JZVD", "startVideo [" + this.hashCode() + "] ");
        setCurrentJzvd(this);
        try {
            mediaInterface = (JZMediaInterface) mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        addTextureView();

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Asks for transient audio focus on the music stream with the base class's focus listener.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Keeps the screen on for the activity found from this view's context.
        JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onStatePreparing notifies PlayStateListeners of the preparing state before the display
        // type is set and the bottom controls are hidden.
        onStatePreparing();
        if (screen == SCREEN_FULLSCREEN) {
            setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        } else {
            if (location == 0) {
                setVideoImageDisplayType(VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            } else {
                setVideoImageDisplayType(2);
            }
        }
        bottomContainer.setVisibility(View.INVISIBLE);
        // Registers the base Wi-Fi listener with the application context.
        registerWifiListener(getApplicationContext());
    }

    /**
     * 切换静音状态
     */
    public void toggleVolumeMode() {
        // Location 0 flips muted and stores it with setDetailSilent; any other location flips the
        // shared silent flag through setSilent. The icon and player volume are not changed here;
        // onDetailSilentChanged and onListSilentChanged apply them when called.
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "startVolumMode [" + this.hashCode() + "] ");
        if (location == 0) {
            muted = !muted;
            VolumeManager.setDetailSilent(getContext(), muted);
        } else {
            VolumeManager.setSilent(getContext(), !VolumeManager.silent);
        }
    }

    @Override
    public void onPrepared() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onPrepared [" + this.hashCode() + "] ");
        super.onPrepared();
        if (location == 0) {
            if (muted) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                mediaInterface.setVolume(0, 0);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                mediaInterface.setVolume(1, 1);
            }
        } else {
            if (VolumeManager.silent) {
                volumeView.setImageResource(R.drawable.ew_jz_close_volume);
                mediaInterface.setVolume(0, 0);
            } else {
                volumeView.setImageResource(R.drawable.ew_jz_volume_icon);
                mediaInterface.setVolume(1, 1);
            }
        }
    }

    @Override
    public void onCompletion() {
        LogUtil.d(EwJzvdStdNew.class.getSimpleName(), "onCompletion [" + this.hashCode() + "] ");
        super.onCompletion();
    }
}
