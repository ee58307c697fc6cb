/*
 * Plays video for a jzvd player through ExoPlayer, passing commands to the player and relaying its
 * listener events back. prepare releases any earlier player, then posts the player build to a
 * Handler on the main looper, so simpleExoPlayer stays null, and the other commands do nothing,
 * until that task runs. Events reach jzvd by posting to handler, which belongs to the thread that
 * called prepare, and a ProgressPoller started on buffering keeps publishing the buffered
 * percentage. The shared static SAVED_SURFACE lets a recreated texture view reuse the first
 * surface texture instead of preparing again; release clears it.
 */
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

public class JZMediaExo extends JZMediaInterface implements Player.Listener {
    private Runnable callback;
    private ExoPlayer simpleExoPlayer;
    private String TAG = "JZMediaExo";
    /**
     * Last position passed to seekTo, used to drop repeated seeks to the same time.
     */
    private long previousSeek = 0;


    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        LogUtil.e(TAG, "prepare start");
        final Context context = jzvd.getContext();
        // Tears down the previous player first, so a second prepare never leaves two players live.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        // The build below runs on the main looper, not on mMediaHandlerThread; that thread is only
        // started here and quit in release.
        mMediaHandler = new Handler(context.getMainLooper());
        // The no-argument Handler binds to the calling thread's looper; every jzvd callback is
        // posted to it.
        handler = new Handler();

        mMediaHandler.post(() -> {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
            // Buffer durations are 360 s minimum, 600 s maximum, 1 s before first playback and 5 s
            // after a rebuffer; the allocator trims on reset and hands out 64 KiB chunks, a byte
            // target of -1 lets the library compute it from the tracks, and with time not
            // prioritised the byte limit can stop buffering before the time thresholds are met.
            LoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 65536))
                    .setBufferDurationsMs(360000, 600000, 1000, 5000)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .setTargetBufferBytes(-1).build();

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(context);

            simpleExoPlayer = new ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)));
            String currentUrl = jzvd.jzDataSource.getCurrentUrl().toString();
            MediaSource videoSource;
            // Any URL containing .m3u8, even in a query such as ?next=a.m3u8, is loaded as HLS;
            // all others use the progressive source.
            if (currentUrl.contains(".m3u8")) {
                videoSource = new HlsMediaSource
                        .Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(currentUrl)));
            } else {
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(currentUrl)));
            }

            LogUtil.e(TAG, "URL Link = " + currentUrl);

            simpleExoPlayer.addListener(this);
            // With looping the player repeats the item itself instead of reaching the ended state.
            if (jzvd.jzDataSource.looping) {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }

            simpleExoPlayer.setMediaSource(videoSource);
            simpleExoPlayer.prepare();
            // Playback begins as soon as the player is ready, without a separate start call.
            simpleExoPlayer.setPlayWhenReady(true);
            // The poller is created here but only started when the player reports buffering.
            callback = new ProgressPoller();

            // If the texture view already has a surface texture, video is attached now; otherwise
            // the video surface must be attached later.
            if (jzvd.textureView != null) {
                SurfaceTexture surfaceTexture = jzvd.textureView.getSurfaceTexture();

                if (surfaceTexture != null) {
                    Surface surface = new Surface(surfaceTexture);
                    simpleExoPlayer.setVideoSurface(surface);
                }
            }
        });

        LogUtil.e(TAG, "prepare end");
    }

    @Override
    public void start() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        if (simpleExoPlayer == null) {
            return;
        }

        // Seeks to the last requested time are skipped; a target at or past the buffered position
        // first puts jzvd into its preparing state, so with 20000 ms buffered a seek to 30000
        // shows preparing and a seek to 10000 does not.
        if (time != previousSeek) {
            if (time >= simpleExoPlayer.getBufferedPosition()) {
                jzvd.onStatePreparingPlaying();
            }
            simpleExoPlayer.seekTo(time);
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

        // Only a fully built player is torn down. The player and thread are copied to locals so
        // the posted task frees these instances even if a later prepare replaces the fields, and
        // the field is nulled at once so other methods stop using it; a mix of set and unset
        // fields releases nothing.
        if (mMediaHandler != null && mMediaHandlerThread != null && simpleExoPlayer != null) {
            HandlerThread tmpHandlerThread = mMediaHandlerThread;
            ExoPlayer tmpMediaPlayer = simpleExoPlayer;
            // Clearing the saved texture makes the next onSurfaceTextureAvailable prepare a new
            // player instead of reusing the old texture.
            JZMediaInterface.SAVED_SURFACE = null;
            LogUtil.e(TAG, "release#mMediaHandler");
            mMediaHandler.post(() -> {
                LogUtil.e(TAG, "release#mMediaHandler.post");
                tmpMediaPlayer.release();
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
            return simpleExoPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (simpleExoPlayer != null) {
            return simpleExoPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setVolume(leftVolume);
            simpleExoPlayer.setVolume(rightVolume);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (simpleExoPlayer != null) {
            // Pitch stays at 1, so only the playback speed changes.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
            simpleExoPlayer.setPlaybackParameters(playbackParameters);
        }
    }


    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        LogUtil.e(TAG, "onTimelineChanged");
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        LogUtil.e(TAG, "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        LogUtil.e(TAG, "onPlayerStateChanged" + playbackState + "/" + "ready=" + playWhenReady);
        if (handler == null) return;
        if (jzvd == null) return;
        // Posted so jzvd state changes run on handler's thread; the buffering case also starts the
        // progress poller.
        handler.post(() -> {
            switch (playbackState) {
                case 2: // buffering
                    jzvd.onStatePreparingPlaying();
                    handler.post(callback);
                    break;
                case 3: // ready
                    // A ready player that is paused does not report playing.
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
    public void onPlayerError(final PlaybackException error) {
        LogUtil.e(TAG, "onPlayerError" + error.toString());
        if (handler == null) return;
        if (jzvd == null) return;
        // Every player error is passed to jzvd with the same fixed codes, whatever its type.
        handler.post(() -> jzvd.onError(1000, 1000));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // A seek shows up as a discontinuity with the seek reason.
        if (reason != Player.DISCONTINUITY_REASON_SEEK) return;
        if (handler == null) return;
        if (jzvd == null) return;
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onRenderedFirstFrame() {
        LogUtil.e(TAG, "onRenderedFirstFrame");
    }

    @Override
    public void onVideoSizeChanged(final VideoSize videoSize) {
        if (handler == null) return;
        if (jzvd == null) return;
        handler.post(() -> jzvd.onVideoSizeChanged(videoSize.width, videoSize.height));
    }

    /**
     * Re-posts itself every 300 ms and publishes each value read from getBufferedPercentage(). It stops once that
     * value reaches 100.
     */
    private class ProgressPoller implements Runnable {
        @Override
        public void run() {
            // Once the player is released or handler or jzvd is missing, no further post is made
            // and the polling chain ends.
            if (simpleExoPlayer != null && handler != null && jzvd != null) {
                int _bufferProgress = simpleExoPlayer.getBufferedPercentage();
                // The percentage is read now and its value posted, so jzvd receives the value from
                // this poll.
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
            simpleExoPlayer.setVideoSurface(surface);
        } else {
            LogUtil.e("AGVideo", "simpleExoPlayer为空");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // The first available texture is saved statically and starts preparation; a later texture
        // view gets the saved texture instead, keeping the existing player's output.
        if (JZMediaInterface.SAVED_SURFACE == null) {
            JZMediaInterface.SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(JZMediaInterface.SAVED_SURFACE);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the surface texture, so the saved
        // texture stays usable for the next texture view.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
