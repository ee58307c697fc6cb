/*
 * Drives the main page's bottom menu, where each tab has an icon, a title, a number badge and a
 * dot, and tab index 4 can show the user's avatar instead of an icon. Taps and selectTab both run
 * TabSwapAnimation, which grows the new title, shrinks the old one and slides the indicator. Only
 * when that animation starts do the icons swap, the listener fire and pendingIndex move. clickable
 * records whether the avatar loaded and decides whether tab 4 keeps its picture during swaps.
 * Tapping the selected tab twice within doubleTapTimeout reports a reselect instead.
 */
package com.cw.gamebox.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.model.UserAccount;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.ui.helper.BorderTransformation;

/**
 * 用于主页底部菜单的显示特效类
 */
public class MainTabAnimView extends TabView {
    //各tab的id
    private int[] tabIds;
    //各tab的图标，[未选中, 选中]
    private int[][] tabIcons;
    /**
     * Indexed by tab position, in step with tabIds and tabIcons; index 4 is the avatar tab.
     */
    private ImageView[] tabImages;
    private TextView[] tabTitles;
    //tab右上角的数字
    private TextView[] tabBadges;
    //tab右上角的小红点
    private View[] tabDots;
    /**
     * Slid under the newly selected tab by TabSwapAnimation.animateIndicator.
     */
    private View indicator;

    protected MainTabAnimView() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // selectTab does nothing until this is set, because the swap reads label widths and lefts
        // that only have values after measuring.
        measured = true;
    }

    @Override
    public void initViews(Context context) {
        // Reset before loading, and only onResourceReady sets it true. It is still false right
        // after the asynchronous request is queued, so the closing check sets the plain icon until
        // the bitmap arrives.
        clickable = false;
        //尝试加载用户头像
        if (!UserSession.isLoggedOut(context)) {
            UserAccount userAccount = GameBoxApplication.getUserAccount();
            if (userAccount != null && !TextUtils.isEmpty(userAccount.getAvatarUrl())) {
                // When NetworkUtils refuses, no request is made and the closing check shows the
                // default icon.
                if(NetworkUtils.canLoadImage(tabImages[4])){
                    Glide.with(tabImages[4]).asBitmap().load(userAccount.getAvatarUrl())
                            .placeholder(R.drawable.ic_mine_head_default)
                            .error(R.drawable.ic_mine_head_default)
                            .fallback(R.drawable.ic_mine_head_default)
                            .apply(RequestOptions.circleCropTransform())
                            .transform(new BorderTransformation(
                                    BorderTransformation.dpToPx(context, 1), ContextCompat.getColor(context, R.color.public_color_white)))
                            .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            clickable = false;
                            // Returning true marks the failure as handled, so Glide does not put
                            // the error drawable on the target; the plain icon, selected or not by
                            // pendingIndex, goes in instead.
                            tabImages[4].setImageResource(tabIcons[4][pendingIndex == 4 ? 1 : 0]);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            clickable = true;
                            // False lets Glide put the bitmap into tabImages[4] itself.
                            return false;
                        }
                    }).into(tabImages[4]);
                }
            }
        }
        //加载头像失败走此逻辑
        if (!clickable)
            tabImages[4].setImageResource(tabIcons[4][pendingIndex == 4 ? 1 : 0]);
    }

    @Override
    protected void onTabClicked(int tabId) {
        // Finds the position i whose id matches tabId.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabId == tabIds[i]) {
                if (pendingIndex == i) {
                    // A second tap on the selected tab within doubleTapTimeout of the recorded
                    // time fires onTabSelected; otherwise the time is recorded. After
                    // lastClickTime was reset to 0, a first tap only records it. Example: taps at
                    // 1000 and 1200 ms with a 300 ms timeout fire on the second.
                    if (System.currentTimeMillis() - lastClickTime <= doubleTapTimeout) {
                        if (onTabClickListener != null) onTabClickListener.onTabSelected(i);
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                } else {
                    // While a swap is still running, animateSwap returns false and the tap only
                    // clears lastClickTime.
                    if (TabSwapAnimation.animateSwap(tabTitles[pendingIndex], tabTitles[i], indicator)) {
                        //设置ImageView图标
                        if (clickable) {
                            // With the avatar loaded, tab 4 keeps its bitmap instead of getting an
                            // icon.
                            if (pendingIndex != 4)
                                tabImages[pendingIndex].setImageResource(tabIcons[pendingIndex][0]);
                            if (i != 4)
                                tabImages[i].setImageResource(tabIcons[i][1]);
                        } else {
                            tabImages[pendingIndex].setImageResource(tabIcons[pendingIndex][0]);
                            tabImages[i].setImageResource(tabIcons[i][1]);
                        }
                        //改变当前的选中game，并执行监听器事件
                        if (onTabClickListener != null)
                            onTabClickListener.onTabSelectedAt(i, pendingIndex);
                        // Set after the listener call, so the listener receives the old index as
                        // its second argument.
                        pendingIndex = i;
                    }
                    lastClickTime = 0;
                }
            }
        }
    }

    @Override
    protected void selectTab(int index) {
        //第一步先判断参数是否合理
        if (measured && index >= 0 && index < tabIds.length && pendingIndex != index) {
            if (TabSwapAnimation.animateSwap(tabTitles[pendingIndex], tabTitles[index], indicator)) {
                //设置ImageView图标
                if (clickable) {
                    if (pendingIndex != 4)
                        tabImages[pendingIndex].setImageResource(tabIcons[pendingIndex][0]);
                    if (index != 4)
                        tabImages[index].setImageResource(tabIcons[index][1]);
                } else {
                    tabImages[pendingIndex].setImageResource(tabIcons[pendingIndex][0]);
                    tabImages[index].setImageResource(tabIcons[index][1]);
                }
                //改变当前的选中game，并执行监听器事件
                if (onTabClickListener != null)
                    onTabClickListener.onTabSelectedAt(index, pendingIndex);
                pendingIndex = index;
            }
            lastClickTime = 0;
        }
    }

    @Override
    public void setTabPadding(int index, int count) {
        // Out-of-range indexes are ignored. The badge is hidden for zero or negative counts, shows
        // the number formatted by int2string for 1 to 98, and shows "99+" from 99 up; for example
        // 5 shows the number and 99 shows "99+".
        if (index < 0 || index >= tabBadges.length) return;
        //根据信息数量，来显示tab右上角的小圆圈
        if (count <= 0) {
            tabBadges[index].setVisibility(INVISIBLE);
        } else if (count < 99) {
            tabBadges[index].setVisibility(VISIBLE);
            tabBadges[index].setText(getResources().getString(R.string.int2string, count));
        } else {
            tabBadges[index].setVisibility(VISIBLE);
            tabBadges[index].setText("99+");
        }
    }

    @Override
    public void setTabCount(int index) {
        if (index < 0 || index >= tabBadges.length) return;
        //直接隐藏
        tabBadges[index].setVisibility(INVISIBLE);
    }

    @Override
    public void setTabTextColor(int index) {
        // Shows the tab's dot; setTabIndicatorColor hides it again.
        if (index < 0 || index >= tabDots.length) return;
        //直接显示
        tabDots[index].setVisibility(VISIBLE);
    }

    @Override
    public void setTabIndicatorColor(int index) {
        if (index < 0 || index >= tabDots.length) return;
        //直接隐藏
        tabDots[index].setVisibility(INVISIBLE);
    }


    /**
     * Performs the animation that swaps the labels of the tab.
     */
    private static class TabSwapAnimation extends Animation {
        // 动画时长，指示器动画比其多200ms
        private static long DURATION = 200;
        /**
         * Static, so every instance shares one flag. Only the listener on the incoming title sets
         * it, so the indicator's extra 200 ms is not tracked.
         */
        private static boolean animating;
        private static int indicatorX;
        private static Animation indicatorAnim;
        // The callback for the animation.
        private static AnimationListener animationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        };

        //触发修改view时，对比变化尺寸
        private static int cachedWidth = 0, cachedHeight = 0, cachedMargin = 0;
        /**
         * Filled from the first outgoing title and then used as the full size that every incoming
         * title grows to. A value is re-read only while it is 0 or less.
         */
        private static float cachedTextSize = 0;

        /**
         * Whether the swap is currently animating (running) or not.
         *
         * @return {@code true} if it is not animating, {@code false} otherwise.
         */
        private static boolean isIdle() {
            return !animating;
        }

        /**
         * Kicks off the swap animation of the tab labels.
         *
         * @param curLabel The current displayed one.
         * @param nexLabel The one that will become visible.
         * @param indicator The indicator that moves to the new tab.
         * @return {@code true} if the animation was started.
         */
        public static boolean animateSwap(TextView curLabel, TextView nexLabel, View indicator) {

            // When busy, returns false so callers leave icons, the listener and pendingIndex
            // untouched.
            if (isIdle()) {
                //准备数据
                int indic = ((View) nexLabel.getParent()).getLeft();
                int start = ((View) curLabel.getParent()).getLeft();
                if (cachedWidth <= 0) cachedWidth = curLabel.getWidth();
                if (cachedHeight <= 0) cachedHeight = curLabel.getHeight();
                if (cachedTextSize <= 0) cachedTextSize = curLabel.getTextSize();
                // When moving right, the target is pulled left by the title width; for example
                // start 0, next cell left 300 and cachedWidth 60 give indic 240.
                if (indic > start) indic -= cachedWidth;

                if (cachedMargin <= 0)
                    cachedMargin = ((ViewGroup.MarginLayoutParams) curLabel.getLayoutParams()).leftMargin;
                //为文字添加动画
                TabSwapAnimation anim = new TabSwapAnimation(nexLabel, cachedHeight, cachedWidth, cachedTextSize, cachedMargin);
                anim.setDuration(DURATION);
                anim.setAnimationListener(animationListener);
                nexLabel.startAnimation(anim);

                // The outgoing title shrinks to zero width, text size and margin while keeping the
                // cached height. It has no listener, because both animations run for the same
                // DURATION.
                anim = new TabSwapAnimation(curLabel, cachedHeight, 0, 0, 0);
                anim.setDuration(DURATION);
                curLabel.startAnimation(anim);

                //为指示器添加动画
                animateIndicator(indicator, start, indic);
                return true;
            }

            return false;
        }

        /**
         * 移动指示器
         */
        private static void animateIndicator(View indicator, int from, int to) {
            // TranslateAnimation offsets are relative to the view's own left, so the absolute
            // target is converted; for example a target of 240 with the indicator's left at 20
            // gives 220.
            indicatorX = to- indicator.getLeft();
            //使用overshoot插值器，实现先过了头再弹回来的效果
            indicatorAnim = null;
            indicatorAnim = new TranslateAnimation(from, indicatorX, 0, 0);
            // Runs 200 ms longer than the titles, and fillAfter holds the indicator at the end
            // offset once the animation finishes.
            indicatorAnim.setDuration(DURATION + 200);
            indicatorAnim.setFillAfter(true);
            Interpolator interpolator= AnimationUtils.loadInterpolator(indicator.getContext(), android.R.anim.overshoot_interpolator);
            indicatorAnim.setInterpolator(interpolator);
            indicator.startAnimation(indicatorAnim);
        }


        TextView target;
        int targetHeight, targetWidth, targetMargin;
        float targetTextSize;

        int startMargin, startHeight, startWidth;
        float startTextSize;

        int deltaWidth, deltaHeight, deltaMargin;
        float deltaTextSize;

        protected TabSwapAnimation(TextView target, int height, int width, float textSize, int margin) {
            this.target = target;
            this.targetHeight = height;
            this.targetWidth = width;
            this.targetTextSize = textSize;
            this.targetMargin = margin;
            //当前的尺寸大小
            startWidth = target.getWidth();
            startHeight = target.getHeight();
            startTextSize = target.getTextSize();
            // The cast requires margin layout params on every title.
            startMargin = ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).leftMargin;
            //重置尺寸
            target.getLayoutParams().width = startWidth;
            target.getLayoutParams().height = startHeight;
            //变化量
            deltaWidth = targetWidth - startWidth;
            deltaHeight = targetHeight - startHeight;
            deltaTextSize = targetTextSize - startTextSize;
            deltaMargin = targetMargin - startMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each property is target minus delta times (1 - t), giving the start value at t=0 and
            // the target at t=1; for example start width 0 and target 60 at t=0.5 give 60 - 30 =
            // 30.
            float reverseTime = 1 - interpolatedTime;
            //逆向反转，主要用于：文字渐隐渐显
            if (deltaWidth != 0)
                target.getLayoutParams().width = targetWidth - (int) (deltaWidth * reverseTime);
            if (deltaHeight != 0)
                target.getLayoutParams().height = targetHeight - (int) (deltaHeight * reverseTime);
            if (deltaTextSize != 0) {
                // Pixel units match getTextSize, which returns pixels. A growing title fades in
                // with alpha t and a shrinking one fades out with 1 - t.
                target.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize - deltaTextSize * reverseTime);
                if (deltaTextSize > 0)
                    target.setAlpha(interpolatedTime);
                else
                    target.setAlpha(reverseTime);
            }
            if (deltaMargin != 0) {
                ViewGroup.MarginLayoutParams lyp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                lyp.leftMargin = targetMargin - (int) (deltaMargin * reverseTime);
                target.setLayoutParams(lyp);
            }
            // Needed every frame because the width and height edits go straight into the params
            // object without notifying the view.
            target.requestLayout();
        }

    }

}
