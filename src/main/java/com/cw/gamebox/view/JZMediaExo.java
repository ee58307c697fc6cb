package com.cw.gamebox.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.cw.gamebox.R;
import cn.mibetia.common.utility.LogUtil;
import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.f.ac;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.f;
import com.google.android.exoplayer2.upstream.l;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.o;
import com.google.android.exoplayer2.video.h;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.x;

/**
 * JZVD playback backend built on ExoPlayer. The class registers itself as both player listener and
 * video listener.
 */
public class JZMediaExo extends JZMediaInterface implements h, x.a_2 {
    private Runnable callback;
    private ae simpleExoPlayer;
    private String TAG = "JZMediaExo";
    private long previousSeek = 0;


    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        LogUtil.e(TAG, "prepare start");
        final Context context = jzvd.getContext();
        // Releasing first means a repeated prepare never leaves the previous player running.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        // The player is built on the main looper, not on the new HandlerThread.
        mMediaHandler = new Handler(context.getMainLooper());
        // Bound to the calling thread's looper. All callbacks to jzvd are posted through it, so
        // prepare must run on a looper thread.
        handler = new Handler();

        mMediaHandler.post(() -> {
            com.google.android.exoplayer2.trackselection.a_2.c videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.a_2.c();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
            f_2 loadControl = new com.google.android.exoplayer2.f_2.a_2()
                    .a(new l(true, 65536))
                    .a(360000, 600000, 1000, 5000)
                    .a(false)
                    .a(-1).a();

            m bandwidthMeter = new m.a_2(context).a();
            com.google.android.exoplayer2.h renderersFactory =
                    new com.google.android.exoplayer2.h(context);

            simpleExoPlayer = new ae.a_2(context, renderersFactory)
                    .a(trackSelector)
                    .a(loadControl)
                    .a(bandwidthMeter)
                    .a();

            o dataSourceFactory = new o(context, ac.a(context, context.getResources().getString(R.string.app_name)));
            // getCurrentUrl() must not return null, or toString throws here.
            String currentUrl = jzvd.jzDataSource.getCurrentUrl().toString();
            com.google.android.exoplayer2.source.a_2 videoSource;
            // Any URL containing ".m3u8", even in its query, goes to the HLS source. Everything
            // else uses the other factory.
            if (currentUrl.contains(".m3u8")) {
                videoSource = new HlsMediaSource
                        .Factory(dataSourceFactory)
                        .a(Uri.parse(currentUrl));
            } else {
                videoSource = new com.google.android.exoplayer2.source.m.a_2(dataSourceFactory)
                        .a(Uri.parse(currentUrl));
            }

            simpleExoPlayer.a((com.google.android.exoplayer2.video.h) this);

            LogUtil.e(TAG, "URL Link = " + currentUrl);

            simpleExoPlayer.a((x.a_2) this);
            if (Boolean.valueOf(jzvd.jzDataSource.looping)) {
                simpleExoPlayer.a(1);
            } else {
                simpleExoPlayer.a(0);
            }

            simpleExoPlayer.a(videoSource);
            simpleExoPlayer.a(true);
            callback = new ProgressPoller();

            // The surface is attached only if the texture already exists at this point. Otherwise
            // it has to arrive later through setSurface.
            if (jzvd.textureView != null) {
                SurfaceTexture surfaceTexture = jzvd.textureView.getSurfaceTexture();

                if (surfaceTexture != null) {
                    Surface surface = new Surface(surfaceTexture);
                    simpleExoPlayer.a(surface);
                }
            }
        });

        LogUtil.e(TAG, "prepare end");
    }

    @Override
    public void start() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.a(true);
        }
    }

    @Override
    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.a(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return simpleExoPlayer != null && simpleExoPlayer.g();
    }

    @Override
    public void seekTo(long time) {
        if (simpleExoPlayer == null) {
            return;
        }

        // A seek to the same time as the previous seek is ignored. previousSeek is never cleared,
        // so this also holds across prepare calls.
        if (time != previousSeek) {
            if (time >= simpleExoPlayer.m()) {
                jzvd.onStatePreparingPlaying();
            }
            simpleExoPlayer.a(time);
            previousSeek = time;
            jzvd.seekToInAdvance = time;
        }
    }

    @Override
    public void release() {
        LogUtil.e(TAG, "release" + hashCode());
        LogUtil.e(TAG, "release#mMediaHandler=" + mMediaHandler);
        LogUtil.e(TAG, "release#mMediaHandlerThread=" + mMediaHandlerThread);
        LogUtil.e(TAG, "release#simpleExoPlayer=" + simpleExoPlayer);

        // Work is done only when handler, thread and player are all set. Locals are captured so
        // the posted task releases this player even if a new prepare replaces the fields first.
        if (mMediaHandler != null && mMediaHandlerThread != null && simpleExoPlayer != null) {
            HandlerThread tmpHandlerThread = mMediaHandlerThread;
            ae tmpMediaPlayer = simpleExoPlayer;
            // Cleared so the next onSurfaceTextureAvailable stores a texture again and calls
            // prepare.
            JZMediaInterface.SAVED_SURFACE = null;
            LogUtil.e(TAG, "release#mMediaHandler");
            // Posted to the main looper, so it runs after any prepare task already queued there.
            mMediaHandler.post(() -> {
                LogUtil.e(TAG, "release#mMediaHandler.post");
                tmpMediaPlayer.i();
                boolean ateQuit = tmpHandlerThread.quit();
                LogUtil.e(TAG, "release#mMediaHandler.post#quit = " + ateQuit);
            });

            simpleExoPlayer = null;
        } else if (mMediaHandler == null && mMediaHandlerThread == null && simpleExoPlayer == null) {
            LogUtil.e(TAG, "release" + hashCode() + "有妖孽");
        }
    }

    @Override
    public long getCurrentPosition() {
        if (simpleExoPlayer != null) {
            return simpleExoPlayer.l();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (simpleExoPlayer != null) {
            return simpleExoPlayer.k();
        } else {
            return 0;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.a(leftVolume);
            simpleExoPlayer.a(rightVolume);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (simpleExoPlayer != null) {
            w playbackParameters = new w(speed, 1f);
            simpleExoPlayer.a(playbackParameters);
        }
    }


    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, f trackSelections) {

    }

    @Override
    public void onTimelineChanged(af timeline, Object manifest, int reason) {
        LogUtil.e(TAG, "onTimelineChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtil.e(TAG, "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        LogUtil.e(TAG, "onPlayerStateChanged" + playbackState + "/" + "ready=" + playWhenReady);
        // Player callbacks are skipped before prepare has set the handler. After that they are
        // posted to that handler's thread.
        if (handler == null) return;
        if (jzvd == null) return;
        handler.post(() -> {
            switch (playbackState) {
                case 2: // buffering
                    jzvd.onStatePreparingPlaying();
                    handler.post(callback);
                    break;
                case 3: // ready
                    if (playWhenReady) {
                        jzvd.onStatePlaying();
                    }
                    break;
                case 4: // ended
                    jzvd.onCompletion();
                    break;
            }
        });
    }

    @Override
    public void onPlayerError(final i error) {
        LogUtil.e(TAG, "onPlayerError" + error.toString());
        if (handler == null) return;
        if (jzvd == null) return;
        // Every player error reports the fixed pair 1000, 1000.
        handler.post(() -> jzvd.onError(1000, 1000));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onSeekProcessed() {
        if (handler == null) return;
        if (jzvd == null) return;
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onRenderedFirstFrame() {
        LogUtil.e(TAG, "onRenderedFirstFrame");
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (handler == null) return;
        if (jzvd == null) return;
        handler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    /**
     * Re-posts itself every 300 ms and publishes each value read from b(). It stops once that
     * value reaches 100.
     */
    private class ProgressPoller implements Runnable {
        @Override
        public void run() {
            if (simpleExoPlayer != null && handler != null && jzvd != null) {
                int _bufferProgress = simpleExoPlayer.b();
                handler.post(() -> publishBufferProgress(_bufferProgress));
                if (_bufferProgress < 100){
                    handler.postDelayed(callback, 300);
                } else {
                    handler.removeCallbacks(callback);
                }
            }
        }

        private void publishBufferProgress(int _bufferProgress) {
            jzvd.setBufferProgress(_bufferProgress);
        }
    }

    @Override
    public void setSurface(Surface surface) {

        if (simpleExoPlayer != null) {
            simpleExoPlayer.a(surface);
        } else {
            LogUtil.e("AGVideo", "simpleExoPlayer为空");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // The first available texture is kept in SAVED_SURFACE and starts prepare. Later textures
        // are replaced by the saved one, so the player keeps drawing into the texture it was
        // given.
        if (JZMediaInterface.SAVED_SURFACE == null) {
            JZMediaInterface.SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(JZMediaInterface.SAVED_SURFACE);
        }
    }

    @Override
    public void onPlaybackParametersChanged(w w) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture, so the saved
        // texture stays usable.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
