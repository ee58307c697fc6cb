/*
 * Plays a 150 ms rectangle transition on a full-screen view and, when it ends, starts a statically
 * held intent and closes itself. onCreate reads the start rectangle, start and end colors and
 * start and end corner radii from the extras, with a zero rectangle, white and radius 1 as
 * defaults. The end listener launches the pending intent once, clears it so it cannot be replayed,
 * and always finishes.
 */
package com.cw.gamebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.cw.gamebox.view.DrawRectAnimatorView;

/**
 * 跳转前先播放过渡动画，动画结束后启动目标意图
 */
public class StartIntentAnimActivity extends Activity {
    private DrawRectAnimatorView animatorView;
    /**
     * Static, so the target intent outlives any one instance; clearPendingIntent drops it, and the
     * end listener relies on that to launch it once.
     */
    private static Intent pendingIntent;
    private static int pendingFlag;

    public static void clearPendingIntent() {
        pendingIntent = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animatorView = new DrawRectAnimatorView(this);
        animatorView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(animatorView);
        Bundle bundle = getIntent().getExtras();
        float left = 0, top = 0, right = 0, bottom = 0;
        int startColor = Color.WHITE, endColor = Color.WHITE;
        int startRadius = 1, endRadius = 1;
        if (bundle != null) {
            float[] rect = bundle.getFloatArray("module_position");
            // Only exactly four floats are taken, as left, top, right and bottom; any other length
            // keeps the zero rectangle.
            if (rect != null && rect.length == 4) {
                left = rect[0];
                top = rect[1];
                right = rect[2];
                bottom = rect[3];
            }
            int[] colors = bundle.getIntArray("module_color");
            if (colors != null && colors.length > 0) {
                startColor = colors[0];
                // A single color serves as both start and end, e.g. {red} animates red to red;
                // extra entries after the second are ignored.
                endColor = colors.length > 1 ? colors[1] : colors[0];
            }
            int[] radius = bundle.getIntArray("module_radius");
            if (radius != null && radius.length > 0) {
                startRadius = radius[0];
                // Radii follow the same rule: {8} gives 8 to 8, {8, 0} gives 8 to 0.
                endRadius = radius.length > 1 ? radius[1] : radius[0];
            }
        }
        animatorView.setRect(left, top, right, bottom);
        animatorView.setColors(startColor, endColor);
        animatorView.setRadius((float) startRadius, (float) endRadius);
        animatorView.setAnimationListener(animationListener);
        animatorView.setDuration(150);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // With no pending intent the animation just closes the activity; otherwise the target
            // starts first with no transition of its own.
            if (pendingIntent != null) {
                StartIntentAnimActivity.this.startActivity(pendingIntent);
                clearPendingIntent();
                overridePendingTransition(0, 0);
            }
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the system close animation so only the view's transition is seen.
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }
}
