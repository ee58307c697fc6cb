/*
 * A home-screen video player built on JzvdStd. It ties the playback volume and the volume icon to
 * VolumeManager's shared silent flag, reports each state callback to an optional
 * VideoStateListener, and sends taps on the surface and poster to an ItemClickListener. It
 * registers with VolumeManager while attached and clicks the start button when it is detached
 * during state 1 or 5. clickStart picks an action by state; from state 0 it reports the click and
 * checks the network and Wi-Fi before calling startPlayback. startPlayback creates the media
 * interface by reflection. The static videoStarted flag is set by startPlayback, cleared by
 * startVideo, and read by onTouch.
 */
package com.cw.gamebox.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.VideoReporter;
import com.cw.gamebox.listener.VolumeManager;
import com.cw.gamebox.ui.dialog.UniversalTwoHorBtnDialog;

import java.lang.reflect.InvocationTargetException;
import com.cw.gamebox.http.HttpHelper;

/**
 * 首页视频播放器，支持静音切换
 */
public class EwHomeJzvdStd extends JzvdStd implements VolumeManager.VolumeChangeListener {
    /**
     * This flag is static, so all instances share it. While it is false, onTouch does its own
     * ACTION_UP progress update and gesture detection for surface touches.
     */
    public static boolean videoStarted = false;

    @Override
    public void onVolumeChanged(int volume, int maxVolume) {
        LogUtil.d("onVolumeChange", "volume=" + volume + ", maxVolume=" + maxVolume);
    }

    @Override
    public void onListSilentChanged(boolean isSilent) {
        LogUtil.d("onVolumeSilentChange", "isSilent=" + (isSilent ? "true" : "false"));
        // The player's volume changes right away only in state 5; in other states only the icon
        // changes. onPrepared and onStatePlaying apply the flag later.
        if (isSilent) {
            volumeImage.setImageResource(R.drawable.ew_jz_close_volume);
            if (state == 5) {
                mediaInterface.setVolume(0, 0);
            }
        } else {
            volumeImage.setImageResource(R.drawable.ew_jz_volume_icon);
            if (state == 5) {
                mediaInterface.setVolume(1, 1);
            }
        }
    }

    public ImageView volumeImage;
    private ItemClickListener itemClickListener;
    private VideoStateListener videoStateListener;
    public static Object sharedTag = null;
    /**
     * activity, offsetX and offsetY are only read in clickStart, where they are passed to
     * VideoReporter.report. The report is skipped while activity is null or finishing.
     */
    private Activity activity;
    private int offsetX;
    private int offsetY;
    private UniversalTwoHorBtnDialog wifiTipDialog;

    public void setOnVideoStateChangeListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    public void setVideoClickToItemActListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EwHomeJzvdStd(Context context) {
        super(context);
    }

    public EwHomeJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This pairs with removeListener in onDetachedFromWindow, so volume callbacks reach only
        // views that are attached.
        VolumeManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VolumeManager.removeListener(this);
        // A view that is visible and in state 1 or 5 is sent through the start button's click
        // handling when it leaves the window.
        if (getVisibility() == VISIBLE && (state == 1 || state == 5)) {
            startButton.performClick();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Does the same as on detach, for temporary detaches such as a list recycling the view.
        if (getVisibility() == VISIBLE && (state == 1 || state == 5)) {
            startButton.performClick();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Refreshes the icon whenever the window becomes visible or hidden, because the shared
        // silent flag may have changed in the meantime.
        if (VolumeManager.silent) {
            volumeImage.setImageResource(R.drawable.ew_jz_close_volume);
        } else {
            volumeImage.setImageResource(R.drawable.ew_jz_volume_icon);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v);
    }

    public interface VideoStateListener {
        void onNormalState(String tag, String videoId);

        void onPreparingState(String tag, String videoId);

        void onPlayingState(String tag, String videoId);

        void onPauseState(String tag, String videoId);

        void onErrorState(String tag, String videoId);

        void onAutoCompleteState(String tag, String videoId);

        void onStartClick(String tag, String videoId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.surface_container && !videoStarted) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    if (mChangePosition) {
                        long duration = getDuration();
                        // Uses long arithmetic to get a percentage; for example, a seek to 30000
                        // ms in a 120000 ms video gives 30000*100/120000 = 25. A duration of 0 is
                        // replaced by 1 so the division cannot fail.
                        int progress = (int) (mSeekTimePosition * 100L / (duration == 0 ? 1 : duration));
                        bottomProgressBar.setProgress(progress);
                    }
                    break;
            }
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouch(v, event);
    }

    @Override
    public void startVideo() {
        super.startVideo();
        // Screen 1 uses display type 0 and every other screen uses 2; startPlayback and setUp use
        // the same rule.
        if (screen == 1) {
            setVideoImageDisplayType(0);
        } else {
            setVideoImageDisplayType(2);
        }
        bottomContainer.setVisibility(INVISIBLE);
        // Clears the shared flag, which turns onTouch's extra surface handling back on for all
        // players.
        videoStarted = false;
    }

    /**
     * Runs its own start sequence: it marks this player as current, builds the media interface,
     * attaches the texture, takes audio focus, keeps the screen on, enters the preparing state and
     * listens for Wi-Fi changes.
     */
    public void startPlayback() {
        LogUtil.d("EwHomeJzvdStd", "startVideo [" + this.hashCode() + "] ");
        setCurrentJzvd(this);
        try {
            // Calls the engine class's constructor that takes a Jzvd. If reflection throws, the
            // stack trace is printed and mediaInterface keeps its previous value.
            mediaInterface = (JZMediaInterface) mediaInterfaceClass.getConstructor(Jzvd.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        addTextureView();

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient audio focus on the music stream, handing changes to the inherited
        // onAudioFocusChangeListener.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onStatePreparing();
        if (screen == 1) {
            setVideoImageDisplayType(0);
        } else {
            setVideoImageDisplayType(2);
        }
        videoStarted = true;
        bottomContainer.setVisibility(INVISIBLE);
        registerWifiListener(getApplicationContext());
    }

    @Override
    public void updateStartImage() {
        super.updateStartImage();
        if (VolumeManager.silent) {
            volumeImage.setImageResource(R.drawable.ew_jz_close_volume);
        } else {
            volumeImage.setImageResource(R.drawable.ew_jz_volume_icon);
        }
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        // Always plays through JZMediaExo, whatever engine the caller would pick. The title shows
        // only on screen 1, and the battery/time bar is always hidden.
        super.setUp(jzDataSource, screen, JZMediaExo.class);
        if (screen == 1) {
            titleTextView.setVisibility(VISIBLE);
            setVideoImageDisplayType(0);
        } else {
            titleTextView.setVisibility(View.GONE);
            setVideoImageDisplayType(2);
        }
        batteryTimeLayout.setVisibility(View.GONE);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Fullscreen follows the sensor but stays in a portrait orientation.
        FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        volumeImage = (ImageView) findViewById(R.id.volume_image);
        volumeImage.setVisibility(VISIBLE);
        volumeImage.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
    }

    public void toggleVolume() {
        // Flips the silent flag that all players share, not only this one.
        VolumeManager.setSilent(getContext(), !(VolumeManager.silent));
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (VolumeManager.silent) {
            volumeImage.setImageResource(R.drawable.ew_jz_close_volume);
            // setVolume(0, 0) mutes both channels; setVolume(1, 1) restores full volume.
            mediaInterface.setVolume(0, 0);
        } else {
            volumeImage.setImageResource(R.drawable.ew_jz_volume_icon);
            mediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // The listener is called only when a listener, a data source and a current URL all exist.
        // The title is passed as the tag and the URL string as the video id.
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onNormalState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onPreparingState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (VolumeManager.silent) {
            volumeImage.setImageResource(R.drawable.ew_jz_close_volume);
            mediaInterface.setVolume(0, 0);
        } else {
            volumeImage.setImageResource(R.drawable.ew_jz_volume_icon);
            mediaInterface.setVolume(1, 1);
        }
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onPlayingState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onPauseState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onErrorState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public void changeUIToPreparingPlaying() {
        // For screens 0 and 1 this applies a fixed set of control visibilities instead of the
        // parent's. It then refreshes the start icon, which also refreshes the volume icon. Other
        // screens get no change.
        if (screen == 0 || screen == 1) {
            setAllControlsVisiblity(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoStateListener != null && jzDataSource != null && jzDataSource.getCurrentUrl() != null) {
            videoStateListener.onAutoCompleteState(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ew_jz_layout_standard;
    }

    @Override
    public void onDetailSilentChanged(boolean state) {
    }

    @Override
    public void showWifiDialog() {
        wifiTipDialog = null;
        // Builds a new dialog on every call; the right button continues playback and the left
        // button cancels.
        wifiTipDialog = new UniversalTwoHorBtnDialog(getContext(), "提示", "您处于非WIFI环境，请注意数据流量消耗。", "继续播放", "取消", new UniversalTwoHorBtnDialog.TwoButtonDialogListener() {
            @Override
            public void onDialogRightButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Once this is set, later clickStart calls skip the mobile-data prompt. Playback
                // resumes through the start button in state 6 and starts fresh otherwise.
                WIFI_TIP_DIALOG_SHOWED = true;
                if (state == 6) {
                    startButton.performClick();
                } else {
                    startPlayback();
                }
            }

            @Override
            public void onDialogLeftButtonClick(UniversalTwoHorBtnDialog dialog, View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cancelling stops every video and clears any floating player.
                releaseAllVideos();
                clearFloatScreen();
            }
        });
        wifiTipDialog.show();
    }

    @Override
    protected void clickStart() {
        LogUtil.i("EwHomeJzvdStd", "onClick start [" + this.hashCode() + "] ");
        // Nothing happens without a data source that has at least one URL and a current URL.
        if (jzDataSource != null && jzDataSource.urlsMap != null && !jzDataSource.urlsMap.isEmpty() && jzDataSource.getCurrentUrl() != null) {
            if (state == 0) {
                if (activity != null && !activity.isFinishing()) {
                    VideoReporter.report(activity, offsetX, jzDataSource.getCurrentUrl().toString(), jzDataSource.title, offsetY);
                }
                if (videoStateListener != null) {
                    videoStateListener.onStartClick(jzDataSource.title, jzDataSource.getCurrentUrl().toString());
                }
                // Local sources, meaning a "file" scheme or an absolute path, skip the network and
                // Wi-Fi checks.
                if (!jzDataSource.getCurrentUrl().toString().startsWith("file") &&
                        !jzDataSource.getCurrentUrl().toString().startsWith("/")
                ) {
                    // A network type of 0 counts as no connection: a toast is shown and playback
                    // does not start.
                    if (HttpHelper.getNetworkType(getContext()) == 0 && HttpHelper.getNetworkType(getContext()) == 0) {
                        GameBoxApplication.showToast("网络不可用，请检查网络设置！");
                        return;
                    }
                    // Without Wi-Fi and before the prompt has been accepted, playback waits for
                    // the dialog's right button.
                    if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                        showWifiDialog();
                        return;
                    }
                }
                startPlayback();
            } else if (state == 5) {
                LogUtil.d("EwHomeJzvdStd", "pauseVideo [" + this.hashCode() + "] ");
                mediaInterface.pause();
                onStatePause();
            } else if (state == 6) {
                mediaInterface.start();
                onStatePlaying();
            } else if (state == 7) {
                startPlayback();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A title click acts as back only while the back button is visible, and returning here
        // skips the parent's handling.
        if (id == R.id.title) {
            if (backButton.getVisibility() == VISIBLE) {
                backPress();
            }
            return;
        } else if (id == R.id.surface_container) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this);
            }
            return;
        } else if (id == R.id.poster) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this);
            }
            return;
        } else if (id == R.id.volume_image) {
            LogUtil.i("EwHomeJzvdStd", "onClick volume [" + this.hashCode() + "] ");
            toggleVolume();
        }
        super.onClick(v);
    }
}
