/*
 * Plays one game video on a full page. The URL and title come from intent extras, and the JzvdStd
 * player is set up with the JZMediaExo engine and started right away. Back first gives the player
 * a chance to leave fullscreen, and onPause releases all players. A missing or empty URL leaves
 * the player idle.
 */
package com.cw.gamebox.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.view.JZMediaExo;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 游戏视频播放页：播放 "videourl" 的视频，标题为 "videotitle"（游戏列表、预约列表和网页里点视频打开）。
 */
public class GameVideoPlayActivity extends BaseActivity.SlideBaseActivity {

    private JzvdStd videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_video_play);
        keepScreenOn = true;
        videoPlayer = (JzvdStd) findViewById(R.id.video_player);
        String url = getIntent().getStringExtra("videourl");
        String title = getIntent().getStringExtra("videotitle");
        if (!TextUtils.isEmpty(url)) {
            videoPlayer.setUp(url, title == null ? "" : title, Jzvd.SCREEN_NORMAL, JZMediaExo.class);
            videoPlayer.startVideo();
        }
    }

    @Override
    public void onBackPressed() {
        // 全屏时先退出全屏
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because of this release, coming back to the page does not resume playback; the player
        // only starts from onCreate.
        Jzvd.releaseAllVideos();
    }
}
