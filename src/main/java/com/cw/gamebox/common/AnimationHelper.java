/*
 * Loads a tween animation from an anim resource and plays it on a view through chained calls.
 * prepare must run before setDuration and start, because both use the animation it loads.
 */
package com.cw.gamebox.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 从动画资源加载补间动画并在 View 上播放：new AnimationHelper(ctx, R.anim.x).prepare().start(view)。
 */
public class AnimationHelper {
    private final Context context;
    private final int animRes;
    /**
     * Null until prepare runs; each prepare call replaces it with a newly loaded instance.
     */
    private Animation animation;

    public AnimationHelper(Context context, int animRes) {
        this.context = context;
        this.animRes = animRes;
    }

    /** 加载动画资源（资源没指定插值器时用默认的）。 */
    public AnimationHelper prepare() {
        animation = AnimationUtils.loadAnimation(context, animRes);
        return this;
    }

    /** 改动画时长（毫秒），须在 prepare 之后调用。 */
    public AnimationHelper setDuration(long durationMillis) {
        // Throws a NullPointerException when prepare has not run yet.
        animation.setDuration(durationMillis);
        return this;
    }

    public void start(View view) {
        view.startAnimation(animation);
    }
}
